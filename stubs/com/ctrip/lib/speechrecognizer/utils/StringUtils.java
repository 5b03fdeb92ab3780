// Stands in for the host speech library's string helpers: an empty check, as the host's StringUtil makes it.
package com.ctrip.lib.speechrecognizer.utils;

import ctrip.foundation.util.StringUtil;

public class StringUtils {
    public static boolean isEmpty(String value) {
        return StringUtil.emptyOrNull(value);
    }
}
