package ctrip.android.destination.story.write.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.destination.story.write.models.StoryEditModel;
import ctrip.android.destination.story.write.tmpModel.ImageInfo;

@RunWith(RobolectricTestRunner.class)
public class StoryAdapterTest {

    static String types(List<StoryEditModel> models) {
        StringBuilder s = new StringBuilder();
        for (StoryEditModel m : models) {
            s.append(m.getType());
        }
        return s.toString();
    }

    @Test
    public void movesStopAtTheEdgesAndAtEmptyTextAndADeletedCoverPassesToTheNextImage() {
        ArrayList<ImageInfo> images = new ArrayList<>();
        images.add(new ImageInfo());
        images.add(new ImageInfo());
        List<StoryEditModel> models = StoryEditModel.parseData(images);
        StoryEditModel a = models.get(2);
        StoryEditModel b = models.get(4);
        StoryEditModel text = StoryEditModel.buildTextModel(0L, "");
        models.add(6, text);
        models.add(7, StoryEditModel.buildPlusModel());
        StoryAdapter adapter = new StoryAdapter(RuntimeEnvironment.getApplication(), models,
                new RecyclerView(RuntimeEnvironment.getApplication()), null, null);

        adapter.moveUp(a);
        adapter.moveDown(b);
        assertEquals("401010205", types(models));
        assertTrue(text.isNeedToBreath());

        text.setText("Evening");
        adapter.moveUp(text);
        adapter.moveDown(b);
        assertEquals("401020105", types(models));
        assertEquals(b, models.get(6));

        adapter.removeItemPair(2);
        assertEquals("4020105", types(models));
        assertTrue(b.isCover());
    }
}
