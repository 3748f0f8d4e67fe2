/*
 * Runs a Play licensing check for an Activity that must also implement LicenseListener.
 * startLicenseCheck wires a LicenseChecker to the inner callback, which reports allow results
 * through the listener on the handler's thread. Denials and application errors open a blocking
 * dialog that ends the process. startLicenseCheck must run before any callback or showErrorDialog,
 * since activity, listener, handler and licenseChecker are null until then.
 */
package app.license;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class LicenseGate {
	// Salt for the license cache obfuscator (placeholder values)
	private static final byte[] obfuscationKey = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	private Activity activity = null;
	protected LicenseListener listener = null;

	private Handler handler;
	private LicenseCheckerCallback callback;
	private LicenseChecker licenseChecker;


	/**
	 * The checker calls back into these methods, which read the outer activity and licenseChecker
	 * fields set in startLicenseCheck.
	 */
	private class LicenseCallback implements LicenseCheckerCallback {

		@Override
		public void allow(int reason) {
			if (activity.isFinishing()) {
				return;
			}
			postLicenseCheck();
		}

		@Override
		public void applicationError(int reason) {
			// Reason codes 1 through 6 each get their own fixed dialog message. Any other code
			// shows nothing.
			if (reason == 1) {
				showErrorDialog("패키지가 설치되어 있지 않습니다.");
			} else if (reason == 2) {
				showErrorDialog("현재 애플리케이션이 아닌 패키지 요청입니다.");
			} else if (reason == 3) {
				showErrorDialog("마켓에 등록되지 않은 애플리케이션입니다.");
			} else if (reason == 4) {
				showErrorDialog("애플리케이션의 사용권한을 확인 중입니다.");
			} else if (reason == 5) {
				showErrorDialog("공개키가 유효하지 않습니다.");
			} else if (reason == 6) {
				showErrorDialog("com.android.vending.CHECK_LICENSE 권한이 필요합니다.");
			}
		}

		@Override
		public void dontAllow(int reason) {
			// Same guard as in allow: no dialog is built over a finishing Activity.
			if (activity.isFinishing()) {
				return;
			}

			showErrorDialog("애플리케이션의 사용권한을 확인할 수 없습니다.");
		}
	}

	/**
	 * Posts to the handler so the listener runs on the thread that called startLicenseCheck. It
	 * then releases the checker.
	 */
	private void postLicenseCheck() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onCheckFailed(1);
				licenseChecker.onDestroy();
			}
		});
	}

	public void startLicenseCheck(Activity context, String key) {
		this.activity = context;
		// Throws ClassCastException if the Activity does not implement LicenseListener.
		this.listener = (LicenseListener) context;

		// The no-argument Handler binds to the current thread's Looper, so this method must be
		// called on a thread that has one, such as the main thread.
		handler = new Handler();

		String deviceId = Settings.Secure.getString(this.activity.getContentResolver(),
		Settings.Secure.ANDROID_ID);

		callback = new LicenseCallback();
		
		licenseChecker = new LicenseChecker(
				this.activity,
				new ServerManagedPolicy(this.activity,
						new AESObfuscator(obfuscationKey, this.activity.getPackageName(), deviceId)),
						"YOUR_LICENSE_PUBLIC_KEY");
		licenseChecker.checkAccess(callback);
	}

	/**
	 * The dialog cannot be cancelled. Any key event or the OK button finishes the activity and
	 * calls System.exit, so the app cannot continue past this dialog.
	 */
	public void showErrorDialog(String errorMsg) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setTitle("인증오류");
		alertDialog.setMessage(errorMsg);
		alertDialog.setCancelable(false);
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				activity.finish();
				System.exit(0);
				licenseChecker.onDestroy();
				return false;
			}
		});

		alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
				System.exit(0);
				licenseChecker.onDestroy();
			}
		});
		alertDialog.show();
	}

}
