/*
 * Checks that the album query groups media-store photos by folder path, puts the camera album
 * first and leaves out rows whose file is gone. The test registers the same in-memory store the
 * picker tests use and fills it with the shared photo helper.
 */
package ctrip.android.destination.story.select.query;

import static ctrip.android.destination.story.select.MultiSelectImageActivityTest.photo;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import ctrip.android.destination.story.select.MultiSelectImageActivityTest;
import ctrip.android.destination.story.write.tmpModel.AlbumInfo;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreQueryTest {

    @Test
    public void albumsGroupByFolderWithTheCameraFirstAndSkipMissingFiles() throws Exception {
        // There is no @Before here, so the store is registered inside the test before any insert.
        Robolectric.setupContentProvider(MultiSelectImageActivityTest.MediaStoreProvider.class, "media");
        photo("Pictures/Trip", "t1.jpg");
        photo("DCIM/Camera", "c.jpg");
        photo("Download/Trip", "d.jpg");
        photo("Pictures/Trip", "t2.jpg");
        // The row stays in the store but its file is deleted, so the query has to check the file
        // on disk.
        new File(photo("Pictures/Trip", "gone.jpg")).delete();

        java.util.LinkedList<AlbumInfo> albums = MediaStoreQuery.queryAlbums(RuntimeEnvironment.getApplication());
        // Three albums: the camera one first with its single photo, then the two Trip folders,
        // kept apart by path even though they share a bucket name.
        assertEquals(3, albums.size());
        assertEquals("相册", albums.get(0).imgName);
        assertEquals(1, albums.get(0).images.size());
        Map<String, String> rest = new TreeMap<>();
        for (AlbumInfo album : albums.subList(1, 3)) {
            String names = "";
            for (int i = 0; i < album.images.size(); i++) {
                names += new File(album.images.get(i).imgPath).getName() + " ";
            }
            // Keys are paths relative to external storage and a TreeMap sorts them, so the check
            // does not depend on the order of the last two albums; t2 before t1 means newest first
            // within a folder.
            rest.put(album.imgFolderPath.replace(android.os.Environment.getExternalStorageDirectory().getPath(), ""),
                    album.imgName + ": " + names.trim());
        }
        assertEquals("{/Download/Trip=Trip: d.jpg, /Pictures/Trip=Trip: t2.jpg t1.jpg}", rest.toString());
    }
}
