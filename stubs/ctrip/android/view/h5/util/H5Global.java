// Stands in for the host's H5 globals: the callback the H5 list page calls when it shows again.
package ctrip.android.view.h5.util;

public class H5Global {
    public static String h5WebViewCallbackString;
}
