package ctrip.android.destination.repository.remote;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.destination.library.utils.communication.GSCallback;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsCirPbDto;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsCirPublish;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsCirQuanziInfoSummary;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsContactDto;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsFriendUserInfos;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTravelShootAttention;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsHomeUserSeting;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsHomeUserSettingResponse;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsPublish;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTripShotRequest;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsTsPoemResult;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsUserInfo;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.business.login.CtripLoginManager;

import java.util.List;

/**
 * The travel-shot services of the server. Each method builds the request body of its service and hands it
 * to {@link #send}; the answer comes back on the main thread through the callback.
 */
public class GSApiManager {

    /**
     * The logged-in user's page info (nick name...).
     */
    public static void getUserPageInfo(GSCallback<GsUserInfo> callback) {
        send("travelshoot/getUserPageInfo", new JSONObject(), GsUserInfo.class, callback);
    }

    /**
     * Reads ("Get") or stores ("Post") one setting of the logged-in user; the answer holds the setting as
     * the server keeps it.
     */
    public static void getUserSetting(GsHomeUserSeting setting, String source, GSCallback<GsHomeUserSettingResponse> callback) {
        JSONObject body = new JSONObject();
        JSONArray settings = new JSONArray();
        settings.add(setting);
        body.put("userSettings", settings);
        body.put("source", source);
        send("travelshoot/userSetting", body, GsHomeUserSettingResponse.class, callback);
    }

    /**
     * The phone contacts that are users (one page, from 1), each with the user.
     */
    public static void getContactFriends(List<GsContactDto> contacts, int pageIndex, GSCallback<GsFriendUserInfos> callback) {
        JSONObject body = new JSONObject();
        JSONArray phones = new JSONArray();
        for (GsContactDto contact : contacts) {
            phones.add(contact.getPhone());
        }
        body.put("phones", phones);
        body.put("pageIndex", pageIndex);
        send("travelshoot/contactFriends", body, GsFriendUserInfos.class, callback);
    }

    /**
     * Makes the logged-in user follow the users of these clientAuths; the answer carries the reward.
     */
    public static void followUsers(List<String> clientAuths, GSCallback<GsTravelShootAttention> callback) {
        JSONObject body = new JSONObject();
        JSONArray list = new JSONArray();
        list.addAll(clientAuths);
        body.put("clientAuthList", list);
        send("travelshoot/follow", body, GsTravelShootAttention.class, callback);
    }

    /**
     * A published travel shot, to edit it.
     */
    public static void getTripShoot(long articleId, GSCallback<GsPublish> callback) {
        JSONObject body = new JSONObject();
        body.put("articleId", articleId);
        send("travelshoot/getTripShoot", body, GsPublish.class, callback);
    }

    /**
     * Publishes a travel shot (type "publish") or stores the edit of a published one (type
     * "update", with its articleId). The returned request can be cancelled.
     */
    public static CTHTTPRequest<GsPublish> publishTripShot(GsTripShotRequest tripShot, String type, GSCallback<GsPublish> callback) {
        JSONObject body = new JSONObject();
        body.put("tripShot", JSON.toJSON(tripShot));
        body.put("type", type);
        return send("travelshoot/publishTripShoot", body, GsPublish.class, callback);
    }

    /**
     * Topics to suggest for a post at a place (or near the photo / the user): "topics" and
     * "maxTopicCount".
     */
    public static void getPublishTopics(int poiType, long poiId, double picLon, double picLat, double lon, double lat, GSCallback<JSONObject> callback) {
        JSONObject body = new JSONObject();
        body.put("poiType", poiType);
        body.put("poiId", poiId);
        body.put("picLon", picLon);
        body.put("picLat", picLat);
        body.put("lon", lon);
        body.put("lat", lat);
        send("travelshoot/getPublishTopics", body, JSONObject.class, callback);
    }

