/*
 * Serializable bean grouping the returned post, the call's result, a first-publish flag, reward
 * info and a task-id string. The nested objects are null and the flag is false until set, so
 * readers check for null before using them.
 */
package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;

/**
 * The answer to a travel-shot publish or retrieve: the post, the result, and the rewards.
 */
public class GsPublish implements Serializable {

    private GsTripShot tripShoot;
    private GsResultInfo result;
    private boolean isFirstPublish;
    private GsRewardInfo rewardInfo;
    /**
     * Kept as one string, not a list; nothing here splits or parses it.
     */
    private String taskIdListStr;

    public GsTripShot getTripShoot() {
        return tripShoot;
    }

    public void setTripShoot(GsTripShot tripShoot) {
        this.tripShoot = tripShoot;
    }

    public GsResultInfo getResult() {
        return result;
    }

    public void setResult(GsResultInfo result) {
        this.result = result;
    }

    public boolean getIsFirstPublish() {
        return isFirstPublish;
    }

    public void setIsFirstPublish(boolean isFirstPublish) {
        this.isFirstPublish = isFirstPublish;
    }

    public GsRewardInfo getRewardInfo() {
        return rewardInfo;
    }

    public void setRewardInfo(GsRewardInfo rewardInfo) {
        this.rewardInfo = rewardInfo;
    }

    public String getTaskIdListStr() {
        return taskIdListStr;
    }

    public void setTaskIdListStr(String taskIdListStr) {
        this.taskIdListStr = taskIdListStr;
    }
}
