package ctrip.android.destination.story.write.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.destination.story.R;
import ctrip.android.destination.story.write.graphics.CopyProgressView;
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

    @Test
    public void aRecycledVideoRowShowsTheLengthOfItsNewVideo() {
        List<StoryEditModel> models = new ArrayList<>();
        models.add(StoryEditModel.buildVideoModel(1L, "", 77, 0, "https://images.server.local/files/1_a.mp4", ""));
        models.add(StoryEditModel.buildVideoModel(2L, "", 78, 6000, "https://images.server.local/files/2_b.mp4", ""));
        Context editor = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.GsStoryTheme);
        RecyclerView list = new RecyclerView(editor);
        list.setLayoutManager(new LinearLayoutManager(editor));
        StoryAdapter adapter = new StoryAdapter(editor, models, list, null, null);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, StoryEditModel.VIDEO);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(1141440607).getVisibility());
    }

    @Test
    public void addingNoImagesLeavesNoProgressOverTheEditor() {
        List<StoryEditModel> models = StoryEditModel.parseData(new ArrayList<ImageInfo>());
        CopyProgressView progress = new CopyProgressView(RuntimeEnvironment.getApplication());
        progress.setVisibility(View.GONE);
        StoryAdapter adapter = new StoryAdapter(RuntimeEnvironment.getApplication(), models,
                new RecyclerView(RuntimeEnvironment.getApplication()), null, progress);
        adapter.addImages(new ArrayList<ImageInfo>());
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, progress.getVisibility());
    }
}
