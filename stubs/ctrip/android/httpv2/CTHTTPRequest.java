// Stands in for the host's HTTP request: names a service path of the in-process server replacement, its body and the answer's class.
package ctrip.android.httpv2;

public class CTHTTPRequest<T> {
    private final String url;
    private final Object bodyData;
    private final Class<T> responseClass;
    private volatile boolean canceled;

    private CTHTTPRequest(String url, Object bodyData, Class<T> responseClass) {
        this.url = url;
        this.bodyData = bodyData;
        this.responseClass = responseClass;
    }

    public static <T> CTHTTPRequest<T> buildHTTPRequest(String url, Object bodyData, Class<T> responseClass) {
        return new CTHTTPRequest<>(url, bodyData, responseClass);
    }

    public String getUrl() {
        return url;
    }

    public Object getBodyData() {
        return bodyData;
    }

    public Class<T> getResponseClass() {
        return responseClass;
    }

    public boolean isCanceled() {
        return canceled;
    }

    void cancel() {
        canceled = true;
    }
}
