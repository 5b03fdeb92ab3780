// Stands in for the host's H5 addresses: where the hybrid packages are (the setting -Dh5.hybrid.base, else the app's
// assets); no package is there, so their pages load nothing.
package ctrip.android.view.h5.url;

public class H5URL {
    public static String getHybridModuleURL(String module) {
        String base = System.getProperty("h5.hybrid.base", "file:///android_asset/webapp/");
        return module == null ? base : base + module + "/";
    }
}
