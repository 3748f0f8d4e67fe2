/*
 * Receives DialogHelper results: a confirmation choice or the text entered in the prompt.
 */
package app.dialog;

public interface DialogListener {
	public void onConfirm();
	public void onInput(String val);
	public void onCancel();
}
