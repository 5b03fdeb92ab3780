package ctrip.android.destination.story.travelshot.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text of the travel shot screens: now in a pattern, and a date text back to epoch millis.
 */
public final class DateFormatUtil {

    private DateFormatUtil() {
    }

    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * Epoch millis of the date text read with the pattern; 0 when the text is empty or does not
     * match.
     */
    public static long toDate(String date, String pattern) {
        if (TextUtils.isEmpty(date)) {
            return 0L;
        }
        try {
            Date parsed = new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
            return parsed == null ? 0L : parsed.getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }
}
