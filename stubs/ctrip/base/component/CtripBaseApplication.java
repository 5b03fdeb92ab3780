// Stands in for the host's Application: keeps the instance and adds the host's resource APK (target/host-app.ap_)
// to the AssetManager, so that the host's colours (package 0x7f) that the module reads resolve.
package ctrip.base.component;

import android.app.Application;
import android.content.res.AssetManager;

import java.io.File;

public class CtripBaseApplication extends Application {
    private static CtripBaseApplication instance;

    public static CtripBaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        File hostApk = new File("target/host-app.ap_");
        if (hostApk.exists()) {
            try {
                AssetManager.class.getMethod("addAssetPath", String.class).invoke(getAssets(), hostApk.getAbsolutePath());
            } catch (Exception ignored) {
            }
        }
    }
}
