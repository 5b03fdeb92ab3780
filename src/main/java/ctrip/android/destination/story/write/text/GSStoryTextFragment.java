/*
 * Full-screen text editor for one story paragraph, added over a container by go and removed by
 * dismissSelf. The starting text arrives through newInstance. A TextWatcher shows the save button
 * only while there is text, and MaxLengthFilter caps the input and posts a delayed toast through a
 * static Handler. Saving passes the text to TextListener.onSave and dismisses after a short delay.
 * Going back offers a save dialog only when the non-empty text differs from the starting content.
 */
package ctrip.android.destination.story.write.text;
import ctrip.android.destination.story.R;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.android.destination.story.write.graphics.TwoButtonDialogFactory;
import ctrip.android.destination.view.base.GSBaseFragment;

/**
 * 游记录入文字
 */
public class GSStoryTextFragment extends GSBaseFragment implements View.OnClickListener {

    private View rootView;
    private EditText editText;
    private TextView saveButton;
    private String initialContent;
    private TextListener listener;
    /**
     * Static so that the static limitHandler can show its toast without a fragment reference; it
     * is assigned the application context in onCreateView.
     */
    public static Context mContext;
    /**
     * Re-evaluates save button visibility after every edit, including the setText in
     * onViewCreated, because the watcher is attached in initViews first.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            int length = editText.getText().length();
            updateSaveButton(length);
        }
    };

    /**
     * Static handler, so the toast uses mContext, which onCreateView sets to the application
     * context (a static field must not keep the activity alive).
     */
    private static Handler limitHandler = new Handler() {
        // Any message other than what == 1 is ignored.
        public void handleMessage(Message msg) {
            if (msg.what == 1)
                Toast.makeText(mContext, "单篇正文限制4000字以内", Toast.LENGTH_SHORT).show();
        }

        ;
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation comes first because initViews looks up views in rootView, and mContext is set
        // before any filter message can fire.
        rootView = inflater.inflate(R.layout.gs_story_fragment_text, container, false);
        mContext = getActivity().getApplicationContext();
        initViews();
        bindClickListeners();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // 软键盘的切换
        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);

