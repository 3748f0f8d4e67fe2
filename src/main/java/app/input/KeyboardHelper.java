/*
 * Shows or hides the soft keyboard for a given text field through the system input method service,
 * using the Context passed at construction.
 */
package app.input;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardHelper {
	private Context context = null;

	public KeyboardHelper(Context context) {
		this.context = context;
	}

	/**
	 * 키보드 내리기
	 *
	 * @param input 입력 필드
	 */
	public void hide(EditText input) {
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The field's window token tells the input method which window's keyboard to close; flags
		// 0 asks for default behavior.
		inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}

	/**
	 * 키보드 올리기
	 *
	 * @param input 입력 필드
	 */
	public void show(EditText input) {
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(input, 0);
	}
}
