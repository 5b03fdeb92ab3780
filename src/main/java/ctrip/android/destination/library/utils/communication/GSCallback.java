package ctrip.android.destination.library.utils.communication;

import org.jetbrains.annotations.Nullable;

/**
 * The answer of an asynchronous call: the result, or the HTTP code and message of the failure.
 */
public interface GSCallback<T> {

    void onSuccess(@Nullable T result);

    void onFailure(@Nullable Integer httpCode, @Nullable String msg);
}
