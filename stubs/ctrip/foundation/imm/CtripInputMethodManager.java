// Stands in for the host's soft-keyboard helper: shows and hides the input method through the system's
// InputMethodManager.
package ctrip.foundation.imm;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CtripInputMethodManager {
    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        hide(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void hideSoftInput(EditText editText) {
        hide(editText.getContext(), editText);
    }

    public static void hideSoftInput(Context context, EditText editText) {
        hide(context, editText);
    }

    public static void showSoftInput(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    private static void hide(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
