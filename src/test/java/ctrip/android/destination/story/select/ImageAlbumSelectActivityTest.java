/*
 * Tests that choosing an album in the album list replaces the single-image picker's grid. Photos
 * are placed with MultiSelectImageActivityTest's helpers into its media store provider, which is
 * registered under "media" before each test. The editor host opens the picker with request code
 * 211, the picker opens the album list with 215, and answer() hands the album list's result back
 * to the picker. The test checks each album row's name and count, the picker's lists after the
 * switch and the one photo finally returned.
 */
package ctrip.android.destination.story.select;

import static ctrip.android.destination.story.select.MultiSelectImageActivityTest.answer;
import static ctrip.android.destination.story.select.MultiSelectImageActivityTest.host;
import static ctrip.android.destination.story.select.MultiSelectImageActivityTest.open;
import static ctrip.android.destination.story.select.MultiSelectImageActivityTest.photo;
import static ctrip.android.destination.story.select.MultiSelectImageActivityTest.picked;
import static ctrip.android.destination.story.select.MultiSelectImageActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.destination.story.R;
import ctrip.android.destination.story.model.MediaModel;

@RunWith(RobolectricTestRunner.class)
public class ImageAlbumSelectActivityTest {

    @Before
    public void setUpDevice() {
        // A provider is registered before each test so the photos of one test are not listed in
        // another.
        Robolectric.setupContentProvider(MultiSelectImageActivityTest.MediaStoreProvider.class, "media");
    }

    @Test
    public void chosenAlbumReplacesThePickerGrid() throws Exception {
        photo("DCIM/Camera", "a.jpg");
        String older = photo("Pictures/Trip", "b1.jpg");
        photo("Pictures/Trip", "b2.jpg");
        CtripBaseActivity editor = host();
        MultiSelectImageActivity.startSingleImage(editor, 15);
        MultiSelectImageActivity picker = open(editor, MultiSelectImageActivity.class, 211);
        // A photo is tapped before switching albums; the final result holds only the one tapped
        // after the switch.
        tap(picker, 1);

        picker.findViewById(R.id.btn_album_list).performClick();
        ImageAlbumSelectActivity albums = open(picker, ImageAlbumSelectActivity.class, 215);
        ListView list = albums.findViewById(R.id.imageAlbumListView);
        ListAdapter rows = list.getAdapter();
        assertEquals(2, rows.getCount());
        // Each row reads "name count": the DCIM/Camera folder with one photo shows under the first
        // name, and Pictures/Trip shows its folder name with its two photos.
        assertEquals("相册 1", row(rows.getView(0, null, list)));
        View trip = rows.getView(1, null, list);
        assertEquals("Trip 2", row(trip));
        // The click passes position 1 and id 1, the Trip row.
        list.performItemClick(trip, 1, 1);
        answer(picker, albums);

        // After the switch displayList holds three entries for the two-photo album, and albumList
        // is empty.
        assertEquals(3, picker.displayList.size());
        assertTrue(picker.albumList.isEmpty());
        // Position 2 holds the earlier-added of the album's two photos, which is the one returned.
        tap(picker, 2);
        picker.findViewById(R.id.next).performClick();
        ArrayList<MediaModel> result = picked(picker);
        assertEquals(1, result.size());
        assertEquals(older, result.get(0).imageInfo.imgPath);
    }

    /**
     * Joins the row's album name and photo count with a single space.
     */
    private static String row(View row) {
        return ((TextView) row.findViewById(R.id.album_item_text_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.album_item_text_count)).getText();
    }
}
