/*
 * Binds the title editor row of the story editor: an edit text with a hint overlay, a tags row, a
 * location row and, in one setup, a checkbox whose start state comes from an AB test and saved
 * preferences. The constructor wires the views and listeners once, and bind later supplies the
 * listener and model that those handlers read, so events fired before bind reach no listener. Each
 * text edit goes both to the adapter's shared watcher and to a local watcher that toggles the
 * hint.
 */
package ctrip.android.destination.story.write.holders;

import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import ctrip.android.destination.sender.destination.help.PreferencesHelper;
import ctrip.android.destination.story.tags.TagChooseActivity;
import ctrip.android.destination.story.write.adapter.StoryAdapter;
import ctrip.android.destination.story.write.adapter.StoryEditListener;
import ctrip.android.destination.story.write.models.StoryEditModel;
import ctrip.android.service.abtest.CtripABTestingManager;
import ctrip.base.component.CtripBaseApplication;

import java.util.Iterator;

public class PoemHolder extends RecyclerView.ViewHolder {

    public EditText editText;
    public View hintView;
    public View rootView;
    /**
     * Null until bind; the tags row click passes it to the listener as it stands, so a click
     * before bind sends null.
     */
    public StoryEditModel editModel;
    public View tagsRow;
    public View locationRow;

    public StoryEditListener adapterListener;
    public StoryAdapter.EditTextWatcher textWatcher;

    /**
     * The checkbox is looked up only when this is false; otherwise poemCheckBox stays null,
     * isPoemChecked returns false and setPoemChecked does nothing.
     */
    private boolean poemEnabled = true;
    private CheckBox poemCheckBox;

    public PoemHolder(View itemView, StoryAdapter.EditTextWatcher wather, boolean enablePoem) {
        super(itemView);
        initViews(itemView, wather);
        poemEnabled = enablePoem;
        if (!poemEnabled) {
            poemCheckBox = (CheckBox) itemView.findViewById(1141440599);
            boolean checked = isPoemEnabledByAb();
            setPoemChecked(checked);
        }
    }

    private void initViews(View itemView, StoryAdapter.EditTextWatcher wather) {
        rootView = itemView;
        editText = (EditText) itemView.findViewById(1141440592);
        hintView = itemView.findViewById(1141440593);
        locationRow = itemView.findViewById(1141440594);
        tagsRow = itemView.findViewById(1141440596);
        textWatcher = wather;
        // The adapter's watcher is added before the hint watcher, so it runs first on each change.
        editText.addTextChangedListener(wather);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Covers null as well as zero length, so clearing the text or binding a model with
                // no text shows the hint again.
                if (TextUtils.isEmpty(s)) {
                    hintView.setVisibility(View.VISIBLE);
                } else {
                    hintView.setVisibility(View.GONE);
                }
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus is reported. The null check covers focus that arrives before
                // bind.
                if (hasFocus) {
                    if (adapterListener != null) {
                        adapterListener.onTitleClick();
                    }
                }
            }
        });
        locationRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (adapterListener != null) {
                    adapterListener.onLocationClick();
                }
            }
        });
        tagsRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (adapterListener != null) {
                    adapterListener.onTagsClick(editModel);
                }
            }
        });
    }

    public void bind(StoryEditListener listener, StoryEditModel model) {
        this.adapterListener = listener;
        this.editModel = model;
        // setText runs both text watchers, so binding also refreshes the hint and passes the
        // model's text to the adapter's watcher.
        setContentText(model.getText());
        refreshTagsAndLocation(model);
    }

    public void setContentText(String text) {
        editText.setText(text);
    }

    public void refreshTagsAndLocation(StoryEditModel model) {
        String tags = "";
        // getTags must not return null. With no tags the row shows a placeholder; otherwise each
        // name is followed by a space and trim drops the last one, so tags A and B give "A B " and
        // then "A B".
        if (model.getTags().size() == 0) {
            tags = "添加标签";
        } else {
            Iterator iterator = model.getTags().iterator();
            while (iterator.hasNext()) {
                tags = tags + ((TagChooseActivity.TagInfo) iterator.next()).name + " ";
            }
        }
        tags = tags.trim();
        TextView tagTv = (TextView) tagsRow.findViewById(1141440597);
        tagTv.setText(tags);

        TextView locationTV = (TextView) locationRow.findViewById(1141440595);
        // A null location shows the placeholder; otherwise the location's name is shown as it is.
        String location = model.getLocationInfo() == null ? "添加地点" : model.getLocationInfo().name;
        locationTV.setText(location);
    }

    public boolean isPoemChecked() {
        if (poemCheckBox != null) {
            return poemCheckBox.isChecked();
        }
        return false;
    }

    public void setPoemChecked(boolean checked) {
        if (poemCheckBox != null) {
            poemCheckBox.setChecked(checked);
        }
    }

    // Uses the AB test result while the "is used" preference is set, otherwise the last saved choice.
    public static boolean isPoemEnabledByAb() {
        boolean isPoemEnabled = true;
        CtripABTestingManager.CtripABTestResultModel model = CtripABTestingManager.getInstance()
                .getABTestResultModelByExpCode("170526_rab_poems", null);
        // The is-used flag defaults to true, so before anything is saved the AB result decides.
        boolean isUsed = PreferencesHelper.getInstance(CtripBaseApplication.getInstance().getApplicationContext())
                .getBoolean("ab_auto_poetry_is_used", true);
        if (isUsed) {
            // A missing result counts the same as any version other than "B", which turns the
            // feature off.
            if (model != null && model.expVersion.equals("B")) {
                isPoemEnabled = true;
            } else {
                isPoemEnabled = false;
            }
        } else {
            // With no saved last choice this is false.
            isPoemEnabled = PreferencesHelper.getInstance(CtripBaseApplication.getInstance().getApplicationContext())
                    .getBoolean("ab_auto_poetry_last_", false);
        }
        return isPoemEnabled;
    }
}
