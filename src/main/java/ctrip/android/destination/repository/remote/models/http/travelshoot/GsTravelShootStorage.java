/*
 * A single process-wide instance holds values that one screen writes and another reads, shared
 * through getInstance rather than passed along. Writers set fields before the publish screen
 * opens, and reset returns them to 0, false or null so a later opening sees no stale values. The
 * class is not Serializable and lives only in memory. Its fields are plain and nothing is
 * synchronized.
 */
package ctrip.android.destination.repository.remote.models.http.travelshoot;

/**
 * What the screen that opens the travel-shot publish screen hands over to it: where the post comes from
 * (source type and id, business, activity), whether it comes from the map, a place, a topic and a text to
 * start with. The publish screen reads it and resets it when it closes.
 */
public class GsTravelShootStorage {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final GsTravelShootStorage INSTANCE = new GsTravelShootStorage();

    public static GsTravelShootStorage getInstance() {
        return INSTANCE;
    }

    private long sourceType;
    private long sourceId;
    private String fromBusiness;
    private long activityId;
    private long businessId;
    private boolean fromMap;
    private long poiId;
    /**
     * A long here, while GsPublishPoiItem and GsTravelShotRequestPoi keep poiType as an int, so
     * copying it to them needs a cast.
     */
    private long poiType;
    private String poiName;
    private long districtId;
    /**
     * Also a long, while GsPublishTagItem's topicId is an int. Narrowing needs an explicit cast
     * and drops any bits above the int range.
     */
    private long topicId;
    private int topicType;
    private String topicName;
    private String topicImageUrl;
    private String contentText;

    public long getSourceType() {
        return sourceType;
    }

    public void setSourceType(long sourceType) {
        this.sourceType = sourceType;
    }

    public long getSourceId() {
        return sourceId;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public String getFromBusiness() {
        return fromBusiness;
    }

    public void setFromBusiness(String fromBusiness) {
        this.fromBusiness = fromBusiness;
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public long getBusinessId() {
        return businessId;
    }

    public void setBusinessId(long businessId) {
        this.businessId = businessId;
    }

    public boolean isFromMap() {
        return fromMap;
    }

    public void setFromMap(boolean fromMap) {
        this.fromMap = fromMap;
    }

    public long getPoiId() {
        return poiId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public long getPoiType() {
        return poiType;
    }

    public void setPoiType(long poiType) {
        this.poiType = poiType;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public long getDistrictId() {
        return districtId;
    }

    public void setDistrictId(long districtId) {
        this.districtId = districtId;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public int getTopicType() {
        return topicType;
    }

    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getTopicImageUrl() {
        return topicImageUrl;
    }

    public void setTopicImageUrl(String topicImageUrl) {
        this.topicImageUrl = topicImageUrl;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    /**
     * Forgets everything handed over.
     */
    public void reset() {
        // Every field goes back to its Java default, the same state as a fresh instance, so a
        // cleared value cannot be told apart from one never set. A new field needs its own line
        // here, or its value survives reset.
        sourceType = 0;
        sourceId = 0;
        fromBusiness = null;
        activityId = 0;
        businessId = 0;
        fromMap = false;
        poiId = 0;
        poiType = 0;
        poiName = null;
        districtId = 0;
        topicId = 0;
        topicType = 0;
        topicName = null;
        topicImageUrl = null;
        contentText = null;
    }
}
