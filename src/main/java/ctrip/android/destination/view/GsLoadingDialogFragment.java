/*
 * Shows a task's progress in a dialog whose values can be set before or after its view exists.
 * setName and updateProgress always store the value in a field and push it to the views only while
 * they are bound. onViewCreated binds the views and shows the stored values, and onDestroyView
 * clears them so later updates wait in the fields. The close button only calls the callback set
 * through setOnClickListener and does not dismiss the dialog.
 */
package ctrip.android.destination.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ctrip.android.destination.story.R;
import ctrip.android.destination.view.widget.GsLoadingDialogCloseCallback;

/**
 * A progress dialog of a long task (publishing, compressing): its name, a bar from 0 to 100 and a
 * close button that tells the callback; the callback decides whether the task stops.
 */
public class GsLoadingDialogFragment extends DialogFragment {

    /**
     * These start at "" and 0, so a dialog shown before any update displays an empty name and
     * "0%".
     */
    private String name = "";
    private int progress;
    private GsLoadingDialogCloseCallback closeCallback;

    /**
     * These are non-null only between onViewCreated and onDestroyView, and every write to them
     * checks first.
     */
    private TextView nameView;
    private ProgressBar progressBar;
    private TextView percentView;

    public void setName(String name) {
        this.name = name;
        if (nameView != null) {
            nameView.setText(name);
        }
    }

    public void setOnClickListener(GsLoadingDialogCloseCallback callback) {
        this.closeCallback = callback;
    }

    /**
     * @param progress percent done, 0 to 100
     */
    public void updateProgress(int progress) {
        // There is no clamping, so the percent text shows the value as given; for example, 120
        // prints "120%".
        this.progress = progress;
        if (progressBar != null) {
            showProgress();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(R.layout.gs_loading_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameView = view.findViewById(R.id.gs_loading_dialog_name);
        progressBar = view.findViewById(R.id.gs_loading_dialog_progress);
        percentView = view.findViewById(R.id.gs_loading_dialog_percent);
        TextView closeView = view.findViewById(R.id.gs_loading_dialog_close);
        // The close sign is set in code, so any text the layout gives this view is replaced.
        closeView.setText("×");
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeCallback != null) {
                    closeCallback.onDialogCloseClick();
                }
            }
        });
        nameView.setText(name);
        showProgress();
    }

    @Override
    public void onDestroyView() {
        // The fragment can outlive its view, so the view references are dropped here. After that,
        // updateProgress only updates the field.
        super.onDestroyView();
        nameView = null;
        progressBar = null;
        percentView = null;
    }

    /**
     * Callers must ensure the views are bound. For example, a progress of 42 sets the bar to 42
     * and the text to "42%".
     */
    private void showProgress() {
        progressBar.setProgress(progress);
        percentView.setText(progress + "%");
    }
}
