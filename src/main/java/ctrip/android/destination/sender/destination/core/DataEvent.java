package ctrip.android.destination.sender.destination.core;

import ctrip.android.basebusiness.sotp.models.ResponseModel;

/**
 * The answer of a sender's request, on the main thread: the response (of type T) or the error.
 */
public abstract class DataEvent<T> {

    public abstract void onSuccess(Object data);

    public abstract void onFail(int errorCode, ResponseModel responseModel);
}
