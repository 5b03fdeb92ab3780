// Stands in for the host's runtime permissions: checks them against the system, requests them through
// ActivityCompat, and hands the system's answer to the listener.
package ctrip.android.basebusiness.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionsDispatcher {
    /** permissions the user has been asked for in this run */
    private static final Set<String> asked = new HashSet<>();
    /** the fragment that last checked permissions: a request from its activity with its code goes through it */
    private static Fragment checkingFragment;
    private static int fragmentRequestCode;

    public static void checkPermissions(Activity activity, int requestCode, PermissionListener listener, String... permissions) {
        check(activity, requestCode, listener, permissions);
    }

    public static void checkPermissionsByFragment(Fragment fragment, int requestCode, PermissionListener listener, String... permissions) {
        checkingFragment = fragment;
        fragmentRequestCode = requestCode;
        check(fragment.requireActivity(), requestCode, listener, permissions);
    }

    private static void check(Activity activity, int requestCode, PermissionListener listener, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            int[] results = new int[permissions.length];
            listener.onPermissionsGranted(requestCode, results, permissions);
            return;
        }
        boolean canAsk = false;
        for (String permission : missing) {
            if (!asked.contains(permission) || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                canAsk = true;
            }
        }
        listener.onShowRequestPermissionRationale(requestCode, canAsk, missing.toArray(new String[0]));
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        for (String permission : permissions) {
            asked.add(permission);
        }
        if (checkingFragment != null && checkingFragment.getActivity() == activity && fragmentRequestCode == requestCode) {
            // the fragment's own onRequestPermissionsResult gets the answer
            checkingFragment.requestPermissions(permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, PermissionListener listener) {
        if (permissions == null || grantResults == null || permissions.length == 0 || grantResults.length != permissions.length) {
            listener.onPermissionsError(requestCode, grantResults, "the request was interrupted", permissions);
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        if (!granted.isEmpty()) {
            listener.onPermissionsGranted(requestCode, grantResults, granted.toArray(new String[0]));
        }
        if (!denied.isEmpty()) {
            listener.onPermissionsDenied(requestCode, grantResults, denied.toArray(new String[0]));
        }
    }
}
