/*
 * Shows a two-button confirmation dialog. newInstance puts the four texts into the fragment's
 * arguments and keeps the two click listeners in fields. onCreateView drops the window title and
 * inflates the layout, and onViewCreated reads the texts back and wires each button through
 * bindButton. Only newInstance sets the listeners, so a fragment created any other way has null
 * listeners and its buttons only close the dialog.
 */
package ctrip.android.destination.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ctrip.android.destination.story.R;

/**
 * A confirmation dialog: an optional title, a message and two buttons side by side. A tap on a
 * button runs that button's listener, then closes the dialog.
 */
public class GsCommonDialogFragment extends DialogFragment {

    /**
     * Bundle keys for the four texts. newInstance writes them and onViewCreated reads them back,
     * so both sides must use the same constants.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_LEFT = "left";
    private static final String KEY_RIGHT = "right";

    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;

    /**
     * Any text may be null. A null or empty title hides the title row, and either listener may be
     * null.
     */
    public static GsCommonDialogFragment newInstance(String title, String content, String leftText, String rightText,
                                                     View.OnClickListener leftListener, View.OnClickListener rightListener) {
        GsCommonDialogFragment fragment = new GsCommonDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_CONTENT, content);
        args.putString(KEY_LEFT, leftText);
        args.putString(KEY_RIGHT, rightText);
        fragment.setArguments(args);
        fragment.leftListener = leftListener;
        fragment.rightListener = rightListener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A window feature must be requested before the window's content is set, so this happens
        // before inflation; otherwise the dialog's own title bar would sit above the layout.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(R.layout.gs_common_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        TextView titleView = view.findViewById(R.id.gs_common_dialog_title);
        String title = args.getString(KEY_TITLE);
        // Example: a title of "" or null sets the title view to GONE, so the layout closes up and
        // no empty gap remains.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        ((TextView) view.findViewById(R.id.gs_common_dialog_content)).setText(args.getString(KEY_CONTENT));
        bindButton((TextView) view.findViewById(R.id.gs_common_dialog_left), args.getString(KEY_LEFT), leftListener);
        bindButton((TextView) view.findViewById(R.id.gs_common_dialog_right), args.getString(KEY_RIGHT), rightListener);
    }

    /**
     * The click handler runs the caller's listener first, if there is one, and dismisses the
     * dialog afterwards, so the listener still sees the dialog attached.
     */
    private void bindButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // The listener may already have removed the fragment, and isAdded skips the
                // dismiss in that case. dismissAllowingStateLoss avoids an exception when the tap
                // arrives after the activity has saved its state.
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        });
    }
}
