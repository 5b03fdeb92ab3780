/*
 * Shows a bottom-anchored dialog that lets the user pick a day no later than today and hands the
 * day back as a formatted string. newInstance stores the starting time in the arguments.
 * onCreateView reads it, using the current time when it is missing or zero, and sets today as the
 * picker's upper bound. onAttach takes the listener from the host context. On confirm, the
 * selection is checked against the moment the view was built, then formatted and passed on; cancel
 * just dismisses.
 */
package ctrip.android.destination.story.travelshot.widget;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import ctrip.android.destination.story.R;
import ctrip.android.destination.story.travelshot.util.ViewUtil;
import ctrip.android.destination.view.util.GSDateUtil;
import ctrip.business.crn.views.picker.DateTimePicker;

import java.util.Date;

public class GsDateaPicker extends DialogFragment implements View.OnClickListener {

    private DateTimePicker dateTimePicker;
    private TextView confirmButton;
    private TextView cancelButton;
    private DateSelectListener dateSelectListener;
    private long currentTime;
    private Date nowDate;

    /**
     * Keeping the time in the argument bundle lets it survive fragment recreation;
     * setCancelable(false) means back presses and outside taps do not close the dialog, so only
     * the two buttons dismiss it.
     */
    public static GsDateaPicker newInstance(long time) {
        Bundle args = new Bundle();
        GsDateaPicker fragment = new GsDateaPicker();
        args.putLong("current_time", time);
        fragment.setCancelable(false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements DateSelectListener gets the result; otherwise confirm still
        // dismisses but reports nothing.
        if (context != null && context instanceof DateSelectListener) {
            dateSelectListener = (DateSelectListener) context;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs once the dialog exists, pinning its window to the bottom edge at full width with a
        // transparent window background.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowParams);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window features must be requested before the dialog gets its content, which is why this
        // comes first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.gs_date_picker_layout, container, false);
        dateTimePicker = v.findViewById(R.id.gs_time_date_picker);
        confirmButton = v.findViewById(R.id.gs_date_picker_confirm_button);
        cancelButton = v.findViewById(R.id.gs_date_picker_cancel_button);
        if (getArguments() != null) {
            currentTime = getArguments().getLong("current_time", 0L);
        }
        // A zero value, whether stored or from a missing argument, means now, so newInstance(0)
        // opens on today.
        currentTime = currentTime == 0 ? System.currentTimeMillis() : currentTime;
        // Captured once when the view is built; onClick compares the selection against it,
        // separately from the clock read passed to setMaxDate.
        nowDate = new Date(System.currentTimeMillis());
        dateTimePicker.setType(DateTimePicker.Type.DATE)//日期模式
                .setMaxDate(System.currentTimeMillis())//设置最大日期
                .setCurrentDate(currentTime)//设置默认时间线
                .show();

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        ViewUtil.setup(v);
        return v;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Showing after the host has saved its state throws IllegalStateException; it is
        // swallowed, so in that case the dialog simply does not appear.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.gs_date_picker_confirm_button) {
            Date date = new Date(dateTimePicker.getSelectDate());
            // A selection later than nowDate makes the click do nothing and leaves the dialog
            // open.
            if (date.compareTo(nowDate) > 0) { //日期超出现在时间
                return;
            }
            if (dateSelectListener != null) {
                dateSelectListener.onDateSelected(GSDateUtil.getFormatDayStr(date));
            }
            // Dismissing with state loss allowed avoids the same saved-state exception when
            // closing.
            dismissAllowingStateLoss();
        } else if (viewId == R.id.gs_date_picker_cancel_button) {
            dismissAllowingStateLoss();
        }
    }

    public interface DateSelectListener {
        void onDateSelected(String time);
    }
}
