/*
 * Puts a text field's keyboard into English or Korean mode by setting its input type and private
 * IME options. It sends a language-switch key when the field's earlier input type differs from the
 * target. The key is injected from a separate thread through Instrumentation.
 */
package app.input;

import android.app.Instrumentation;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;

public class ImeModeSwitcher {
	public ImeModeSwitcher() {}
	
	/**
	 * 키패드 입력 모드 전환 처리
	 *
	 * @param editText 입력 필드
	 * @param langCode 1:영문모드, 2:한국어모드
	 */
	public void setInputMode(EditText editText, int langCode ) {
	
		// The type and options are applied again after the key is queued. The key is skipped when
		// the earlier type already matched; for example, a field that is already TYPE_CLASS_TEXT
		// gets no key in Korean mode. Other langCode values leave the field untouched.
		if (langCode == 1) {
			//영문 전용 start==============================================
			int inputType = editText.getInputType();
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			String value = "defaultinputmode=english;symbol=true";
			editText.setPrivateImeOptions(value);
			if (inputType != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI)) {
				sendLanguageKey();
			}
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			editText.setPrivateImeOptions(value);
			//영문 전용 end==============================================                    	
		} else if (langCode == 2) {
			//한글 전용 start****************************************************** 
			int inputType = editText.getInputType();
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			String value = "defaultinputmode=korean;symbol=true";
			editText.setPrivateImeOptions(value);
			if (inputType != InputType.TYPE_CLASS_TEXT) {
				sendLanguageKey();
			}
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			editText.setPrivateImeOptions(value);
			//한글 전용 end****************************************************** 
		}
	}
	
	
	// 별도 스레드에서 언어 전환 키(204) 전송
	private void sendLanguageKey() {

		// Instrumentation's synchronous key methods refuse to run on the main thread, so the key
		// is sent from a new thread and the caller does not wait for it.
		final Thread keyThread = new Thread(
				new Runnable() {
				@Override
				public void run() {
					Instrumentation inst = new Instrumentation();
					inst.sendKeyDownUpSync(KeyEvent.KEYCODE_LANGUAGE_SWITCH);
				}
		});
		keyThread.start();
	}
}
