// Stands in for the host's SOTP response model: the code and message of a failed service call.
package ctrip.android.basebusiness.sotp.models;

public class ResponseModel {
    private final int errorCode;
    private final String errorInfo;

    public ResponseModel(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
