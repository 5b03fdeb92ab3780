// Stands in for the host's H5 bridge: the base of the objects a page calls through addJavascriptInterface.
package ctrip.android.view.h5.plugin;

public class H5Plugin {
    public H5Plugin() {
    }
}
