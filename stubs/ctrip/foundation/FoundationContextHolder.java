// Stands in for the host's holder of the application context.
package ctrip.foundation;

import android.app.Application;
import android.content.Context;

import ctrip.base.component.CtripBaseApplication;

public class FoundationContextHolder {
    public static Application getApplication() {
        return CtripBaseApplication.getInstance();
    }

    public static Context getContext() {
        return CtripBaseApplication.getInstance();
    }
}
