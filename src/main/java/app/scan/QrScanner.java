package app.scan;

import android.app.Activity;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Starts the zxing scanner for the given activity; the result comes back to its
 * onActivityResult with IntentIntegrator.REQUEST_CODE.
 */
public class QrScanner {
	private Activity activity = null;

	public QrScanner(Activity activity) {
		this.activity = activity;
	}

	public void startScan() {
		IntentIntegrator integrator = new IntentIntegrator(activity);
		integrator.initiateScan();
	}
}
