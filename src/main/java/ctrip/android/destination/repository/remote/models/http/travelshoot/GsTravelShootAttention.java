/*
 * Serializable holder for a single GsRewardInfo. It is null until set, so callers check it before
 * reading the score or message.
 */
package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;

/**
 * The answer to a follow.
 */
public class GsTravelShootAttention implements Serializable {

    private GsRewardInfo rewardInfo;

    public GsRewardInfo getRewardInfo() {
        return rewardInfo;
    }

    public void setRewardInfo(GsRewardInfo rewardInfo) {
        this.rewardInfo = rewardInfo;
    }
}
