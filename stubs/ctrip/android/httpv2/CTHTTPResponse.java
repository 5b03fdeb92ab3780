// Stands in for the host's HTTP response: the answer of the in-process server replacement as the request's class.
package ctrip.android.httpv2;

public class CTHTTPResponse<T> {
    public int statusCode;
    public T responseBean;
}
