/*
 * Routes named requests from the bus into the story feature. doDataJob matches the method name and
 * opens the matching screen: video picker, story entry or editor, tag chooser, video player or
 * map, with a member login first on some paths. doAsyncDataJob lists local drafts and deletes
 * them, answering through the listener with "200" or "400". Draft ids leave here as the stored
 * uuid plus SUFFIX, and editStory and deleteStory strip that suffix back off, so both sides must
 * keep the same "uuid_local" format. Each construction starts GSHomeActivity.moveStoryDrafts.
 */
package ctrip.android.destination.story;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.bus.BusObject;
import ctrip.android.destination.story.location.GS_StoryMapFragment;
import ctrip.android.destination.story.select.MultiSelectImageActivity;
import ctrip.android.destination.story.tags.TagChooseActivity;
import ctrip.android.destination.story.video.MainActivity;
import ctrip.android.destination.story.video.play.PlayCallback;
import ctrip.android.destination.story.video.play.ProgressDialogFactory;
import ctrip.android.destination.story.video.play.RemoteVideoPlayActivity;
import ctrip.android.destination.story.write.GSStoryActivity;
import ctrip.android.destination.story.write.GSStoryEnterFragment;
import ctrip.android.destination.story.write.helper.BitmapUtils;
import ctrip.android.destination.story.write.models.StoryCache;
import ctrip.android.destination.story.write.models.StoryEditModel;
import ctrip.android.destination.story.write.net.StoryApiClient;
import ctrip.android.destination.story.write.serverconn.RetrieveStoryRequestModel;
import ctrip.android.destination.story.write.serverconn.RetrieveStoryResponseModel;
import ctrip.android.destination.story.write.serverconn.StoryDBModel;
import ctrip.android.destination.story.write.tmpModel.ImageInfo;
import ctrip.android.destination.view.GSHomeActivity;
import ctrip.android.destination.story.write.serverconn.CoverPic;
import ctrip.android.destination.view.story.CugList;
import ctrip.android.destination.view.story.StoryModelForH5;
import ctrip.android.destination.view.support.ActivityStarter;
import ctrip.android.destination.view.util.LoginHelper;
import ctrip.android.destination.view.util.TraceUtil;
import ctrip.business.login.CtripLoginManager;

import java.util.ArrayList;
import java.util.List;

public class DestinationStoryBusObject extends BusObject {
    public static final String TAG = DestinationStoryBusObject.class.getCanonicalName();
    /**
     * Appended to draft uuids in listStories; the strip code splits on "_" and accepts exactly two
     * parts, so a uuid that itself contains "_" gives three parts and is rejected.
     */
    public static final String SUFFIX = "_local";

    public DestinationStoryBusObject(String objectId) {
        super(objectId);
        //触发GSHomeActivity转移
        GSHomeActivity.moveStoryDrafts();
        // The draft move is started on every construction, before any request can reach this
        // instance.
        Log.d(TAG,"moving draft");
    }

    @Override
    public void onBundleCreate() {

    }

