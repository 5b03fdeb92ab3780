// Stands in for the host's string helpers.
package ctrip.foundation.util;

public class StringUtil {
    public static boolean emptyOrNull(String value) {
        return value == null || value.length() == 0;
    }
}
