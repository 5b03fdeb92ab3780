package ctrip.android.destination.story.write.helper;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import ctrip.base.component.CtripBaseApplication;

public class KeyboardHelper {
	boolean suppressed = false;

	private KeyboardHelper() {

	}

	/**
	 * The instance is created eagerly, and the private constructor keeps it the only one.
	 */
	private static KeyboardHelper instance = new KeyboardHelper();

	public static KeyboardHelper getInstance() {
		return instance;
	}

	/**
	 * Does nothing while suppressed is true. Toggling means a second call reverses the first. The
	 * input method service is the application's, as this helper is given no activity.
	 */
	public void toggleKeyboard() {
		if (!suppressed) {
			InputMethodManager imm = (InputMethodManager) CtripBaseApplication.getInstance()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		}
	}
}
