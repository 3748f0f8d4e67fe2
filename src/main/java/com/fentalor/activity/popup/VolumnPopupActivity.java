/*
 * A popup that ties a seek bar to the device's music stream volume. The bar's range and start
 * value are read from AudioManager, and each progress change sets the stream volume at once.
 * Tapping the background group closes the popup.
 */
package com.fentalor.activity.popup;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.fentalor.activity.RootActivity;
import com.fentalor.mangotplayer.R;
import app.layout.ViewScaler;

public class VolumnPopupActivity extends RootActivity
    implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private AudioManager audioManager = null;
    private SeekBar seekBar = null;

    private void initViews() {

        LinearLayout layout_group = (LinearLayout)findViewById(R.id.layout_group);
        new ViewScaler(layout_group, this, this);
        layout_group.setOnClickListener(this);

        // Volumn control
        seekBar = (SeekBar)findViewById(R.id.seekBar_volumn);

        // The max and progress are set before the listener is attached. This way, setting up the
        // bar does not write a volume back to the stream.
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        seekBar.setMax(maxVolume);
        // Progress runs from 0 to the stream's maximum, so one step equals one volume level.
        seekBar.setProgress(currentVolume);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.layout_group:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without isValid there are no views, and audioManager stays null.
        if (isValid()) {
            setContentView(R.layout.popup_volumn);
            initViews();
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        overridePendingTransition(0,0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromTouch) {

        // Flag 0 changes the volume without showing the system volume panel. isFromTouch is
        // ignored, so changes made from code are applied as well.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
    }

    /**
     * Each step is already applied in onProgressChanged, so the start and end of a touch need no
     * work.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
