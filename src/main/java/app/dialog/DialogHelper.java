/*
 * Builds two AppCompat alert dialogs and routes the user's choice to a DialogListener. One is a
 * two-button confirmation, the other a one-line text prompt inflated from view_input_dialog. The
 * prompt reports its text through onInput, either from its OK button or from the keyboard's Done
 * action, and it raises the soft keyboard shortly after showing. Both methods create and show
 * views, so they belong on the UI thread. The listener may be null, in which case button presses
 * only close the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.mangotplayer.R;

import app.layout.ViewScaler;

public class DialogHelper {
	/**
	 * 확인창
	 * @param context
	 * @param activity
	 * @param title
	 * @param msg
	 * @param cancelText
	 * @param okText
	 * @param listener
	 */
	static public void showConfirmDialog(Context context, Activity activity, String title,final String msg, final String cancelText, final String okText, final DialogListener listener) {
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
		builder.setTitle(title);

		// msg must not be null. An empty string leaves the dialog with only a title and buttons.
		if (msg.length() > 0) {
			builder.setMessage(msg);
		}
		// The positive button is labelled with cancelText and calls onCancel, while the negative
		// button below is labelled okText and calls onConfirm. Where each appears follows the
		// platform's placement of positive and negative buttons.
		builder.setPositiveButton(cancelText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	if (listener != null) {
	            	listener.onCancel();
            	}
            }
        });		
		builder.setNegativeButton(okText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	if (listener != null) {
            		listener.onConfirm();
            	}
            }
        });
		// Creates and displays the dialog in one step, and either button closes it after its
		// listener call.
		builder.show();
	}
	
	/**
	 * 입력창
	 * @param context
	 * @param activity
	 * @param title
	 * @param okText
	 * @param cancelText
	 * @param text
	 * @param listener
	 * @param mode : 입력준비 모드 (0: 기본, 1: 대문자전용)
	 */
	static public void showInputDialog(Context context, Activity activity, String title, String okText, String cancelText, String text, final DialogListener listener, int mode) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(title);
 
        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.view_input_dialog,null,false);
        LinearLayout layoutGroup = (LinearLayout)dialogLayout.findViewById(R.id.layout_group);
        // The ViewScaler is only constructed on the layout group. The instance is not used
        // afterwards.
        ViewScaler scaler = new ViewScaler(layoutGroup,context,activity);
        
        final EditText input = (EditText)dialogLayout.findViewById(R.id.editText);
        input.setTextColor(Color.parseColor("#FFFFFF"));
        // text must not be null. A non-empty value puts the cursor at its end, so typing appends;
        // for "ABC" the selection is 3..3.
        if (text.length() > 0) {
        	input.setText(text);
        	input.setSelection(input.getText().length(), input.getText().length());
        }
        // mode 1 replaces the field's filters with AllCaps, so typed letters become uppercase. Any
        // other mode keeps the layout's own input rules.
        if (mode == 1) {
        	input.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        }
        
        builder.setView(dialogLayout);

        
        builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	String ret =  input.getText().toString();
            	if (listener != null) {
            		listener.onInput(ret);
            	}
            }
        });
        builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling closes the dialog without calling onInput.
                dialog.cancel();
            }
        });
        // The dialog reference is kept so the Done action, which bypasses the buttons, can close
        // it.
        final androidx.appcompat.app.AlertDialog alertDialog =  builder.show();
        
        //키보드 띄우기
        input.requestFocus();
        // Waits 100 ms after showing before asking for the soft keyboard for the focused field.
        input.postDelayed(new Runnable(){
            public void run(){
            	InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            	inputMethodManager.showSoftInput(input, 0);
            }
        }, 1 * 100);
        
        //키보드 내리기
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard is hidden for every editor action, but only IME_ACTION_DONE submits
				// the text. Other actions return false, so default handling continues.
				InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                if( actionId == EditorInfo.IME_ACTION_DONE){
                	String ret =  input.getText().toString();
                	if (listener != null) {
                		listener.onInput(ret);
                		// The dialog is dismissed only when a listener exists. With a null
                		// listener, Done hides the keyboard and the dialog stays open.
                		if (alertDialog != null) {
                			alertDialog.dismiss();
                		}
                	}
                	return true;
                }
				return false;
			}
		});
    }
}
