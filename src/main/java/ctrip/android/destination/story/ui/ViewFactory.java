/*
 * Builds label-style views in code for use inside a FlowLayout: plain and clickable labels sharing
 * one gray 14dp text style, background and padding, checkable rows inflated from a layout, a
 * borderless single-line input, and wrap-content layout params with margins. The dip sizes are
 * converted to pixels once, when the class loads.
 */
package ctrip.android.destination.story.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ctrip.android.destination.view.common.flow.FlowLayout;
import ctrip.business.util.DeviceInfoUtil;

public class ViewFactory {
    /**
     * Converted once at class load, so these pixel values follow the display metrics at that time.
     */
    public static final int tagSpacing = DeviceInfoUtil.getPixelFromDip(5);
    public static final int verticalPadding = DeviceInfoUtil.getPixelFromDip(4);
    public static final int horizontalPadding = DeviceInfoUtil.getPixelFromDip(10);
    public static final int minWidth = DeviceInfoUtil.getPixelFromDip(60);

    public static TextView createTextView(String text, Context context) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.parseColor("#666666"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        textView.setBackgroundResource(1140981814);
        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        return textView;
    }

    /**
     * setCompoundDrawablesRelativeWithIntrinsicBounds needs API 17; the drawable goes in the end
     * slot, so it follows the text and moves to the left side in right-to-left layouts.
     */
    @TargetApi(17)
    public static TextView createClickableTextView(String text, Context context, View.OnClickListener listener) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.parseColor("#666666"));
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, context.getResources().getDrawable(1140981784), null);

        // This padding is raw pixels, unlike the dip-based padding constants.
        textView.setCompoundDrawablePadding(20);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        textView.setBackgroundResource(1140981814);
        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        textView.setClickable(true);
        textView.setOnClickListener(listener);
        return textView;
    }

    public static View createItemView(String text, boolean checked, Context context) {
        // Inflated with a null root, so the layout params from the XML root are dropped until the
        // caller adds the view to a parent.
        View view = LayoutInflater.from(context).inflate(1141047310, null);
        TextView textView = (TextView) view.findViewById(1091043390);
        textView.setText(text);
        View tick = view.findViewById(1091043389);
        // The checked flag picks one of two backgrounds for the tick view.
        tick.setBackgroundResource(checked ? 1140981801 : 1140981802);
        return view;
    }

    public static EditText createEditText(Context context) {
        EditText editText = new EditText(context);
        editText.setMinimumWidth(minWidth);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Left padding is zero, unlike the labels; top, bottom and right match them.
        editText.setPadding(0, verticalPadding, horizontalPadding, verticalPadding);
        // A null background removes the default input underline and its padding.
        editText.setBackground(null);
        editText.setTextColor(Color.parseColor("#999999"));
        editText.setSingleLine();
        return editText;

    }

    public static FlowLayout.LayoutParams createLayoutParams() {
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        // Margins are 10 raw pixels, not converted from dip.
        layoutParams.setMargins(10, 10, 10, 10);
        return layoutParams;
    }

    public static View inflateView(Context context, ViewGroup parent) {
        // attachToRoot is false: parent supplies only the layout params, and the caller must add
        // the view itself.
        return LayoutInflater.from(context).inflate(1141047306, parent, false);
    }
}
