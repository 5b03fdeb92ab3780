package ctrip.android.destination.story.write.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ctrip.android.destination.sender.destination.help.PreferencesHelper;
import ctrip.android.destination.story.location.LocationChooseActivity;
import ctrip.android.destination.story.tags.TagChooseActivity;
import ctrip.android.destination.story.write.serverconn.ContentList;
import ctrip.android.destination.story.write.serverconn.CugDetail;
import ctrip.android.destination.story.write.tmpModel.ImageInfo;
import ctrip.android.destination.story.write.tmpModel.VideoInfo;

@RunWith(RobolectricTestRunner.class)
public class StoryEditModelTest {

    @Test
    public void theRequestCarriesEachNodeByItsServerTypeWithTheCoverPlaceTagsAndStoryId() {
        List<StoryEditModel> models = new ArrayList<>();
        models.add(StoryEditModel.buildHeadModel(new ArrayList<>(Arrays.asList(new TagChooseActivity.TagInfo("Lake", 7))),
                new LocationChooseActivity.LocationInfo(0, "West Lake", 101, 3, 14, "Hangzhou", ""), "Lake walk"));
        StoryEditModel fresh = new StoryEditModel("morning", StoryEditModel.IMAGE, new ImageInfo(), true);
        fresh.setRemoteImageUrl("https://images.server.local/files/1_a.jpg");
        models.add(fresh);
        models.add(StoryEditModel.buildImageModel(5L, "", 321, "https://images.server.local/files/2_b.jpg", false, 0, 0));
        models.add(StoryEditModel.buildVideoModel(6L, "", 77, 6000, "https://images.server.local/files/3_c.mp4", ""));
        models.add(StoryEditModel.buildTextModel(0L, "By the water"));
        models.add(StoryEditModel.buildPoetryModel(8L, "a\nb\n"));
        models.add(StoryEditModel.buildPlusModel());
        models.add(StoryEditModel.buildFooterModel());

        CugDetail detail = StoryEditModel.parseDataToPost(models, -1, "5f0c-draft").cugDetail;
        assertEquals(0L, (long) detail.cugId);
        assertEquals("Lake walk", detail.title);
        assertEquals("Lake", detail.tagList.get(0).name);
        assertEquals(7L, (long) detail.tagList.get(0).tagId);
        assertEquals(101L, (long) detail.placeInfo.poiId);
        assertEquals(3L, (long) detail.placeInfo.placeType);
        assertEquals(14L, (long) detail.placeInfo.districtInfo.districtId);
        assertEquals("https://images.server.local/files/1_a.jpg", detail.coverPic.fullUrl);
        assertEquals(0L, (long) detail.coverPic.pictureId);

        StringBuilder types = new StringBuilder();
        for (ContentList content : detail.contentList) {
            types.append(content.contentType);
        }
        assertEquals("11234", types.toString());
        assertEquals("https://images.server.local/files/1_a.jpg", detail.contentList.get(0).mediaInfo.resourceUrl);
        assertEquals("morning", detail.contentList.get(0).text);
        assertNull(detail.contentList.get(1).mediaInfo.resourceUrl);
        assertEquals(321L, (long) detail.contentList.get(1).mediaInfo.resourceId);
        assertEquals(77L, (long) detail.contentList.get(2).mediaInfo.resourceId);
        assertEquals("By the water", detail.contentList.get(3).text);

        assertEquals(42L, (long) StoryEditModel.parseDataToPost(models, 42, "5f0c-draft").cugDetail.cugId);
        assertEquals(42L, (long) StoryEditModel.parseDataToPost(models, -1, "42").cugDetail.cugId);
    }

    @Test
    public void thePoemFlagMarksNoNodeInAStoryWithoutContent() {
        PreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).putBoolean("AB_AUTO_POETRY_IS_SUCCESS", true);
        List<StoryEditModel> models = StoryEditModel.parseData(new ArrayList<ImageInfo>());
        assertTrue(StoryEditModel.parseDataToPost(models, -1, "").cugDetail.contentList.isEmpty());
    }

    @Test
    public void anUploadedImageOrVideoNoLongerWaitsToUpload() {
        StoryEditModel image = new StoryEditModel("", StoryEditModel.IMAGE, new ImageInfo());
        assertTrue(image.isNodeWaitingToUpload());
        image.setRemoteImageUrl("https://images.server.local/files/1_a.jpg");
        assertFalse(image.isNodeWaitingToUpload());
        StoryEditModel video = new StoryEditModel("", StoryEditModel.VIDEO, new VideoInfo());
        video.setVideoId(77);
        assertFalse(video.isNodeWaitingToUpload());
    }
}