    /**
     * Places to suggest for a post, nearest to the photo (else the user) first: "pois".
     */
    public static void getRecommendPois(double picLon, double picLat, double lon, double lat, long businessId, long poiType, GSCallback<JSONObject> callback) {
        JSONObject body = new JSONObject();
        body.put("picLon", picLon);
        body.put("picLat", picLat);
        body.put("lon", lon);
        body.put("lat", lat);
        body.put("businessId", businessId);
        body.put("poiType", poiType);
        send("travelshoot/getRecommendPois", body, JSONObject.class, callback);
    }

    /**
     * Places whose name holds the keyword (all places for an empty one), nearest first, at most
     * count: "pois".
     */
    public static void searchPoi(String keyword, double picLon, double picLat, double lon, double lat, int count, GSCallback<JSONObject> callback) {
        JSONObject body = new JSONObject();
        body.put("keyword", keyword);
        body.put("picLon", picLon);
        body.put("picLat", picLat);
        body.put("lon", lon);
        body.put("lat", lat);
        body.put("count", count);
        send("travelshoot/searchPoi", body, JSONObject.class, callback);
    }

    /**
     * The publish page's configuration: "titleConfig", "groupConfig", "contentConfig",
     * "quickWords", "titleHints".
     */
    public static void getPublishConfig(double lat, double lon, GSCallback<JSONObject> callback) {
        JSONObject body = new JSONObject();
        body.put("lat", lat);
        body.put("lon", lon);
        send("travelshoot/getPublishConfig", body, JSONObject.class, callback);
    }

    /**
     * A poem for an uploaded photo, with the illustrated images offered for it. The returned
     * request can be cancelled.
     */
    public static CTHTTPRequest<GsTsPoemResult> writePoem(String imageUrl, GSCallback<GsTsPoemResult> callback) {
        JSONObject body = new JSONObject();
        body.put("imageUrl", imageUrl);
        return send("travelshoot/writePoem", body, GsTsPoemResult.class, callback);
    }

    /**
     * A circle with its tag list.
     */
    public static void getCircleSummary(long quanziId, GSCallback<GsCirQuanziInfoSummary> callback) {
        JSONObject body = new JSONObject();
        body.put("quanziId", quanziId);
        send("circle/getQuanziSummary", body, GsCirQuanziInfoSummary.class, callback);
    }

    /**
     * A published circle post, to edit it.
     */
    public static void getCirclePost(long articleId, GSCallback<GsCirPbDto> callback) {
        JSONObject body = new JSONObject();
        body.put("articleId", articleId);
        send("circle/getPost", body, GsCirPbDto.class, callback);
    }

    /**
     * Publishes a circle post (editType 0) or stores the edit of a published one (editType 1,
     * with its articleId). The returned request can be cancelled.
     */
    public static CTHTTPRequest<GsCirPublish> publishCirclePost(GsCirPbDto post, int editType, long articleId, GSCallback<GsCirPublish> callback) {
        JSONObject body = new JSONObject();
        body.put("post", JSON.toJSON(post));
        body.put("editType", editType);
        body.put("articleId", articleId);
        return send("circle/publish", body, GsCirPublish.class, callback);
    }

    /**
     * Drops the answer of a request still under way.
     */
    public static void cancel(CTHTTPRequest<?> request) {
        CTHTTPClient.getInstance().cancelRequest(request);
    }

    /**
     * Sends a body to a service path, with the login ticket in its head, and hands the answer, as the
     * answer class, or the failure to the callback.
     */
    private static <T> CTHTTPRequest<T> send(String path, JSONObject body, Class<T> answerClass, final GSCallback<T> callback) {
        JSONObject head = new JSONObject();
        head.put("auth", CtripLoginManager.getLoginTicket());
        body.put("head", head);
        CTHTTPRequest<T> request = CTHTTPRequest.buildHTTPRequest(path, body, answerClass);
        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<T>() {
            @Override
            public void onResponse(CTHTTPResponse<T> response) {
                callback.onSuccess(response.responseBean);
            }

            @Override
            public void onError(CTHTTPError<CTHTTPRequest<T>> error) {
                callback.onFailure(error.statusCode, error.exception != null ? error.exception.getMessage() : null);
            }
        });
        return request;
    }
}
