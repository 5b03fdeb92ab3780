package ctrip.android.destination.story.write.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ctrip.android.destination.story.tags.TagChooseActivity;
import ctrip.android.destination.story.write.serverconn.StoryDBModel;
import ctrip.android.destination.story.write.tmpModel.ImageInfo;

@RunWith(RobolectricTestRunner.class)
public class StoryDraftTest {

    static ArrayList<ImageInfo> images(String... paths) {
        ArrayList<ImageInfo> list = new ArrayList<>();
        for (String path : paths) {
            ImageInfo info = new ImageInfo();
            info.imgPath = path;
            list.add(info);
        }
        return list;
    }

    @Test
    public void parsedImagesAlternateWithPlusRowsAndTheFirstIsTheCover() {
        List<StoryEditModel> models = StoryEditModel.parseDataWithTag(images("/a.jpg", "/b.jpg"), new TagChooseActivity.TagInfo("lake", 7));
        int[] types = new int[models.size()];
        for (int i = 0; i < models.size(); i++) {
            types[i] = models.get(i).getType();
        }
        assertEquals("[4, 0, 1, 0, 1, 0, 5]", java.util.Arrays.toString(types));
        assertTrue(models.get(2).isCover());
        assertFalse(models.get(4).isCover());
        assertEquals("lake", models.get(0).getTags().get(0).name);
    }

    @Test
    public void aDraftWithContentRoundTripsThroughTheCacheAndAnEmptyOneIsNotKept() {
        List<StoryEditModel> models = StoryEditModel.parseData(images("/sdcard/x.jpg"));
        models.get(0).setText("My trip");
        StoryDBModel.save(StoryDBModel.parseData(models, "draft1", -1));
        StoryDBModel.save(StoryDBModel.parseData(StoryEditModel.parseData(new ArrayList<ImageInfo>()), "empty", -1));

        StoryDBModel loaded = StoryCache.getInstance().loadStory("draft1");
        assertNotNull(loaded.publishTime);
        assertEquals("My trip", loaded.data.get(0).getText());
        assertEquals("/sdcard/x.jpg", StoryEditModel.getImageNodeList(loaded.data).get(0).getImageInfo().imgPath);
        assertNull(StoryCache.getInstance().loadStory("empty"));
        assertEquals(1, StoryCache.getInstance().loadAllStories().size());

        assertNotNull(StoryDBModel.deleteStory("draft1"));
        assertNull(StoryDBModel.deleteStory("draft1"));
        assertEquals(Collections.emptyList(), StoryCache.getInstance().loadAllStories());
    }
}
