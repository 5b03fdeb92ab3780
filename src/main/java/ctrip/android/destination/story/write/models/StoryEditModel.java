/*
 * Holds one node of the story editor list, whose kind is given by the type code: header, plus
 * slot, image, text, video, poetry or footer, together with per-kind media ids, URLs and flags.
 * The list-building parseData variants lay the list out as a header, a plus slot ahead of each
 * entry, a final plus slot and a footer. Image and video nodes begin with the
 * REMOTE_URL_NOT_DEFINED and ID_NOT_DEFINED sentinels; the labelUploaded methods replace them, and
 * the NotUpdated filters and isNodeWaitingToUpload read them back. parseDataToPost finally turns
 * the list into a publish request, dropping header, plus and footer nodes.
 */
package ctrip.android.destination.story.write.models;

import android.text.TextUtils;
import android.util.Log;

import ctrip.android.destination.sender.destination.help.PreferencesHelper;
import ctrip.android.destination.story.location.LocationChooseActivity.LocationInfo;
import ctrip.android.destination.story.tags.TagChooseActivity;
import ctrip.android.destination.story.tags.TagChooseActivity.TagInfo;
import ctrip.android.destination.story.write.util.GuidGenerator;
import ctrip.android.destination.story.write.serverconn.ContentList;
import ctrip.android.destination.story.write.serverconn.CugDetail;
import ctrip.android.destination.story.write.serverconn.MediaInfo;
import ctrip.android.destination.story.write.serverconn.PublishRequestModel;
import ctrip.android.destination.story.write.serverconn.RetrieveStoryResponseModel;
import ctrip.android.destination.story.write.serverconn.StoryDBModel;
import ctrip.android.destination.story.write.serverconn.TagList;
import ctrip.android.destination.story.write.tmpModel.ImageInfo;
import ctrip.android.destination.story.write.tmpModel.VideoInfo;
import ctrip.android.destination.story.write.tmpModel.adandon.PoiNodeModel;
import ctrip.base.component.CtripBaseApplication;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StoryEditModel implements Serializable {
    public long contentId;
    private PoiNodeModel poiInfo;
    /**
     * Type codes stored in type; there is no code 3, and the filters, getValidModelList and
     * parseDataToPost all branch on these values.
     */
    public static final int PLUS = 0;
    public static final int IMAGE = 1;
    public static final int TEXT = 2;
    public static final int HEADER = 4;
    public static final int FOOTER = 5;
    public static final int VIDEO = 6;
    public static final int POETRY = 7;
    public static final String DEFAULT_TEXT = "";
    public static final String DEFAULT_FOOTER_TEXT = "\u6dfb\u52a0\u76ee\u7684\u5730";
    public static final String DEFAULT_HINT = "\u6dfb\u52a0\u63cf\u8ff0";
    /**
     * A single shared instance handed to plus, footer, text and poetry nodes, so all of them refer
     * to the same ImageInfo object and a change through one node is seen by every other.
     */
    public static final ImageInfo DEFAULT_IMAGE = new ImageInfo();
    /**
     * Sentinels for not yet uploaded: an image keeps REMOTE_URL_NOT_DEFINED until
     * labelImageNodeAsUploaded sets its URL, and a video keeps videoId at ID_NOT_DEFINED until
     * labelVideoNodeAsUploaded sets it.
     */
    public static final String REMOTE_URL_NOT_DEFINED = "REMOTE_URL_NOT_DEFINED";
    public static final long ID_NOT_DEFINED = -1;
    private String text = DEFAULT_TEXT;
    /**
     * Defaults to 0, which is PLUS, so a node from the no-argument constructor counts as a plus
     * slot until setType is called.
     */
    private int type = 0;
    private boolean cover = false;
    private ImageInfo imageInfo = new ImageInfo();
    private VideoInfo videoInfo = new VideoInfo();
    private boolean needToBreath = false;
    private boolean needToFocus = false;
    private long imageId = ID_NOT_DEFINED;
    private long videoId = ID_NOT_DEFINED;

    private String remoteImageUrl = REMOTE_URL_NOT_DEFINED;
    /**
     * Placeholder value; labelImageNodeAsUploaded finds nodes by comparing this field with a path,
     * and deleteModelPictures tries to delete a file at it.
     */
    private String cachedUrl = "CACHED_URL";
    private long videoDuration = 0;
    private LocationInfo locationInfo;
    private List<TagInfo> tags = new ArrayList<>();
    /**
     * Size values copied from server media info by the seven-argument buildImageModel; every other
     * builder leaves them at 0.
     */
    public long width;
    public long height;


    private boolean agreed = true;

    public StoryEditModel() {
    }

    public StoryEditModel(String text, int type, ImageInfo imageInfo) {
        this.text = text;
        this.type = type;
        this.imageInfo = imageInfo;
    }

    /**
     * Same as the three-argument form but also sets the cover flag; the parseData variants use it
     * for the first picked image only.
     */
    public StoryEditModel(String text, int type, ImageInfo imageInfo, boolean isCover) {
        this.imageInfo = imageInfo;
        this.cover = isCover;
        this.text = text;
        this.type = type;
    }

    /**
     * Copies the duration out of videoInfo at construction, so videoInfo must not be null and
     * later changes to its duration are not reflected here.
     */
    public StoryEditModel(String text, int type, VideoInfo videoInfo) {
        this.text = text;
        this.type = type;
        this.videoInfo = videoInfo;
        this.setVideoDuration(videoInfo.getDuration());
    }


    /**
     * Builds an image node from an already known image id and URL; contentId, width and height
     * stay 0.
     */
    public static StoryEditModel buildImageModel(String text, long imageId, String remoteUrl, boolean isCover) {
        StoryEditModel model = new StoryEditModel();
        model.setText(text);
        model.setType(IMAGE);
        model.setCover(isCover);
        model.setImageId(imageId);
        model.setRemoteImageUrl(remoteUrl);
        return model;
    }

    /**
     * Used when loading a fetched story; isCover is passed in by parseData as true when the
     * resource id equals the story's cover picture id.
     */
    public static StoryEditModel buildImageModel(Long contentId, String text, long imageId, String remoteUrl, boolean isCover, long width, long height) {
        StoryEditModel model = new StoryEditModel();
        model.setText(text);
        model.width = width;
        model.height = height;
        model.setType(IMAGE);
        model.setContentId(contentId);
        model.setCover(isCover);
        model.setImageId(imageId);
        model.setRemoteImageUrl(remoteUrl);
        return model;
    }

    /**
     * The remote video URL is stored as the path of a fresh VideoInfo and the cover image URL goes
     * into remoteImageUrl; a real videoId keeps the node out of the NotUpdated filters.
     */
    public static StoryEditModel buildVideoModel(Long contentId, String text, long videoId, long duration, String videoUrl, String coverUrl) {
        StoryEditModel model = new StoryEditModel();
        model.setText(text);
        model.setType(VIDEO);
        model.setVideoDuration(duration);
        model.setVideoId(videoId);
        model.setContentId(contentId);
        model.setRemoteImageUrl(coverUrl);
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setVideoPath(videoUrl);
        model.setVideoInfo(videoInfo);
        return model;
    }

    /**
     * Header node carrying the title as text plus tags and location; null arguments are stored as
     * given.
     */
    public static StoryEditModel buildHeadModel(List<TagInfo> tags, LocationInfo info, String title) {
        StoryEditModel model = new StoryEditModel();
        model.setType(HEADER);
        model.setText(title);
        model.setTags(tags);
        model.setLocationInfo(info);
        return model;
    }

    /**
     * Text and poetry nodes differ only in type code; both get the shared DEFAULT_IMAGE.
     */
    public static StoryEditModel buildTextModel(Long contentId, String text) {
        StoryEditModel model = new StoryEditModel();
        model.setContentId(contentId);
        model.setType(TEXT);
        model.setText(text);
        model.setImageInfo(DEFAULT_IMAGE);
        return model;
    }

    public static StoryEditModel buildPoetryModel(Long contentId, String poetry) {
        StoryEditModel model = new StoryEditModel();
        model.setContentId(contentId);
        model.setType(POETRY);
        model.setText(poetry);
        model.setImageInfo(DEFAULT_IMAGE);
        return model;
    }



    /**
     * Plus and footer nodes carry empty text and the shared DEFAULT_IMAGE; buildFooterModel uses
     * DEFAULT_TEXT, not DEFAULT_FOOTER_TEXT.
     */
    public static StoryEditModel buildPlusModel() {
        return new StoryEditModel(StoryEditModel.DEFAULT_TEXT, PLUS, DEFAULT_IMAGE);
    }

    public static StoryEditModel buildFooterModel() {
        return new StoryEditModel(DEFAULT_TEXT, FOOTER, DEFAULT_IMAGE);
    }

    public PoiNodeModel getPoiInfo() {
        return poiInfo;
    }

    public void setPoiInfo(PoiNodeModel poiInfo) {
        this.poiInfo = poiInfo;
    }

    public boolean isNeedToBreath() {
        return needToBreath;
    }

    public void setNeedToBreath(boolean needToBreath) {
        this.needToBreath = needToBreath;
    }

    public void setIsCover(boolean isCover) {
        this.cover = isCover;
    }

    public boolean isNeedToFocus() {
        return needToFocus;
    }

    public void setNeedToFocus(boolean needToFocus) {
        this.needToFocus = needToFocus;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getContentId() {
        return contentId;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public boolean isCover() {
        return cover;
    }

    public void setCover(boolean cover) {
        this.cover = cover;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public String getCachedUrl() {
        return cachedUrl;
    }

    public void setCachedAndScaledUrl(String cachedAndScaledUrl) {
        this.cachedUrl = cachedAndScaledUrl;
    }

    public void setCachedUrl(String cachedUrl) {
        this.cachedUrl = cachedUrl;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public String getRemoteImageUrl() {
        return remoteImageUrl;
    }

    public void setRemoteImageUrl(String remoteImageUrl) {
        this.remoteImageUrl = remoteImageUrl;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public long getImageId() {
        return imageId;
    }

    public void setImageId(long imageId) {
        this.imageId = imageId;
    }

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public boolean isAgreed() {
        return agreed;
    }

    public void setAgreed(boolean agreed) {
        this.agreed = agreed;
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    public List<TagInfo> getTags() {
        return tags;
    }

    public void setTags(List<TagInfo> tags) {
        this.tags = tags;
    }


    /**
     * Builds a fresh list from picked images. With images A and B it yields HEADER, PLUS, IMAGE A
     * (cover), PLUS, IMAGE B, PLUS, FOOTER, giving n+1 plus slots and exactly one cover; an empty
     * list yields HEADER, PLUS, FOOTER with no cover.
     */
    public static List<StoryEditModel> parseData(ArrayList<ImageInfo> list) {
        List<StoryEditModel> models = new ArrayList<>();
        StoryEditModel headModel = new StoryEditModel(DEFAULT_TEXT, HEADER, DEFAULT_IMAGE);
        models.add(headModel);
        boolean isFirstAdded = true;
        for (ImageInfo info : list) {
            models.add(new StoryEditModel(DEFAULT_TEXT, PLUS, DEFAULT_IMAGE));
            StoryEditModel model = null;
            // Only the first picked image is flagged as cover; the flag is cleared after it.
            if (isFirstAdded) {
                model = new StoryEditModel(DEFAULT_TEXT, IMAGE, info, true);
                isFirstAdded = false;
            } else {
                model = new StoryEditModel(DEFAULT_TEXT, IMAGE, info);
            }
            models.add(model);
        }
        models.add(new StoryEditModel(DEFAULT_TEXT, PLUS, DEFAULT_IMAGE));
        StoryEditModel footerModel = new StoryEditModel(DEFAULT_FOOTER_TEXT, FOOTER, DEFAULT_IMAGE);
        models.add(footerModel);
        return models;
    }

    /**
     * Same layout as parseData, with the header's tags set to a mutable list holding just the
     * given tag.
     */
    public static List<StoryEditModel> parseDataWithTag(ArrayList<ImageInfo> list, TagChooseActivity.TagInfo tag) {
        List<StoryEditModel> models = new ArrayList<>();
        StoryEditModel headModel = new StoryEditModel(DEFAULT_TEXT, HEADER, DEFAULT_IMAGE);
        headModel.setTags(new ArrayList<>(Collections.singletonList(tag)));
        models.add(headModel);
        boolean isFirstAdded = true;
        for (ImageInfo info : list) {
            models.add(new StoryEditModel(DEFAULT_TEXT, PLUS, DEFAULT_IMAGE));
            StoryEditModel model = null;
            if (isFirstAdded) {
                model = new StoryEditModel(DEFAULT_TEXT, IMAGE, info, true);
                isFirstAdded = false;
            } else {
                model = new StoryEditModel(DEFAULT_TEXT, IMAGE, info);
            }
            models.add(model);
        }
        models.add(new StoryEditModel(DEFAULT_TEXT, PLUS, DEFAULT_IMAGE));
        StoryEditModel footerModel = new StoryEditModel(DEFAULT_FOOTER_TEXT, FOOTER, DEFAULT_IMAGE);
        models.add(footerModel);
        return models;
    }

    /**
     * Same layout as parseData, with the given location stored on the header node.
     */
    public static List<StoryEditModel> parseDataWithLocation(ArrayList<ImageInfo> list, LocationInfo locationInfo) {
        List<StoryEditModel> models = new ArrayList<>();
        StoryEditModel headModel = new StoryEditModel(DEFAULT_TEXT, HEADER, DEFAULT_IMAGE);
        headModel.setLocationInfo(locationInfo);
        models.add(headModel);
        boolean isFirstAdded = true;
        for (ImageInfo info : list) {
            models.add(new StoryEditModel(DEFAULT_TEXT, PLUS, DEFAULT_IMAGE));
            StoryEditModel model = null;
            if (isFirstAdded) {
                model = new StoryEditModel(DEFAULT_TEXT, IMAGE, info, true);
                isFirstAdded = false;
            } else {
                model = new StoryEditModel(DEFAULT_TEXT, IMAGE, info);
            }
            models.add(model);
        }
        models.add(new StoryEditModel(DEFAULT_TEXT, PLUS, DEFAULT_IMAGE));
        StoryEditModel footerModel = new StoryEditModel(DEFAULT_FOOTER_TEXT, FOOTER, DEFAULT_IMAGE);
        models.add(footerModel);
        return models;
    }

    /**
     * Returns the stored list object itself, so edits to the result also change the stored model.
     */
    public static List<StoryEditModel> parseData(StoryDBModel model) {
        return model.data;
    }

    /**
     * Rebuilds the editor list from a fetched story: tags and location go onto the header, and
     * every content entry adds a plus slot first. An entry whose type matches none of the four
     * branches adds only that plus slot; a null contentList gives HEADER, PLUS, FOOTER.
     */
    public static List<StoryEditModel> parseData(RetrieveStoryResponseModel model) {
        List<StoryEditModel> storyEditModels = new ArrayList<>();
        String title = model.cugDetail.title;
        List<TagInfo> tagInfos = new ArrayList<>();
        for (TagList tag : model.cugDetail.tagList) {
            tagInfos.add(new TagInfo(tag.name, tag.tagId.intValue()));
        }
        LocationInfo locationInfo = LocationInfo.from(model.cugDetail.placeInfo);

        StoryEditModel headNode = StoryEditModel.buildHeadModel(tagInfos, locationInfo, title);

        storyEditModels.add(headNode);
        if (model.cugDetail.contentList != null) {
            // The cover id is read only when content exists; an image becomes the cover when its
            // resourceId equals it.
            long coverId = model.cugDetail.coverPic.pictureId;

            for (ContentList contentList : model.cugDetail.contentList) {
                StoryEditModel plusNode = StoryEditModel.buildPlusModel();
                storyEditModels.add(plusNode);
                if (contentList.contentType == MediaInfo.TYPE_IMAGE) {
                    storyEditModels.add(buildImageModel(contentList.contentId, contentList.text, contentList.mediaInfo.resourceId, contentList.mediaInfo.resourceUrl, contentList.mediaInfo.resourceId == coverId, contentList.mediaInfo.width, contentList.mediaInfo.height));
                } else if (contentList.contentType == MediaInfo.TYPE_VIDEO) {
                    storyEditModels.add(buildVideoModel(contentList.contentId, contentList.text, contentList.mediaInfo.resourceId, contentList.mediaInfo.duration, contentList.mediaInfo.resourceUrl, contentList.mediaInfo.coverUrl));
                } else if (contentList.contentType == MediaInfo.TYPE_TEXT) {
                    storyEditModels.add(buildTextModel(contentList.contentId, contentList.text));
                } else if (contentList.contentType == MediaInfo.TYPE_POETRY) {
                    // Each poem line is followed by a newline, so lines "a" and "b" become
                    // "a\nb\n", trailing newline included.
                    String poetry = "";
                    for (int i = 0; i < contentList.poems.size(); i++) {
                        poetry += contentList.poems.get(i) + "\n";
                    }
                    storyEditModels.add(buildPoetryModel(contentList.contentId, poetry));
                }
            }
        }
        storyEditModels.add(StoryEditModel.buildPlusModel());
        storyEditModels.add(StoryEditModel.buildFooterModel());
        return storyEditModels;
    }

    /**
     * Builds the publish request: header data into cugDetail, cover URL and id from the first node
     * with the cover flag, the story id, a new guid, and one ContentList per image, video, text or
     * poetry node in list order. A missing header or cover is only printed, leaving those
     * CugDetail fields as they were constructed.
     */
    public static PublishRequestModel parseDataToPost(List<StoryEditModel> list, long oldCUGId, String cugIdBySystemConfig) {
        PublishRequestModel requestModel = new PublishRequestModel();
        CugDetail cugDetail = new CugDetail();
        try {
            StoryEditModel headNode = getTitleModel(list);
            cugDetail.setHeadInfomation(headNode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StoryEditModel coverNodeModel = null;
        try {
            coverNodeModel = getCoverModel(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (coverNodeModel != null) {
            // Sentinel values go out as an empty URL and picture id 0 rather than as the sentinel
            // text or -1.
            cugDetail.coverPic.coverUrl = coverNodeModel.getRemoteImageUrl().equals(REMOTE_URL_NOT_DEFINED) ? "" : coverNodeModel.getRemoteImageUrl();
            cugDetail.coverPic.fullUrl = coverNodeModel.getRemoteImageUrl().equals(REMOTE_URL_NOT_DEFINED) ? "" : coverNodeModel.getRemoteImageUrl();
            cugDetail.coverPic.pictureId = coverNodeModel.getImageId() == ID_NOT_DEFINED ? 0 : coverNodeModel.getImageId();
        }

        // A parsable configured id wins over the old one
        long cugId;
        try {
            cugId = Long.parseLong(cugIdBySystemConfig);
        } catch (Exception e) {
            cugId = -1;
            e.printStackTrace();
        }

        // A null, unparsable or literal "-1" config all land here. Worked example: config "abc"
        // with oldCUGId -1 gives 0, with oldCUGId 57 gives 57; config "42" gives 42 whatever
        // oldCUGId is.
        if (cugId == -1) {
            cugId = oldCUGId == -1 ? 0 : oldCUGId;
        }
        cugDetail.cugId = cugId;

        requestModel.cugDetail = cugDetail;
        // A new guid is made on every call, so two calls for the same list yield requests with
        // different guids.
        requestModel.guid = GuidGenerator.newGuid();
        if (list != null && list.size() > 0) {
            for (StoryEditModel model : list) {
                ContentList contentList = new ContentList();
                // Header, plus and footer nodes reach default and continue, so they add nothing;
                // unlike getValidModelList, text nodes with empty text are still sent.
                switch (model.getType()) {
                    case StoryEditModel.IMAGE:
                        contentList.contentId = model.getContentId();
                        contentList.text = model.getText();
                        contentList.mediaInfo = new MediaInfo();
                        contentList.contentType = MediaInfo.TYPE_IMAGE;
                        contentList.mediaInfo.mediaType = MediaInfo.TYPE_IMAGE;
                        // An image with a known id sends only resourceId; without one it sends
                        // remoteImageUrl as stored.
                        if (model.getImageId() == StoryEditModel.ID_NOT_DEFINED) {
                            contentList.mediaInfo.resourceUrl = model.getRemoteImageUrl();
                        } else {
                            contentList.mediaInfo.resourceId = model.getImageId();
                        }
                        break;
                    case StoryEditModel.VIDEO:
                        contentList.contentId = model.getContentId();
                        contentList.text = model.getText();
                        contentList.mediaInfo = new MediaInfo();
                        // The video id is sent as both resourceId and mediaId.
                        contentList.mediaInfo.resourceId = model.getVideoId();
                        contentList.mediaInfo.mediaId = model.getVideoId();
                        contentList.contentType = MediaInfo.TYPE_VIDEO;
                        contentList.mediaInfo.mediaType = MediaInfo.TYPE_VIDEO;
                        break;
                    case StoryEditModel.TEXT:
                        contentList.contentId = model.getContentId();
                        contentList.text = model.getText();
                        contentList.contentType = MediaInfo.TYPE_TEXT;
                        contentList.mediaInfo.mediaType = MediaInfo.TYPE_TEXT;
                        break;
                    case StoryEditModel.POETRY:
                        contentList.contentId = model.getContentId();
                        contentList.text = model.getText();
                        contentList.contentType = MediaInfo.TYPE_POETRY;
                        contentList.mediaInfo.mediaType = MediaInfo.TYPE_POETRY;
                        break;
                    default:
                        continue;
                }
                cugDetail.contentList.add(contentList);
            }
        }
        // When this preference flag is set, the first sent node, if any, gets nodeSource 101.
        if (PreferencesHelper.getInstance(CtripBaseApplication.getInstance().getApplicationContext()).getBoolean("AB_AUTO_POETRY_IS_SUCCESS", false)
                && cugDetail.contentList.size() > 0) {
            cugDetail.contentList.get(0).nodeSource = 101;
        }
        return requestModel;
    }


    /**
     * Returns the first HEADER node; throws a checked Exception when there is none, which
     * parseDataToPost catches and prints.
     */
    public static StoryEditModel getTitleModel(List<StoryEditModel> list) throws Exception {
        for (StoryEditModel model : list) {
            if (model.getType() == StoryEditModel.HEADER) {
                return model;
            }
        }
        throw new Exception("data format is not correct...");
    }


    /**
     * Returns the first FOOTER node, throwing the same checked Exception when the list has none.
     */
    public static StoryEditModel getFooterModel(List<StoryEditModel> list) throws Exception {
        for (StoryEditModel model : list) {
            if (model.getType() == StoryEditModel.FOOTER) {
                return model;
            }
        }
        throw new Exception("data format is not correct...");
    }

    /**
     * Keeps image and video nodes and text nodes whose text is neither null nor empty, in list
     * order; whitespace-only text is kept, and poetry, header, plus and footer nodes are dropped.
     */
    public static List<StoryEditModel> getValidModelList(List<StoryEditModel> list) {
        List<StoryEditModel> dataToReturn = new ArrayList<>();
        for (StoryEditModel model : list) {
            if (model.getType() == StoryEditModel.IMAGE || model.getType() == StoryEditModel.VIDEO) {
                dataToReturn.add(model);
            } else if (model.getType() == StoryEditModel.TEXT) {
                if (!TextUtils.isEmpty(model.getText())) {
                    dataToReturn.add(model);
                }
            }
        }
        return dataToReturn;
    }

    /**
     * Like getValidModelList but keeps text nodes even when their text is empty; poetry nodes are
     * excluded here too.
     */
    public static List<StoryEditModel> getImageOrVideoOrTextNodeList(List<StoryEditModel> list) {
        List<StoryEditModel> dataToReturn = new ArrayList<>();
        for (StoryEditModel model : list) {
            if (model.getType() == StoryEditModel.IMAGE) {
                dataToReturn.add(model);
            }
            if (model.getType() == StoryEditModel.VIDEO) {
                dataToReturn.add(model);
            }

            if (model.getType() == StoryEditModel.TEXT) {
                dataToReturn.add(model);
            }
        }
        return dataToReturn;
    }

    /**
     * An image counts as not uploaded here only when both its URL and its id are unset, so a node
     * with an id but the sentinel URL is left out; getImageNodeListNotUpdated and
     * isNodeWaitingToUpload check the URL alone.
     */
    public static List<StoryEditModel> getImageOrVideoNodeListNotUpdated(List<StoryEditModel> list) {
        List<StoryEditModel> dataToReturn = new ArrayList<>();
        for (StoryEditModel model : list) {
            if (model.getType() == StoryEditModel.IMAGE) {
                if (model.getRemoteImageUrl().equals(StoryEditModel.REMOTE_URL_NOT_DEFINED) && model.getImageId() == ID_NOT_DEFINED) {
                    dataToReturn.add(model);
                }
            }
            if (model.getType() == StoryEditModel.VIDEO) {
                if (model.getVideoId() == ID_NOT_DEFINED) {
                    dataToReturn.add(model);
                }
            }
        }
        return dataToReturn;
    }

    /**
     * Checks the URL only, so an image with a known id but the sentinel URL is still returned.
     */
    public static List<StoryEditModel> getImageNodeListNotUpdated(List<StoryEditModel> list) {
        List<StoryEditModel> dataToReturn = new ArrayList<>();
        for (StoryEditModel model : list) {
            if (model.getType() == StoryEditModel.IMAGE) {
                if (model.getRemoteImageUrl().equals(StoryEditModel.REMOTE_URL_NOT_DEFINED)) {
                    dataToReturn.add(model);
                }
            }
        }
        return dataToReturn;
    }

    public static List<StoryEditModel> getImageNodeList(List<StoryEditModel> list) {
        List<StoryEditModel> dataToReturn = new ArrayList<>();
        for (StoryEditModel model : list) {
            if (model.getType() == StoryEditModel.IMAGE) {
                dataToReturn.add(model);
            }
        }
        return dataToReturn;
    }

    public static List<StoryEditModel> getVideoNodeList(List<StoryEditModel> list) {
        List<StoryEditModel> dataToReturn = new ArrayList<>();
        for (StoryEditModel model : list) {
            if (model.getType() == StoryEditModel.VIDEO) {
                dataToReturn.add(model);
            }
        }
        return dataToReturn;
    }

    /**
     * Returns videos whose id is still ID_NOT_DEFINED, in list order.
     */
    public static List<StoryEditModel> getVideoNodeListNotUpdated(List<StoryEditModel> list) {
        List<StoryEditModel> dataToReturn = new ArrayList<>();
        for (StoryEditModel model : list) {
            if (model.getType() == StoryEditModel.VIDEO) {
                if (model.getVideoId() == StoryEditModel.ID_NOT_DEFINED) {
                    dataToReturn.add(model);
                }
            }
        }
        return dataToReturn;
    }

    /**
     * Returns the first node with the cover flag, of any type; with none, it throws and
     * parseDataToPost leaves the cover fields unset.
     */
    public static StoryEditModel getCoverModel(List<StoryEditModel> list) throws Exception {
        for (StoryEditModel model : list) {
            if (model.isCover()) {
                return model;
            }
        }
        throw new Exception("data format is not correct...");
    }

    /**
     * Compares by reference, so a separate node with equal contents is not found and the call
     * throws.
     */
    public static int calcModelPositionInList(StoryEditModel selectedModel, List<StoryEditModel> list) throws Exception {
        for (int i = 0; i < list.size(); i++) {
            StoryEditModel model = list.get(i);
            if (model == selectedModel) {
                return i;
            }
        }
        throw new Exception("index not found");
    }

    /**
     * Acts only on image nodes: it deletes the cached file and the original imgPath file when each
     * exists, logging success or failure for each. imgPath must not be null, because File rejects
     * a null path.
     */
    public void deleteModelPictures() {
        if (this.getType() == StoryEditModel.IMAGE) {
            File cachedFile = new File(this.getCachedUrl());
            File imageFile = new File(this.getImageInfo().imgPath);
            if (cachedFile.exists()) {
                if (cachedFile.delete()) {
                    Log.d("story_edit", cachedFile.getAbsolutePath() + " is deleted");
                } else {
                    Log.d("story_edit", cachedFile.getAbsolutePath() + " delete fail");
                }
            }
            if (imageFile.exists()) {
                if (imageFile.delete()) {
                    Log.d("story_edit", imageFile.getAbsolutePath() + " is deleted");
                } else {
                    Log.d("story_edit", imageFile.getAbsolutePath() + " delete fail");
                }
            }
        }
    }

    /**
     * An image waits until it has its remote URL and a video until it has its video id, as in
     * getImageNodeListNotUpdated and getVideoNodeListNotUpdated. Other nodes never wait.
     */
    public boolean isNodeWaitingToUpload() {
        return (getType() == StoryEditModel.IMAGE && REMOTE_URL_NOT_DEFINED.equals(getRemoteImageUrl()))
                || (getType() == StoryEditModel.VIDEO && getVideoId() == StoryEditModel.ID_NOT_DEFINED);
    }

    /**
     * Checks every node, not just images, and sets the URL on each whose cachedUrl equals
     * imagePath, so duplicate paths all receive it.
     */
    public static void labelImageNodeAsUploaded(String imagePath, String imageUrl, List<StoryEditModel> list) {
        for (int i = 0; i < list.size(); i++) {
            StoryEditModel model = list.get(i);

            if (model.getCachedUrl().equals(imagePath)) {
                model.setRemoteImageUrl(imageUrl);
            }
        }
    }

    /**
     * Matches by VideoInfo reference, so the uploader must pass back the same object it was given;
     * a copy matches no node and nothing changes.
     */
    public static void labelVideoNodeAsUploaded(VideoInfo videoInfo, long videoId, List<StoryEditModel> list) {
        for (int i = 0; i < list.size(); i++) {
            StoryEditModel model = list.get(i);

            if (model.getVideoInfo() == videoInfo) {
                model.setVideoId(videoId);
            }
        }
    }
}
