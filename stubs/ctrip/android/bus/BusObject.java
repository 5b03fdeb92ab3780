// Stands in for the host app's bus: the host creates a bus object by its id and calls its jobs by method name.
package ctrip.android.bus;

import android.content.Context;

public abstract class BusObject {
    private final String host;

    public BusObject(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public abstract void onBundleCreate();

    public abstract Object doDataJob(Context context, String methodName, Object... params);

    public abstract Object doURLJob(Context context, String url);

    public abstract void doAsyncDataJob(Context context, String methodName, AsyncCallResultListener listener, Object... params);

    public abstract void doAsyncURLJob(Context context, String url, AsyncCallResultListener listener);

    public interface AsyncCallResultListener {
        void asyncCallResult(String resultCode, Object... data);
    }
}
