/*
 * Both calls go through send, which builds an HTTP request for a service path and maps its outcome
 * onto ResponseCallback: onSuccess with the parsed response bean, or onError with no details.
 * publishStory first turns its request model into a JSON object so that publishType can be sent
 * beside the model's own fields.
 */
package ctrip.android.destination.story.write.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.destination.story.write.serverconn.PublishRequestModel;
import ctrip.android.destination.story.write.serverconn.PublishResponseModel;
import ctrip.android.destination.story.write.serverconn.RetrieveStoryRequestModel;
import ctrip.android.destination.story.write.serverconn.RetrieveStoryResponseModel;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;

/**
 * The story service: fetch a published story, publish one. Callbacks come on the main thread.
 */
public class StoryApiClient {

    public interface ResponseCallback<T> {
        void onSuccess(T responseModel);

        void onError();
    }

    /**
     * A single eager instance is enough, since the client keeps no state of its own.
     */
    private static final StoryApiClient INSTANCE = new StoryApiClient();

    public static StoryApiClient getInstance() {
        return INSTANCE;
    }

    public void retrieveStory(RetrieveStoryRequestModel requestModel, ResponseCallback<RetrieveStoryResponseModel> callback) {
        send("story/retrieve", requestModel, RetrieveStoryResponseModel.class, callback);
    }

    /**
     * A cugId of 0 in the request publishes a new story, another one replaces that story.
     */
    public void publishStory(PublishRequestModel requestModel, ResponseCallback<PublishResponseModel> callback, int publishType) {
        // The bean is converted to a JSONObject of its fields, so that extra keys can be added
        // before sending.
        JSONObject body = (JSONObject) JSON.toJSON(requestModel);
        // put replaces any publishType key that came from the model.
        body.put("publishType", publishType);
        send("story/publish", body, PublishResponseModel.class, callback);
    }

    private <T> void send(String path, Object body, Class<T> responseClass, final ResponseCallback<T> callback) {
        CTHTTPClient.getInstance().sendRequest(CTHTTPRequest.buildHTTPRequest(path, body, responseClass), new CTHTTPCallback<T>() {
            @Override
            public void onResponse(CTHTTPResponse<T> response) {
                // The bean is handed over unchecked, exactly as the HTTP client parsed it.
                callback.onSuccess(response.responseBean);
            }

            @Override
            public void onError(CTHTTPError<CTHTTPRequest<T>> error) {
                // The error details are dropped, so callers only learn that the call failed.
                callback.onError();
            }
        });
    }
}
