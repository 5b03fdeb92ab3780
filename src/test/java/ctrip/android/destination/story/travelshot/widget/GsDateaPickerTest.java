/*
 * Checks the shoot-date picker through the publish screen that shows the date. The test launches
 * that screen with one photo, opens the picker by clicking the date, turns its DatePicker to a day
 * and confirms, then reads the date text the screen shows. A past day must appear as yyyy-MM-dd,
 * while a day after today must not put its own date in the text.
 */
package ctrip.android.destination.story.travelshot.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.destination.repository.remote.models.http.travelshoot.GsImageInfo;
import ctrip.android.destination.story.R;
import ctrip.android.destination.story.travelshot.publish.ui.GsTravelShotPublishActivity;
import ctrip.android.destination.story.write.GsTravelShotPhotoActivityTest;
import ctrip.android.httpv2.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class GsDateaPickerTest {
    /** The shooting date on the publish screen (its click opens the picker). */
    private static final int DATE_VIEW = 1141506165;

    @Before
    public void setUp() {
        // A user for the screen and a fresh server; the property is cleared again after each test.
        System.setProperty("login.user", "storyuser");
        AppServer.reset();
    }

    @After
    public void tearDown() {
        System.clearProperty("login.user");
    }

    /** Opens the picker from the publish screen's date, sets its wheel to the day and confirms. */
    private static void pick(GsTravelShotPublishActivity publish, Calendar day) {
        // Runs main-looper work due within a second before the date is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        publish.findViewById(DATE_VIEW).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The picker is a framework android.app fragment, so it is found through
        // getFragmentManager, not the support manager.
        View picker = ((GsDateaPicker) publish.getFragmentManager().findFragmentByTag("travelshotdatedialog")).getView();
        // The wheel is the first child of this container.
        DatePicker wheel = (DatePicker) ((ViewGroup) picker.findViewById(R.id.gs_time_date_picker)).getChildAt(0);
        // Calendar months are zero-based like DatePicker's, so MAY (4) goes in as is and shows as
        // 05.
        wheel.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.gs_date_picker_confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePickedDayReachesThePublishScreenAndNoFutureDayDoes() throws Exception {
        CtripBaseActivity host = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        // Uses the photo helper of the photo activity test, filled with gray.
        String photo = "file://" + GsTravelShotPhotoActivityTest.photo("day.jpg", Color.GRAY);
        GsImageInfo image = new GsImageInfo();
        image.setScaleUrl(photo);
        image.setOriginalUrl(photo);
        ArrayList<GsImageInfo> images = new ArrayList<>();
        images.add(image);
        GsTravelShotPublishActivity.launchWithImages(host, images, "", "");
        GsTravelShotPublishActivity publish = Robolectric.buildActivity(GsTravelShotPublishActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TextView date = publish.findViewById(DATE_VIEW);

        Calendar may15 = Calendar.getInstance();
        // Only year, month and day are set; the time of day stays the current one, which the date
        // text does not show.
        may15.set(2023, Calendar.MAY, 15);
        pick(publish, may15);
        assertEquals("2023-05-15", date.getText().toString());

        Calendar tomorrow = Calendar.getInstance();
        // Built from now, so the day is in the future whenever the test runs.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pick(publish, tomorrow);
        // Only rules out tomorrow's text, formatted with the same pattern as the first check; what
        // the screen shows instead is not asserted.
        assertNotEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tomorrow.getTime()), date.getText().toString());
    }
}
