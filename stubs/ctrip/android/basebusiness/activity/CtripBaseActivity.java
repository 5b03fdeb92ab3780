// Stands in for the host's base screen: an AndroidX FragmentActivity that carries the page code of the trace and
// whether the screen may be closed by a side swipe (no swipe gesture here).
package ctrip.android.basebusiness.activity;

import androidx.fragment.app.FragmentActivity;

public class CtripBaseActivity extends FragmentActivity {
    public String PageCode = "";
    public boolean isSlideSwitch = true;
}
