// Stands in for the host's date/time wheel: a plain date view (the system DatePicker) with a latest date.
package ctrip.business.crn.views.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import java.util.Calendar;

public class DateTimePicker extends FrameLayout {
    public enum Type {
        DATE
    }

    private final DatePicker datePicker;
    private Type type = Type.DATE;

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        datePicker = new DatePicker(context);
        datePicker.setVisibility(GONE);
        addView(datePicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public DateTimePicker setType(Type type) {
        this.type = type;
        return this;
    }

    public DateTimePicker setMaxDate(long maxDate) {
        datePicker.setMaxDate(maxDate);
        return this;
    }

    public DateTimePicker setCurrentDate(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return this;
    }

    public void show() {
        datePicker.setVisibility(VISIBLE);
    }

    /** the chosen day, at midnight */
    public long getSelectDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTimeInMillis();
    }
}
