/*
 * A bottom-sheet DialogFragment with four actions. newInstance sets the listener as a plain field,
 * not in arguments, so a fragment the system recreates has no listener, and any tap on it only
 * closes the sheet. onCreateView wires the four rows to onClick, and onStart stretches the window
 * across the bottom with a transparent background. setHideEditView works whether it is called
 * before or after the view exists.
 */
package ctrip.android.destination.story.travelshot.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ctrip.android.destination.story.R;

/**
 * Bottom sheet shown when a publish page with content is left: keep the draft (first), discard it
 * (second), stay on the page (third) or edit the media (fourth). The edit entry can be hidden when
 * there is no media.
 */
public class GsTsPublishCancelDialogFragment extends DialogFragment implements View.OnClickListener {

    public interface PublishCancelListener {
        void onFirstAction();

        void onSecondAction();

        void onThirdAction();

        void onFourthAction();
    }

    private PublishCancelListener listener;
    /**
     * Remembered so that a hide requested before onCreateView is applied when the view is
     * inflated.
     */
    private boolean hideEditView;
    private View editView;

    public static GsTsPublishCancelDialogFragment newInstance(PublishCancelListener listener) {
        GsTsPublishCancelDialogFragment fragment = new GsTsPublishCancelDialogFragment();
        fragment.listener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the dialog's title bar so only the inflated sheet is drawn.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gs_ts_publish_cancel_dialog, container, false);
        view.findViewById(R.id.gs_ts_cancel_keep_draft).setOnClickListener(this);
        view.findViewById(R.id.gs_ts_cancel_discard).setOnClickListener(this);
        view.findViewById(R.id.gs_ts_cancel_stay).setOnClickListener(this);
        editView = view.findViewById(R.id.gs_ts_cancel_edit);
        editView.setOnClickListener(this);
        editView.setVisibility(hideEditView ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog and its window can both be null, so the window is only adjusted when both
        // exist.
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Set in onStart because the window exists only once the dialog has been created; the
            // default dialog width would not span the screen.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            dismissSelf();
            return;
        }
        int id = v.getId();
        // Keep and discard dismiss the sheet before calling the listener. Stay and edit leave it
        // open, so their listener must call dismissSelf if the sheet should close.
        if (id == R.id.gs_ts_cancel_keep_draft) {
            dismissSelf();
            listener.onFirstAction();
        } else if (id == R.id.gs_ts_cancel_discard) {
            dismissSelf();
            listener.onSecondAction();
        } else if (id == R.id.gs_ts_cancel_stay) {
            listener.onThirdAction();
        } else if (id == R.id.gs_ts_cancel_edit) {
            listener.onFourthAction();
        }
    }

    public void setHideEditView(boolean hide) {
        this.hideEditView = hide;
        if (editView != null) {
            editView.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    public void dismissSelf() {
        // isAdded skips fragments that were never shown or are already removed. Allowing state
        // loss lets the sheet close even after the activity has saved its state.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
