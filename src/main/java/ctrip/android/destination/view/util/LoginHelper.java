package ctrip.android.destination.view.util;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import ctrip.android.destination.view.support.ActivityStarter;
import ctrip.business.login.LoginActivity;

/**
 * Opens the host's login screen and tells the callback how it ended (RESULT_OK once someone is
 * logged in).
 */
public class LoginHelper {

    private static final int REQUEST_CODE_LOGIN = 0x4c47;

    public static void startLogin(FragmentActivity activity, ActivityStarter.OnActivityResultCallback callback) {
        Intent intent = new Intent(activity, LoginActivity.class);
        ActivityStarter.startActivityForResult(activity, intent, REQUEST_CODE_LOGIN, callback);
    }
}
