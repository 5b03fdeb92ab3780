/*
 * Row holder for the agreement part of the post editor. It has a checkbox whose state is stored in
 * the bound StoryEditModel and passed on to the StoryEditListener, and two text views that open
 * web pages. The constructor wires both text views once, with this holder as their click listener.
 * bind must run for each model before the checkbox shows that model's state.
 */
package ctrip.android.destination.story.write.holders;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import ctrip.android.destination.story.write.adapter.StoryEditListener;
import ctrip.android.destination.story.write.models.StoryEditModel;
import ctrip.android.destination.view.h5.GSH5Util;

public class ExtraHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView agreementText;
    private TextView imageRuleText;
    private CheckBox agreeCheckBox;
    public View rootView;
    private StoryEditModel model;

    public ExtraHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        // These ids are matched again in onClick, so a changed id here must be changed there as
        // well.
        agreementText = (TextView) itemView.findViewById(1141440590);
        imageRuleText = (TextView) itemView.findViewById(1141440591);
        agreeCheckBox = (CheckBox) itemView.findViewById(1141440589);

        agreementText.setOnClickListener(this);
        imageRuleText.setOnClickListener(this);

    }

    public void bind(final StoryEditModel model, final StoryEditListener listener) {
        this.model = model;
        // The previous bind's listener is dropped first, so setting this model's state does not
        // write it into the previous model.
        agreeCheckBox.setOnCheckedChangeListener(null);
        agreeCheckBox.setChecked(this.model.isAgreed());
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state goes both into the model captured by this bind and into
                // setEditable as its argument; a null listener only skips the second step.
                model.setAgreed(isChecked);
                if (listener != null) {
                    listener.setEditable(isChecked);
                }
            }

        });
    }

    @Override
    public void onClick(View view) {
        // The view's context is cast to Activity, so the row must be inflated with an activity
        // context; clicks on any other view do nothing.
        if (view.getId() == 1141440590) {
            GSH5Util.goByUrl((Activity) view.getContext(), "http://m.travelapp.example/webapp/you/common/userAgreement.html", "");

        } else if (view.getId() == 1141440591) {
            GSH5Util.goByUrl((Activity) view.getContext(), "http://m.travelapp.example/webapp/you/common/imageRule.html?navBarStyle=white", "");
        }
    }
}
