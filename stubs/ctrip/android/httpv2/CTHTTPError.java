// Stands in for the host's HTTP error: what the in-process server replacement refused, with its code.
package ctrip.android.httpv2;

public class CTHTTPError<T> {
    public int statusCode;
    public Exception exception;
    public T request;
}
