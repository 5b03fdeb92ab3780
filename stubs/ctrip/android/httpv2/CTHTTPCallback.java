// Stands in for the host's HTTP callback: the answer or the error of a CTHTTPRequest, delivered on the main thread.
package ctrip.android.httpv2;

public interface CTHTTPCallback<T> {
    void onResponse(CTHTTPResponse<T> response);

    void onError(CTHTTPError<CTHTTPRequest<T>> error);
}
