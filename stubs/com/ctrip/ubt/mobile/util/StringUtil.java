// Stands in for the host trace library's string helpers: the same as the host's ctrip.foundation.util.StringUtil.
package com.ctrip.ubt.mobile.util;

public class StringUtil extends ctrip.foundation.util.StringUtil {
}
