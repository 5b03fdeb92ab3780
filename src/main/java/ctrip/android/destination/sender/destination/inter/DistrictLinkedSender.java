package ctrip.android.destination.sender.destination.inter;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.destination.business.districtEx.PaipaiCoverImageWritePoemResponse;
import ctrip.android.destination.sender.destination.core.BaseSender;
import ctrip.android.destination.sender.destination.core.DataEvent;

/**
 * Requests of the district services used by the story editor.
 */
public class DistrictLinkedSender extends BaseSender {

    /** Has a poem written for an uploaded cover image (its remote URL); answers the poem image. */
    public void sendPaipaiWritePoemRequest(DataEvent<PaipaiCoverImageWritePoemResponse> event, String imageUrl) {
        JSONObject body = new JSONObject();
        body.put("imageUrl", imageUrl);
        send("poem/cover", body, PaipaiCoverImageWritePoemResponse.class, event);
    }
}
