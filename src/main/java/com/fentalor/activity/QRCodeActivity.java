/*
 * Short-lived screen that runs a QR scan, hands the scanned text to the player screen as a serial
 * key, and then finishes. onCreate starts the scan only when RootActivity accepted the launch.
 */
package com.fentalor.activity;

import android.content.Intent;
import android.os.Bundle;

import app.scan.QrScanner;

import com.fentalor.mangotplayer.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class QRCodeActivity extends RootActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            // getContents is null when the scan is cancelled; setSerialKey ignores null and short
            // values.
            String serialKey = scanResult.getContents();
            try {
                // The key is delivered only while a PlayerMainActivity is alive.
                if (PlayerMainActivity.instance != null) {
                    PlayerMainActivity.instance.setSerialKey(serialKey);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The activity finishes after any result, whatever the request code.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (super.isValid() == true) {
            setContentView(R.layout.activity_qrcode);

            QrScanner integrator = new QrScanner(this);
            integrator.startScan();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Turns off the transition animation when this screen leaves the foreground.
        overridePendingTransition(0, 0);
    }
}
