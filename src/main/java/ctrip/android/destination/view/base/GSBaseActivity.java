package ctrip.android.destination.view.base;

import ctrip.android.basebusiness.activity.CtripBaseActivity;

/**
 * Base of the story screens: an AndroidX FragmentActivity (through the host's CtripBaseActivity),
 * which also carries the page code field PageCode that the screens set in onCreate.
 */
public class GSBaseActivity extends CtripBaseActivity {
}
