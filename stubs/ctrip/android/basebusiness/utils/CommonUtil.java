// Stands in for the host's common utilities: toasts.
package ctrip.android.basebusiness.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import ctrip.base.component.CtripBaseApplication;

public class CommonUtil {
    public static void showToast(String message) {
        Toast.makeText(CtripBaseApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastOnUiThread(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showToast(message);
            }
        });
    }
}
