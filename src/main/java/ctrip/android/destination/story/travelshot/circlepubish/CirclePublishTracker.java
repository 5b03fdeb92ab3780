/*
 * Writes the trace events of the circle publish page through TraceUtil. Each method sends one
 * event whose key is PREFIX plus a fixed suffix, for example c_gs_tripshoot_circlepublish_publish
 * for a publish tap. The draft-save event and the two publish result events also attach the post's
 * tag, circle, poi and district ids as a parameter map. The class keeps no state and cannot be
 * instantiated.
 */
package ctrip.android.destination.story.travelshot.circlepubish;

import java.util.HashMap;
import java.util.Map;

import ctrip.android.destination.view.util.TraceUtil;

/**
 * The trace points of the circle publish page (page code gs_tripshoot_circlepublish).
 */
public final class CirclePublishTracker {

    /**
     * Shared start of every event key, so changing it renames all of this page's events at once.
     */
    private static final String PREFIX = "c_gs_tripshoot_circlepublish_";

    /**
     * Private, so the class is used only through its static methods.
     */
    private CirclePublishTracker() {
    }

    public static void tracePublishClick() {
        TraceUtil.write(PREFIX + "publish");
    }

    public static void tracePublishCheckFail() {
        TraceUtil.write(PREFIX + "notfilled");
    }

    public static void traceDateClick() {
        TraceUtil.write(PREFIX + "date");
    }

    public static void traceWatermarkClick() {
        TraceUtil.write(PREFIX + "watermark");
    }

    public static void tracePoiClick() {
        TraceUtil.write(PREFIX + "poi");
    }

    public static void traceItemClick() {
        TraceUtil.write(PREFIX + "media");
    }

    public static void traceTagListShow() {
        TraceUtil.write(PREFIX + "tags_show");
    }

    public static void traceLeaveDialogShow() {
        TraceUtil.write(PREFIX + "leave_show");
    }

    public static void traceLeaveDialogStay() {
        TraceUtil.write(PREFIX + "leave_stay");
    }

    public static void traceLeaveDialogConfirm() {
        TraceUtil.write(PREFIX + "leave_confirm");
    }

    public static void traceDraftDialogShow() {
        TraceUtil.write(PREFIX + "draft_show");
    }

    public static void traceDraftDialogDiscard() {
        TraceUtil.write(PREFIX + "draft_discard");
    }

    public static void traceDraftDialogCancel() {
        TraceUtil.write(PREFIX + "draft_cancel");
    }

    public static void traceLoadingClose() {
        TraceUtil.write(PREFIX + "loading_close");
    }

    /**
     * Takes the ids of the post being kept as a draft; postParams builds the same four-key map
     * that the two publish result events below also send.
     */
    public static void traceSaveDraft(long tagId, long quanziId, long poiId, long districtId) {
        TraceUtil.write(PREFIX + "draft_save", postParams(tagId, quanziId, poiId, districtId));
    }

    public static void tracePublishSuccess(long tagId, long quanziId, long poiId, long districtId) {
        TraceUtil.write(PREFIX + "publish_success", postParams(tagId, quanziId, poiId, districtId));
    }

    public static void tracePublishFail(long tagId, long quanziId, long poiId, long districtId) {
        TraceUtil.write(PREFIX + "publish_fail", postParams(tagId, quanziId, poiId, districtId));
    }

    /**
     * Builds a new map for each event, keyed tagId, quanziId, poiId and districtId, with each long
     * id boxed as a Long.
     */
    private static Map<String, Object> postParams(long tagId, long quanziId, long poiId, long districtId) {
        Map<String, Object> params = new HashMap<>();
        params.put("tagId", tagId);
        params.put("quanziId", quanziId);
        params.put("poiId", poiId);
        params.put("districtId", districtId);
        return params;
    }
}