    @Override
    public Object doDataJob(final Context context, String methodName, Object... params) {
        if (TextUtils.isEmpty(methodName)) {
            return null;
        }
        // Callers get null only for an empty method name; every other path returns this
        // placeholder object, including unknown names.
        Object result = new Object();
        //视频选择
        if ("destination_story/videoselect".equals(methodName)) {
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            context.startActivity(intent);
            return result;
        }
        else if ("destination_story/fromComment".equals(methodName)) {
            // Defaults used when params is null or the JSON lacks a key: empty source, video entry
            // shown, up to 15 images.
            String from = "";
            Boolean showVideo = true;
            int imageLimit = 15;
            if (params != null) {
                try {
                    // Any failure here, such as an empty params array or malformed JSON, is
                    // swallowed and keeps the defaults not yet overwritten; e.g. {"from":"x"}
                    // gives from "x", video shown, limit 15.
                    JSONObject jsonObject = JSON.parseObject(params[0].toString());
                    if (jsonObject.containsKey("from")) {
                        from = jsonObject.getString("from");
                    }
                    if (jsonObject.containsKey("showVideo")) {
                        showVideo = jsonObject.getBoolean("showVideo");
                    }
                    if (jsonObject.containsKey("imageLimit")) {
                        imageLimit = jsonObject.getInteger("imageLimit");
                    }
                } catch (Exception e) {
                }
            }
            // Context must be a FragmentActivity on this path, since the login branch casts it.
            if (CtripLoginManager.isMemberLogin()) {
                if (showVideo) {
                    GSStoryEnterFragment.goWithActivity((Activity) context, from);
                } else {
                    MultiSelectImageActivity.startSingleImageFrom((Activity) context, imageLimit, from);
                }
            } else {
                //未登录
                final Boolean showVideoFinal = showVideo;
                final String fromFinal = from;
                final int imageLimitFinal = imageLimit;
                LoginHelper.startLogin((FragmentActivity) context, new ActivityStarter.OnActivityResultCallback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // Only a successful login continues; a cancelled login opens nothing.
                        if (Activity.RESULT_OK == resultCode) {
                            if (showVideoFinal) {
                                GSStoryEnterFragment.goWithActivity((Activity) context, fromFinal);
                            } else {
                                MultiSelectImageActivity.startSingleImageFrom((Activity) context, imageLimitFinal, fromFinal);
                            }
                        }
                    }
                });
            }
            return result;
        }
        //写故事
        else if ("destination_story/writeStory".equals(methodName)) {
            // Dispatch is by param count: none opens the entry flow behind login, 2 gives poi id
            // and name, 7 adds location fields; any other count opens nothing but still returns
            // the placeholder.
            if (params == null || params.length == 0) {
                if (CtripLoginManager.isMemberLogin()) {
                    //已经登录
                    GSStoryEnterFragment.goWithActivity((Activity) context);
                } else {
                    //未登录
                    LoginHelper.startLogin((FragmentActivity) context, new ActivityStarter.OnActivityResultCallback() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            if (Activity.RESULT_OK == resultCode) {
                                GSStoryEnterFragment.goWithActivity((Activity) context);
                            }
                        }
                    });
                }
            } else if (params.length == 2) {
                // The (long) casts require boxed Long values; an Integer here throws
                // ClassCastException.
                long poiId = (long) params[0];
                String poiName = (String) params[1];
                GSStoryActivity.startEditorWithTag((Activity) context, new ArrayList<ImageInfo>(), poiId, poiName);
            } else if (params.length == 7) {
                long poiId = (long) params[0];
                String poiName = (String) params[1];
                long locationId = (long) params[2];
                long cityId = (long) params[3];
                long districtId = (long) params[4];
                String cityName = (String) params[5];
                String locationName = (String) params[6];
                GSStoryActivity.startEditorWithLocation((Activity) context, new ArrayList<ImageInfo>(), poiId, poiName, locationId, cityId, districtId, cityName, locationName);
            }
            return result;
        }
        //编辑故事
        else if ("destination_story/editStory".equals(methodName)) {
            // A numeric id is treated as a published story fetched from the server; anything else
            // is treated as a local draft uuid.
            if (params != null && params.length >= 1) {
                String storyId = (String) params[0];
                // -1 marks "not numeric": a null or non-numeric id makes parseLong throw and keeps
                // -1, and the literal id "-1" also takes the draft route.
                long longStoryId = -1;
                try {
                    longStoryId = Long.parseLong(storyId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //已经发布
                if (longStoryId != -1) {
                    // The editor opens only after the response arrives; on error nothing is
                    // opened.
                    StoryApiClient.getInstance().retrieveStory(new RetrieveStoryRequestModel(longStoryId), new StoryApiClient.ResponseCallback<RetrieveStoryResponseModel>() {
                        @Override
                        public void onSuccess(RetrieveStoryResponseModel responseModel) {
                            Log.d(TAG, "onSuccess: " + responseModel.cugDetail);
                            GSStoryActivity.startEditorForOnlineStory((Activity) context, responseModel);
                        }

                        @Override
                        public void onError() {

                        }
                    });
                    //未发布
                } else {
                    // Strips the list suffix: "abc_local" splits into ["abc","local"] and becomes
                    // "abc", while "a_b_local" has three parts, becomes empty and returns without
                    // opening anything. Ids without the suffix pass through unchanged.
                    if (storyId != null && storyId.contains(SUFFIX)) {
                        String[] localIds = storyId.split("_");
                        if (localIds.length == 2) {
                            storyId = localIds[0];
                        } else {
                            storyId = "";
                        }
                        if (TextUtils.isEmpty(storyId)) {
                            return result;
                        }
                    }
                    GSStoryActivity.startEditorForDraft((Activity) context, storyId);
                }
            }

        }
        //标签选择跳转
        else if ("destination_story/tagSelect".equals(methodName)) {
            TagChooseActivity.startForPoi((Activity) context, 0, 0);
        }
        //查看故事
        else if ("destination_story/viewStory".equals(methodName)) {
            // Unlike editStory, the first param is passed as-is, with no suffix stripping.
            if (params != null && params.length != 0) {
                String uuid = (String) params[0];
                GSStoryActivity.startEditorForDraft((Activity) context, uuid);
            }
        }
        //播放视频
        else if ("destination_story/playVideo".equals(methodName)) {
            if (params == null || params.length == 0) {
                return result;
            }
            String url = (String) params[0];
            // The loading dialog stays up until the player calls the static callback, which clears
            // itself and dismisses the dialog; a second call replaces the stored callback.
            final Dialog dialog = ProgressDialogFactory.getProgressDialog(context, "正在加载中...");
            dialog.show();
            RemoteVideoPlayActivity.callBack = new PlayCallback<String, String>() {
                @Override
                public void onResult(String s) {
                    RemoteVideoPlayActivity.callBack = null;
                    dialog.dismiss();
                }
            };
            Intent intent = new Intent(context, RemoteVideoPlayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("URL", url);
            Log.e(TAG, "doDataJob: " + url);
            intent.putExtras(bundle);
            context.startActivity(intent);
            return result;
        } else if ("destination_story/testVideo".equals(methodName)) {
            // Same flow as playVideo but with no params check, so params must hold at least one
            // element.
            String url = (String) params[0];
            final Dialog dialog = ProgressDialogFactory.getProgressDialog(context, "正在加载中...");
            dialog.show();
            RemoteVideoPlayActivity.callBack = new PlayCallback<String, String>() {
                @Override
                public void onResult(String s) {
                    RemoteVideoPlayActivity.callBack = null;
                    dialog.dismiss();
                }
            };
            Intent intent = new Intent(context, RemoteVideoPlayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("URL", url);
            Log.e(TAG, "doDataJob: " + url);
            intent.putExtras(bundle);
            context.startActivity(intent);
            return result;
        } else if ("destination_story/paipaimap".equals(methodName)) {
            // The map screen is opened with an empty bundle.
            Bundle bundle=new Bundle();
            GS_StoryMapFragment.go((Activity) context,bundle);
        }
        // tagSelect, viewStory, editStory, paipaimap and unknown names all end here.
        return result;
    }

    @Override
    public Object doURLJob(Context context, String methodName) {
        // URL jobs are not handled; always returns null.
        return null;
    }

    @Override
    public void doAsyncDataJob(final Context context, String methodName, AsyncCallResultListener listener, Object... params) {
        //列出草稿箱
        if (methodName.equals("destination_story/listStories")) {
            // One CugList entry is built per stored draft, in the order loadAllStories returns
            // them.
            List<StoryDBModel> storyDBModels = StoryCache.getInstance().loadAllStories();
            TraceUtil.write("StoryDraftList = " + storyDBModels.size());
            StoryModelForH5 storyModelForH5 = new StoryModelForH5();
            for (StoryDBModel storyDBModel : storyDBModels) {
                CugList cugList = new CugList();
                try {
                    // A failed title lookup leaves the title unset while the other fields are
                    // still filled.
                    cugList.title = StoryEditModel.getTitleModel(storyDBModel.data).getText();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cugList.isHasVideo = StoryEditModel.getVideoNodeList(storyDBModel.data).size() != 0;
                cugList.picCount = StoryEditModel.getImageNodeList(storyDBModel.data).size();
                cugList.coverPic = new CoverPic();
                StoryEditModel coverModel = null;
                try {
                    coverModel = StoryEditModel.getCoverModel(storyDBModel.data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (coverModel != null) {
                    if (coverModel.getImageId() != -1) {
                        cugList.coverPic.coverUrl = coverModel.getRemoteImageUrl();
                        cugList.coverPic.width = coverModel.width == 0 ? 4 : coverModel.width;
                        cugList.coverPic.height = coverModel.height == 0 ? 3 : coverModel.height;
                    } else {
                        int[] size = BitmapUtils.getImageSize(coverModel.getCachedUrl());
                        cugList.coverPic.coverUrl = "sdcard://" + coverModel.getCachedUrl();
                        cugList.coverPic.width = size[0];
                        cugList.coverPic.height = size[1];
                    }
                } else {
                    cugList.coverPic.coverUrl = "";
                    cugList.coverPic.width = 4;
                    cugList.coverPic.height = 3;
                }
                cugList.publishTime = storyDBModel.publishTime;
                // E.g. uuid "abc" becomes "abc_local", the form editStory and deleteStory accept
                // back.
                cugList.localId = storyDBModel.uuid + SUFFIX;
                storyModelForH5.cugList.add(cugList);
            }
            // Always reports "200", even for an empty draft list.
            listener.asyncCallResult("200", storyModelForH5);
            //删除草稿
        } else if (methodName.equals("destination_story/deleteStory")) {
            // params must be non-null; a malformed suffixed id returns below without calling the
            // listener at all.
            if (params.length >= 1) {
                String uuid = (String) params[0];
                if (uuid != null && uuid.contains(SUFFIX)) {
                    String[] localIds = uuid.split("_");
                    if (localIds.length == 2) {
                        uuid = localIds[0];
                    } else {
                        uuid = "";
                    }
                    if (TextUtils.isEmpty(uuid)) {
                        return;
                    }
                }
                StoryDBModel db = StoryDBModel.deleteStory(uuid);
                if (db != null) {
                    // "200" when deleteStory returns the removed model, "400" when it returns
                    // null.
                    listener.asyncCallResult("200", new Object());
                } else {
                    listener.asyncCallResult("400", new Object());
                }
            }
        }
    }

    @Override
    public void doAsyncURLJob(Context context, String methodName, AsyncCallResultListener listener) {

    }
}
