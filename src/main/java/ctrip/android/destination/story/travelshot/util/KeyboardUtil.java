/*
 * Closes the soft keyboard for a text field's window and then takes focus off the field; a null
 * field is ignored.
 */
package ctrip.android.destination.story.travelshot.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Hides the soft keyboard of a text field.
 */
public final class KeyboardUtil {

    private KeyboardUtil() {
    }

    public static void hideSoftInput(EditText editText) {
        if (editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        // Focus is cleared even when no InputMethodManager is found, so the field loses focus in
        // both cases.
        editText.clearFocus();
    }
}
