package ctrip.android.destination.story.travelshot.widget;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import ctrip.android.basebusiness.utils.CommonUtil;

/**
 * Caps a text field at maxLength characters. Input that would go past the cap is cut to what
 * still fits and the toast text is shown.
 */
public class MaxLengthInputFilter implements InputFilter {

    private final int maxLength;
    private final String toast;

    public MaxLengthInputFilter(int maxLength, String toast) {
        this.maxLength = maxLength;
        this.toast = toast;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int keep = maxLength - (dest.length() - (dend - dstart));
        if (keep >= end - start) {
            return null;
        }
        if (!TextUtils.isEmpty(toast)) {
            CommonUtil.showToast(toast);
        }
        if (keep <= 0) {
            return "";
        }
        keep += start;
        if (Character.isHighSurrogate(source.charAt(keep - 1))) {
            --keep;
            if (keep == start) {
                return "";
            }
        }
        return source.subSequence(start, keep);
    }
}
