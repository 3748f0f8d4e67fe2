/*
 * Base activity that locks screens to portrait and finishes any screen started while
 * MainActivity.instance is null. It records that in valid, so subclasses can skip their setup
 * after super.onCreate.
 */
package com.fentalor.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fentalor.mangotplayer.MainActivity;

public class RootActivity extends AppCompatActivity {
    private boolean valid = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Finish when MainActivity is not running.
        if (MainActivity.instance == null) {
            valid = false;
            finish();
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API level 26 the request is dropped, so the portrait lock from onCreate does not
        // apply there.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) return;
        super.setRequestedOrientation(requestedOrientation);
    }

    public boolean isValid() {
        return valid;
    }
}
