package ctrip.android.destination.view.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and duration texts of the travel-shot screens. Shooting times come from the pictures' EXIF
 * data ("yyyy:MM:dd HH:mm:ss") and are shown as a day ("yyyy-MM-dd") and sent as a full time
 * ("yyyy-MM-dd HH:mm:ss").
 */
public class GSDateUtil {

    private static final String EXIF_TIME = "yyyy:MM:dd HH:mm:ss";
    private static final String DAY = "yyyy-MM-dd";
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * A duration in seconds as "mm:ss", or "h:mm:ss" from one hour on: 95 gives "01:35".
     */
    public static String convertSecondsToTime(long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long rest = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, rest);
    }

    /**
     * The day of an EXIF time, e.g. "2017:05:26 10:11:12" gives "2017-05-26"; null when the text
     * is no EXIF time.
     */
    public static String time2Day(String exifTime) {
        Date date = parseExif(exifTime);
        return date == null ? null : new SimpleDateFormat(DAY, Locale.US).format(date);
    }

    /**
     * An EXIF time in the form sent to the server, e.g. "2017:05:26 10:11:12" gives
     * "2017-05-26 10:11:12"; null when the text is no EXIF time.
     */
    public static String changeStringFormate(String exifTime) {
        Date date = parseExif(exifTime);
        return date == null ? null : new SimpleDateFormat(TIME, Locale.US).format(date);
    }

    /**
     * The day of a date, as "yyyy-MM-dd".
     */
    public static String getFormatDayStr(Date date) {
        return new SimpleDateFormat(DAY, Locale.US).format(date);
    }

    private static Date parseExif(String exifTime) {
        if (exifTime == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(EXIF_TIME, Locale.US);
        format.setLenient(false);
        try {
            return format.parse(exifTime.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
