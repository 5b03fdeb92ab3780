package ctrip.android.destination.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.bus.BusObject;
import ctrip.android.destination.story.write.models.StoryCache;
import ctrip.android.destination.story.write.models.StoryEditModel;
import ctrip.android.destination.story.write.serverconn.StoryDBModel;
import ctrip.android.destination.story.write.tmpModel.ImageInfo;
import ctrip.android.destination.view.story.StoryModelForH5;

@RunWith(RobolectricTestRunner.class)
public class DestinationStoryBusObjectTest {
    private final List<Object[]> answers = new ArrayList<>();
    private final BusObject.AsyncCallResultListener listener = new BusObject.AsyncCallResultListener() {
        @Override
        public void asyncCallResult(String code, Object... data) {
            answers.add(new Object[]{code, data[0]});
        }
    };

    private CtripBaseActivity host() {
        return Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
    }

    private static void saveDraft(String uuid, String title) {
        ArrayList<ImageInfo> images = new ArrayList<>();
        ImageInfo image = new ImageInfo();
        image.imgPath = "/sdcard/a.jpg";
        images.add(image);
        List<StoryEditModel> models = StoryEditModel.parseData(images);
        models.get(0).setText(title);
        StoryDBModel.save(StoryDBModel.parseData(models, uuid, -1));
    }

    @Test
    public void listStoriesAnswersOneEntryPerDraft() {
        saveDraft("abc", "Lake walk");
        new DestinationStoryBusObject("destination_story").doAsyncDataJob(host(), "destination_story/listStories", listener);
        assertEquals("200", answers.get(0)[0]);
        StoryModelForH5 h5 = (StoryModelForH5) answers.get(0)[1];
        assertEquals(1, h5.cugList.size());
        assertEquals("Lake walk", h5.cugList.get(0).title);
        assertEquals("abc_local", h5.cugList.get(0).localId);
        assertEquals(1, h5.cugList.get(0).picCount);
    }

    @Test
    public void deleteStoryRemovesTheDraftAndAnswers400ForAnUnknownOne() {
        saveDraft("abc", "Lake walk");
        DestinationStoryBusObject bus = new DestinationStoryBusObject("destination_story");
        bus.doAsyncDataJob(host(), "destination_story/deleteStory", listener, "abc_local");
        bus.doAsyncDataJob(host(), "destination_story/deleteStory", listener, "abc");
        bus.doAsyncDataJob(host(), "destination_story/deleteStory", listener, "a_b_local");
        assertEquals(2, answers.size());
        assertEquals("200", answers.get(0)[0]);
        assertEquals("400", answers.get(1)[0]);
        assertNull(StoryCache.getInstance().loadStory("abc"));
    }
}
