/*
 * Serializable story detail that combines id, title, cover, place, tags and content blocks.
 * setHeadInfomation fills the header fields from a StoryEditModel by handing it to the CoverPic,
 * PlaceInfo and TagList builders, and leaves cugId and contentList as they were.
 */
package ctrip.android.destination.story.write.serverconn;

import ctrip.android.destination.story.write.models.StoryEditModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CugDetail implements Serializable {

    public Long cugId;
    public List<ContentList> contentList = new ArrayList<>();
    public CoverPic coverPic;
    public String title;
    public PlaceInfo placeInfo;
    public List<TagList> tagList = new ArrayList<>();

    public CugDetail(List<ContentList> contentList, CoverPic coverPic, Long cugId, PlaceInfo placeInfo,
                     List<TagList> tagList, String title) {
        super();
        this.contentList = contentList;
        this.coverPic = coverPic;
        this.cugId = cugId;
        this.placeInfo = placeInfo;
        this.tagList = tagList;
        this.title = title;
    }

    public CugDetail() {
    }

    /**
     * Replaces title, coverPic, placeInfo and tagList on every call. placeInfo becomes null when
     * the model has no location with a nonzero poiId, and tagList is always a new list.
     */
    public void setHeadInfomation(StoryEditModel headModel) {

        title = headModel.getText();

        coverPic = CoverPic.buildCoverPic(headModel.getRemoteImageUrl());

        placeInfo = PlaceInfo.buildPlaceInfo(headModel);

        tagList = TagList.buildTagList(headModel);
    }
}
