/*
 * Drives the tag chooser through each way it is started: the bus job, a list of existing tags from
 * an editor, and a place. Each test resets the server, starts the chooser from a host activity,
 * reads the start intent with opened, then taps and types, and finally presses done, which returns
 * the chosen tags as name/id strings. texts and tap find flow-layout children by their labels, and
 * type writes into the input box that ends the selected-tags layout.
 */
package ctrip.android.destination.story.tags;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.destination.story.DestinationStoryBusObject;
import ctrip.android.destination.story.R;
import ctrip.android.httpv2.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class TagChooseActivityTest {
    private CtripBaseActivity host;

    @Before
    public void setUp() {
        // Starts each test from the server's reset state, so earlier tests leave no tags behind.
        AppServer.reset();
        host = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
    }

    /** Opens the chooser from the intent that the host's start produced. */
    private TagChooseActivity opened() {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // Every start path in this class is expected to use request code 4393.
        assertEquals(4393, started.requestCode);
        TagChooseActivity activity = Robolectric.buildActivity(TagChooseActivity.class, started.intent).setup().get();
        // Idles after setup so the tag lists the chooser loads are shown before the test reads
        // them.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Input boxes are skipped; since the one in the selected layout is its last child, a
            // label's index here still equals its child index.
            if (group.getChildAt(i) instanceof TextView && !(group.getChildAt(i) instanceof EditText)) {
                texts.add(((TextView) group.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }

    private static void tap(Activity activity, int layoutId, String name) {
        ViewGroup layout = activity.findViewById(layoutId);
        // indexOf returns -1 for a missing label, so getChildAt yields null and the tap fails at
        // once.
        layout.getChildAt(texts(layout).indexOf(name)).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static ListView type(TagChooseActivity activity, String text) {
        ViewGroup selected = activity.findViewById(R.id.dst_selected_tags_flowlayout);
        ((EditText) selected.getChildAt(selected.getChildCount() - 1)).setText(text);
        // Idles so the search triggered by the text change fills the list before it is returned.
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.dst_rec_tags_list);
    }

    private static void tapRow(ListView list, int position) {
        // Builds the row view through the adapter and clicks the row itself, so the row view must
        // own the click handler.
        list.getAdapter().getView(position, null, list).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static List<String> done(TagChooseActivity activity) {
        activity.findViewById(R.id.dst_choose_tag_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<String> tags = new ArrayList<>();
        // Each returned TagInfo becomes name/id; a tapped recommended tag with id 102 gives its
        // name followed by /102.
        for (Object tag : (ArrayList<?>) shadowOf(activity).getResultIntent().getSerializableExtra("SELECTED_TAGS")) {
            tags.add(((TagChooseActivity.TagInfo) tag).name + "/" + ((TagChooseActivity.TagInfo) tag).tagId);
        }
        return tags;
    }

    @Test
    public void busTagSelectReturnsATappedRecommendedTag() {
        new DestinationStoryBusObject("destination_story").doDataJob(host, "destination_story/tagSelect");
        TagChooseActivity activity = opened();
        // The ten recommended tags, in the order the server gives them.
        assertEquals(Arrays.asList("城市漫步", "美食", "夜景", "古建筑", "摄影", "周末游", "博物馆", "海外游", "湖光山色", "亲子游"),
                texts(activity.findViewById(R.id.dst_default_tags_flowlayout)));
        tap(activity, R.id.dst_default_tags_flowlayout, "夜景");
        assertEquals(Arrays.asList("夜景/102"), done(activity));
    }

    @Test
    public void editorTagsAreKeptSearchedNewAndDeletedOnes() {
        // Starts with one existing tag, id 105, already selected.
        TagChooseActivity.startWithTags(host, Arrays.asList(new TagChooseActivity.TagInfo("美食", 105)), 0, 0);
        TagChooseActivity activity = opened();
        assertEquals(Arrays.asList("美食"), texts(activity.findViewById(R.id.dst_selected_tags_flowlayout)));

        // Typing one character finds two matches; row 1 is the tag with id 103.
        ListView found = type(activity, "古");
        assertEquals(2, found.getAdapter().getCount());
        tapRow(found, 1);
        // A name with no match is offered as a new tag in row 0 and comes back with id 0.
        tapRow(type(activity, "雪山"), 0);
        // Tapping a selected tag removes it, which drops the starting tag from the result.
        tap(activity, R.id.dst_selected_tags_flowlayout, "美食");

        assertEquals(Arrays.asList("古建筑", "雪山"), texts(activity.findViewById(R.id.dst_selected_tags_flowlayout)));
        assertEquals(Arrays.asList("古建筑/103", "雪山/0"), done(activity));
    }

    @Test
    public void placeTagsComeFirstAndDuplicatesAndASixthTagAreRefused() {
        // A place start: the place's own tags are expected ahead of the general list.
        TagChooseActivity.startForPoi(host, 77213, 3);
        TagChooseActivity activity = opened();
        assertEquals(Arrays.asList("古建筑", "海外游", "赏樱", "红叶"),
                texts(activity.findViewById(R.id.dst_default_tags_flowlayout)).subList(0, 4));

        // The repeated tap adds nothing, so these six taps give five distinct tags, the limit.
        for (String name : Arrays.asList("古建筑", "古建筑", "海外游", "赏樱", "红叶", "城市漫步")) {
            tap(activity, R.id.dst_default_tags_flowlayout, name);
        }
        assertEquals(5, texts(activity.findViewById(R.id.dst_selected_tags_flowlayout)).size());
        // A sixth distinct tag is refused with the limit toast, and the five stay in tap order.
        tap(activity, R.id.dst_default_tags_flowlayout, "美食");
        assertEquals("最多只能添加5个标签", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("古建筑/103", "海外游/115", "赏樱/110", "红叶/111", "城市漫步/101"), done(activity));
    }

    @Test
    public void searchListOffersANewTagOnlyWithoutExactMatch() {
        TagChooseActivity.startForPoi(host, 0, 0);
        TagChooseActivity activity = opened();

        // An exact match shows the search list in place of the recommended tags, and it holds just
        // that tag with no extra row for a new one.
        ListView found = type(activity, "夜景");
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.dst_choose_tag_rec_tags).getVisibility());
        assertEquals(1, found.getAdapter().getCount());
        tapRow(found, 0);

        // Choosing the row hides the list and brings the recommended tags back.
        assertEquals(View.GONE, found.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dst_choose_tag_rec_tags).getVisibility());
        assertEquals(Arrays.asList("夜景/102"), done(activity));
    }
}
