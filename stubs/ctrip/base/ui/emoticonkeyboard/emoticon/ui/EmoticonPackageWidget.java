// Stands in for the host's emoticon panel: a plain, empty panel bound to the text field it would type into; key
// listeners added to it hear that field's keys.
package ctrip.base.ui.emoticonkeyboard.emoticon.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardTraceManager;

public class EmoticonPackageWidget extends FrameLayout {
    private final List<View.OnKeyListener> keyListeners = new ArrayList<>();
    private EmoticonKeyboardTraceManager traceManager;

    public EmoticonPackageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindEditText(EditText editText) {
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                for (View.OnKeyListener listener : keyListeners) {
                    if (listener.onKey(v, keyCode, event)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void addBindEditTextOnKeyListener(View.OnKeyListener listener) {
        keyListeners.add(listener);
    }

    public void setTraceManager(EmoticonKeyboardTraceManager traceManager) {
        this.traceManager = traceManager;
    }
}
