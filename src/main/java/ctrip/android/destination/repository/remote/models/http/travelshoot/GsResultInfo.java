/*
 * Serializable bean with a success flag, a long id and a text. result defaults to false and
 * resultId to 0, so an instance that was never filled reads as a failure with no id.
 */
package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;

/**
 * Whether a publish succeeded, the id of the post, or the reason it failed.
 */
public class GsResultInfo implements Serializable {

    private boolean result;
    private long resultId;
    private String resultText;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public long getResultId() {
        return resultId;
    }

    public void setResultId(long resultId) {
        this.resultId = resultId;
    }

    public String getResultText() {
        return resultText;
    }

    public void setResultText(String resultText) {
        this.resultText = resultText;
    }
}
