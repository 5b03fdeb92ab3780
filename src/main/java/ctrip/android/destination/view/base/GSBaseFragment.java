package ctrip.android.destination.view.base;

import androidx.fragment.app.Fragment;

/**
 * Base of the story fragments: an AndroidX Fragment, hosted by GSGenericFragmentActivity or added
 * to a screen's container.
 */
public class GSBaseFragment extends Fragment {
}
