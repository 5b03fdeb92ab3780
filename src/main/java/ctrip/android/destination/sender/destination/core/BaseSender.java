/*
 * send builds an HTTP request from a path, a body and the expected response class, and posts it
 * through the shared CTHTTPClient. On success it passes the parsed bean to event.onSuccess; on
 * failure it passes the status code and the exception message to event.onFail.
 */
package ctrip.android.destination.sender.destination.core;

import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;

/**
 * Sends a service request and hands its answer to a DataEvent.
 */
public abstract class BaseSender {

    protected <T> void send(String path, Object body, Class<T> responseClass, final DataEvent<T> event) {
        CTHTTPClient.getInstance().sendRequest(CTHTTPRequest.buildHTTPRequest(path, body, responseClass), new CTHTTPCallback<T>() {
            @Override
            public void onResponse(CTHTTPResponse<T> response) {
                event.onSuccess(response.responseBean);
            }

            @Override
            public void onError(CTHTTPError<CTHTTPRequest<T>> error) {
                // The status code is passed both as errorCode and inside the ResponseModel.
                event.onFail(error.statusCode, new ResponseModel(error.statusCode, error.exception.getMessage()));
            }
        });
    }
}
