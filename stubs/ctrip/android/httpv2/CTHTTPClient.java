// Stands in for the host's HTTP client: hands each request to the in-process server replacement (no network) and calls back on the main Looper.
package ctrip.android.httpv2;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import ctrip.android.httpv2.server.AppServer;

/**
 * Answers each request at once on the calling thread through AppServer, turns the answer into the
 * request's response class, and posts the callback to the main Looper, which drops it if the
 * request was canceled by then.
 */
public class CTHTTPClient {
    private static final CTHTTPClient INSTANCE = new CTHTTPClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static CTHTTPClient getInstance() {
        return INSTANCE;
    }

    public <T> void sendRequest(final CTHTTPRequest<T> request, final CTHTTPCallback<T> callback) {
        Runnable delivery;
        try {
            Object answer = AppServer.get().call(request.getUrl(), request.getBodyData());
            final CTHTTPResponse<T> response = new CTHTTPResponse<>();
            response.statusCode = 200;
            response.responseBean = toBean(answer, request.getResponseClass());
            delivery = new Runnable() {
                @Override
                public void run() {
                    if (!request.isCanceled() && callback != null) {
                        callback.onResponse(response);
                    }
                }
            };
        } catch (AppServer.ServerException e) {
            final CTHTTPError<CTHTTPRequest<T>> error = new CTHTTPError<>();
            error.statusCode = e.code;
            error.exception = e;
            error.request = request;
            delivery = new Runnable() {
                @Override
                public void run() {
                    if (!request.isCanceled() && callback != null) {
                        callback.onError(error);
                    }
                }
            };
        }
        mainHandler.post(delivery);
    }

    public void cancelRequest(CTHTTPRequest<?> request) {
        if (request != null) {
            request.cancel();
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T toBean(Object answer, Class<T> responseClass) {
        if (answer == null || responseClass == null) {
            return null;
        }
        if (responseClass.isInstance(answer)) {
            return (T) answer;
        }
        String json = answer instanceof String ? (String) answer : JSON.toJSONString(answer);
        return JSON.parseObject(json, responseClass);
    }
}
