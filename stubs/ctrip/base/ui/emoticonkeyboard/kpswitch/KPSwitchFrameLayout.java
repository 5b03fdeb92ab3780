// Stands in for the host's keyboard/panel switch: a plain panel that is shown in place of the soft keyboard of its
// text field, and hidden when the keyboard comes back.
package ctrip.base.ui.emoticonkeyboard.kpswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

import ctrip.foundation.imm.CtripInputMethodManager;

public class KPSwitchFrameLayout extends FrameLayout {
    private EditText editText;

    public KPSwitchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindEditText(EditText editText) {
        this.editText = editText;
    }

    public void showPanel() {
        if (editText != null) {
            CtripInputMethodManager.hideSoftInput(editText);
        }
        setVisibility(VISIBLE);
    }

    public void hidePanel() {
        setVisibility(GONE);
    }

    public void showKeyboard(EditText editText) {
        hidePanel();
        CtripInputMethodManager.showSoftInput(editText);
    }
}
