/*
 * Routes a screen's result to a callback chosen per request. startActivityForResult finds the
 * view-less ResultFragment under TAG on the activity, or adds it. The fragment stores the callback
 * under the request code and starts the screen itself, so the result returns to the fragment,
 * which looks the callback up by that code.
 */
package ctrip.android.destination.view.support;

import android.content.Intent;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Starts a screen for a result and hands the result to a callback instead of the caller's
 * onActivityResult. A fragment without a view, added to the caller, receives the result.
 */
public class ActivityStarter {

    private static final String TAG = "gs_activity_starter";

    public interface OnActivityResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static void startActivityForResult(FragmentActivity activity, Intent intent, int requestCode,
                                              OnActivityResultCallback callback) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        ResultFragment fragment = (ResultFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            // The commit runs now, so the fragment is attached before start() calls its
            // startActivityForResult, which throws for a detached fragment. Allowing state loss
            // lets this run even after the activity saved its state.
            fragmentManager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        fragment.start(intent, requestCode, callback);
    }

    public static class ResultFragment extends Fragment {

        private final SparseArray<OnActivityResultCallback> callbacks = new SparseArray<OnActivityResultCallback>();

        void start(Intent intent, int requestCode, OnActivityResultCallback callback) {
            // A second start with the same request code replaces the earlier callback, and only
            // the last one is told.
            callbacks.put(requestCode, callback);
            startActivityForResult(intent, requestCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            OnActivityResultCallback callback = callbacks.get(requestCode);
            // The entry is removed before the callback runs, so each callback fires at most once.
            // A code with no entry is dropped quietly.
            callbacks.remove(requestCode);
            if (callback != null) {
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
