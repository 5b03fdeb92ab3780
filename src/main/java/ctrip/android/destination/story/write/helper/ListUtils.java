/*
 * Null-safe list checks: isEmpty treats null and size zero alike, and isNull checks only for null.
 */
package ctrip.android.destination.story.write.helper;

import java.util.List;

public class ListUtils {

    public static boolean isEmpty(List list) {
        return list == null || list.size() == 0;
    }

    public static boolean isNull(List list) {
        return list == null;
    }
}
