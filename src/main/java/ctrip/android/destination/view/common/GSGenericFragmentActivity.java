package ctrip.android.destination.view.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ctrip.android.destination.view.base.GSBaseActivity;

/**
 * A screen that only hosts one Fragment. The Fragment class travels by name in the intent, its
 * arguments as a Bundle; it fills the whole content area.
 */
public class GSGenericFragmentActivity extends GSBaseActivity {

    private static final String KEY_FRAGMENT_CLASS = "fragment_class";
    private static final String KEY_FRAGMENT_ARGS = "fragment_args";

    public static void start(Activity activity, Class<?> fragmentClass, Bundle bundle) {
        Intent intent = new Intent(activity, GSGenericFragmentActivity.class);
        intent.putExtra(KEY_FRAGMENT_CLASS, fragmentClass.getName());
        intent.putExtra(KEY_FRAGMENT_ARGS, bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the FragmentManager has already restored the fragment.
        if (savedInstanceState != null) {
            return;
        }
        String className = getIntent().getStringExtra(KEY_FRAGMENT_CLASS);
        if (className == null) {
            finish();
            return;
        }
        Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), className);
        fragment.setArguments(getIntent().getBundleExtra(KEY_FRAGMENT_ARGS));
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, className)
                .commit();
    }
}
