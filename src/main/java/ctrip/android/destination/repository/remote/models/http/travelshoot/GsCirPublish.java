/*
 * Answer class of GSApiManager.publishCirclePost; result stays null when the server's answer
 * carries none.
 */
package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;

/**
 * The answer to a circle publish.
 */
public class GsCirPublish implements Serializable {

    private GsResultInfo result;

    public GsResultInfo getResult() {
        return result;
    }

    public void setResult(GsResultInfo result) {
        this.result = result;
    }
}
