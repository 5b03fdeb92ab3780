// Stands in for the host's image loader: why an image could not be shown.
package com.ctrip.android.asyncimageloader.core.assist;

public class FailReason {
    private final String type;
    private final Throwable cause;

    public FailReason(String type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }

    @Override
    public String toString() {
        return cause == null ? type : type + ": " + cause;
    }
}