        // Focus comes first, then the text with the cursor placed at its end. The length filter is
        // installed after setText, so the starting content is loaded without passing through it.
        editText.requestFocus();
        editText.setText(initialContent);
        editText.setSelection(editText.length());
        editText.setFilters(new InputFilter[]{new MaxLengthFilter(4000)});
        // Sets the button state for the loaded text directly, without relying on the watcher.
        updateSaveButton(editText.length());
    }

    private void initViews() {
        editText = (EditText) rootView.findViewById(R.id.edt_txt);
        editText.addTextChangedListener(textWatcher);
        saveButton = (TextView) rootView.findViewById(R.id.btnRight);
    }

    private void bindClickListeners() {
        rootView.findViewById(R.id.icon_back).setOnClickListener(this);
    }

    /**
     * Null and empty count as the same, so null starting content with an empty box is unchanged.
     * Any other difference counts as unsaved; for example, starting text "abc" with an empty box
     * returns true.
     */
    private boolean hasUnsavedChanges() {
        String editString = editText.getText().toString();
        if (TextUtils.isEmpty(editString) && TextUtils.isEmpty(initialContent)) {
            return false;
        }
        return !editString.equals(initialContent);
    }

    /**
     * The toast shows before the listener runs. Removal is posted 200 ms later on the root view's
     * queue, after the keyboard has been asked to hide.
     */
    private void saveText() {
        Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        if (listener != null) listener.onSave(editText.getText().toString());
        rootView.postDelayed(new Runnable() {
            public void run() {
                dismissSelf();
            }
        }, 200);
    }

    /**
     * Hides the keyboard first. The dialog needs both unsaved changes and a non-empty box, so
     * clearing all the text leaves without a prompt. Confirm runs saveText and prints any
     * exception; cancel dismisses without saving.
     */
    public void goBack() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        if (hasUnsavedChanges() && editText.length() > 0) {
            TwoButtonDialogFactory.createDialog(getActivity(), "即将离开页面，是否要保存？", "保存", "直接退出", true, new TwoButtonDialogFactory.DialogButtonListener() {
                @Override
                public void onConfirm() {
                    try {
                        saveText();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    dismissSelf();
                }
            }).show();
        } else {
            dismissSelf();
        }
    }

    /**
     * Length 0 hides the button, so an empty paragraph cannot be saved with it. Every non-empty
     * update binds the click listener again, and the button gets a listener only here.
     */
    private void updateSaveButton(int length) {
        if (length <= 0) {
            saveButton.setVisibility(View.GONE);
            return;
        }
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);
    }

    public void dismissSelf() {
        // Uses the hosting activity's support fragment manager, so the fragment must still be
        // attached when this is called.
        removeFragment(getActivity().getSupportFragmentManager(), this);
    }

    /**
     * Plays the slide-out animation, commits even after state has been saved, and runs the
     * transaction at once. A null manager does nothing, and any exception is swallowed.
     */
    public static void removeFragment(FragmentManager fragmentManager, Fragment fragment) {
        if (fragmentManager != null) {
            try {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.gs_story_activity_hold, R.anim.gs_story_slide_out_right);
                transaction.remove(fragment);
                transaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
            }
        }
    }

    /**
     * maxLength is stored as max - 1, so with 4000 passed in, the text can reach 3999 characters:
     * at 3998, one typed character fits, and at 3999 the next one is rejected.
     */
    class MaxLengthFilter implements InputFilter {
        private int maxLength;

        public MaxLengthFilter(int max) {
            maxLength = max - 1;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // rDValue is the room left once the replaced range dest[dstart, dend) is taken out.
            // For example, with 3995 characters and a 10-character paste inserted without
            // replacing anything, rDValue is 3999 - 3995 = 4, which is less than 10, so a toast is
            // queued and the first 4 characters are kept.
            int rDValue = maxLength - (dest.length() - (dend - dstart));
            if (rDValue < end - start) {
                // Removing the pending message before posting collapses a burst of over-limit
                // edits into one toast, 500 ms after the last of them.
                limitHandler.removeMessages(1);
                limitHandler.sendEmptyMessageDelayed(1, 500);
            }
            // Returning "" drops the input entirely, returning null accepts the source unchanged,
            // and otherwise only the prefix that fits is kept.
            if (rDValue <= 0) return "";
            if (rDValue >= end - start) return null;
            int rStart = start;
            int rEnd = rStart + rDValue;
            return source.subSequence(rStart, rEnd);
        }
    }

    public void setListener(TextListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the content and listener in fields that onViewCreated, saving and going back read
     * later.
     */
    public static GSStoryTextFragment newInstance(String content, TextListener listener) {
        GSStoryTextFragment fragment = new GSStoryTextFragment();
        fragment.setInitialContent(content);
        fragment.setListener(listener);
        return fragment;
    }

    public void setInitialContent(String initialContent) {
        this.initialContent = initialContent;
    }

    /**
     * Back runs goBack and then calls onBack straight away, even while the save dialog is still
     * showing. The save button id leads to saveText.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icon_back:
                goBack();
                if (listener != null) {
                    listener.onBack();
                }
                break;
            case R.id.btnRight:
                saveText();
                break;
        }
    }

    /**
     * Callbacks to the host: onSave receives the whole edited text, and onBack is called on every
     * back-button click.
     */
    public interface TextListener {
        void onSave(String content);

        void onBack();
    }

    /**
     * Adds a new instance into the container id with the open transition and custom animations. It
     * commits allowing state loss and runs the transaction at once, so the fragment is added by
     * the time this returns.
     */
    public static void go(FragmentManager fragmentManager, int id, String content, TextListener listener) {
        GSStoryTextFragment fragment = GSStoryTextFragment.newInstance(content, listener);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.setCustomAnimations(R.anim.gs_story_activity_hold, R.anim.gs_story_slide_out_right);
        transaction.add(id, fragment);
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }
}
