/*
 * Main player screen: a fragment container whose base is the music list, a drawer menu, and a
 * bottom now-playing bar with transport buttons, progress bar and repeat toggle. A PlayerSession
 * bound to MusicService connects in onCreate, and PlaybackCallback turns each playback state
 * change into the playing flag, button icons, the now-playing text and a refresh of the visible
 * list fragment. While resumed, a background thread posts a progress update to the main thread
 * once a second. Other screens reach it through the listener interfaces and the static instance
 * field; repeat mode and manual-display data live in preferences.
 */
package com.fentalor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.layout.LayoutUtil;
import app.layout.ViewScaler;
import app.model.MusicItem;
import com.fentalor.activity.listener.MessageBoxListener;
import com.fentalor.activity.listener.SelectionListener;
import com.fentalor.activity.fragment.MessageBoxFragment;
import com.fentalor.activity.fragment.MusicFragment;
import com.fentalor.activity.fragment.RequestFragment;
import com.fentalor.activity.fragment.SearchFragment;
import com.fentalor.activity.fragment.SettingFragment;
import com.fentalor.fullscreen.ScreenPlayerActivity;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.PreferenceUtil;
import com.fentalor.mangotplayer.R;
import com.fentalor.manual.ManualMainActivity;
import com.fentalor.mediasession.MusicClient;
import com.fentalor.mediasession.MusicLibrary;
import com.fentalor.mediasession.MusicService;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class PlayerMainActivity extends RootActivity implements MessageBoxListener, SelectionListener, View.OnClickListener {
    /**
     * Written only by PlaybackCallback; the buttons, back handling, onDestroy and onPlaybackPaused
     * read it to choose between play, pause and stop.
     */
    private boolean playing;
    private MusicFragment mainFragment = null;
    private MessageBoxFragment messageBoxFragment = null;
    private RequestFragment requestFragment = null;
    private SearchFragment searchFragment = null;
    private SettingFragment settingFragment = null;
    private DrawerLayout drawerLayout = null;
    private LinearLayout menuLayout = null;
    private LinearLayout musicGroup = null;
    private ProgressBar progressBar = null;
    private SimpleDraweeView albumImage = null;
    private TextView songTitle = null;
    private TextView singerText = null;
    private ImageView mediaControlButton = null;
    private ImageView prevButton = null;
    private ImageView nextButton = null;
    private TextView playingTime = null;
    private ImageView repeatIcon = null;
    /**
     * A null value means no loop thread is recorded, either because none was started or because
     * stopProgressUpdates detached it.
     */
    private Thread updateThread = null;
    /**
     * Created while the activity is constructed on the main thread, so anything posted to it runs
     * on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Shared between the UI thread and the loop thread; the loop keeps running only while this
     * stays true.
     */
    private boolean running = true;
    private Runnable progressLoop = new Runnable() {
        @Override
        public void run() {
            // The flag is checked once a second, so after a stop the loop may post one more update
            // before it ends.
            while (running) {
                // The update is posted rather than called because updateProgress touches views,
                // which must happen on the main thread.
                PlayerMainActivity.this.handler.post(progressTask);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    private void startProgressUpdates() {
        running = true;
        // A thread is started only when none is recorded; since stopProgressUpdates clears the
        // record, each resume after a pause starts a fresh thread.
        if (updateThread == null) {
            updateThread = new Thread(null, progressLoop, "background");
            updateThread.start();
        }
    }

    private void stopProgressUpdates() {
        running = false;
        // The thread is not interrupted; it ends on its own at its next check of running.
        updateThread = null;
    }

    private void updateProgress() {
        MusicItem music = MusicLibrary.getCurrentSong();
        if (music == null) {
            return;
        }
        // Skips the update while the bar is hidden, so the duration is only parsed when the bar
        // can show it.
        if (musicGroup.getVisibility() != View.VISIBLE) {
            return;
        }
        // The duration string must be a decimal integer; it is in the same unit as the controller
        // position, since updatePlaybackTime divides both by 1000 to get seconds.
        int totalDuration = Integer.parseInt(music.getDuration());
        // The maximum is set on every tick, so the bar follows song changes without its own
        // callback.
        progressBar.setMax(totalDuration);
        int currentPosition = (int)mediaController.getPosition();
        updatePlaybackTime(currentPosition);
    }

    private void initViews() {
        // All five fragments are created once and the same instances are reused each time a screen
        // is shown.
        this.mainFragment = new MusicFragment();
        this.messageBoxFragment = new MessageBoxFragment();
        this.requestFragment = new RequestFragment();
        this.searchFragment = new SearchFragment();
        this.settingFragment = new SettingFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The music list goes in without a back stack entry and is the base; the other screens are
        // pushed with back stack entries, so Back returns here.
        fragmentTransaction.replace(R.id.framelayout_main, this.mainFragment);
        fragmentTransaction.commit();
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.menuLayout = (LinearLayout) findViewById(R.id.layout_menu);
        // The DrawerMenu is not stored; it stays reachable through the drawer and list listeners
        // it registers.
        new DrawerMenu(this, this, this.menuLayout, this.drawerLayout, this);
        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.main_layout);
        // The ViewScaler is used only for its constructor's effect on the main layout, with 208
        // passed as given.
        new ViewScaler(mainLayout, this, this, 208);
        musicGroup = (LinearLayout)findViewById(R.id.item_music_group);
        progressBar = (ProgressBar)findViewById(R.id.progress_control);
        albumImage = (SimpleDraweeView)findViewById(R.id.album_img);
        albumImage.setOnClickListener(this);
        // The album art gets corners of radius 20 passed through LayoutUtil.scaleSize and a
        // 1-pixel white border, and stays a rounded rectangle rather than a circle.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius((int)LayoutUtil.scaleSize(20.0f));
        roundingParams.setBorder(Color.parseColor("#ffffff"), 1.0f);
        roundingParams.setRoundAsCircle(false);
        albumImage.getHierarchy().setRoundingParams(roundingParams);

        songTitle = (TextView)findViewById(R.id.song_title);
        // Keeps the title selected, the state a TextView needs before a marquee ellipsize can
        // scroll it.
        songTitle.setSelected(true);
        songTitle.setOnClickListener(this);
        singerText = (TextView)findViewById(R.id.singer);
        singerText.setOnClickListener(this);
        mediaControlButton = (ImageView)findViewById(R.id.media_control);
        mediaControlButton.setOnClickListener(this);
        prevButton = (ImageView)findViewById(R.id.media_prev);
        prevButton.setOnClickListener(this);
        nextButton = (ImageView)findViewById(R.id.media_next);
        nextButton.setOnClickListener(this);
        repeatIcon = (ImageView)findViewById(R.id.repeat_icon);
        repeatIcon.setOnClickListener(this);
        playingTime = (TextView)findViewById(R.id.playing_time);
    }

    private void showMessageBox() {
        FragmentTransaction res = getSupportFragmentManager().beginTransaction();
        res.replace(R.id.framelayout_main, this.messageBoxFragment);
        // The back stack names serve only as labels in this activity; showManualIfNeeded pops the
        // top entry without naming it.
        res.addToBackStack("MESSAGEBOX_FRAGMENT");
        res.commit();
    }

    private void showRequestFragment() {
        FragmentTransaction res = getSupportFragmentManager().beginTransaction();
        res.replace(R.id.framelayout_main, this.requestFragment);
        res.addToBackStack("REQUEST_FRAGMENT");
        res.commit();
    }

    private void showSettingFragment() {
        FragmentTransaction res = getSupportFragmentManager().beginTransaction();
        res.replace(R.id.framelayout_main, this.settingFragment);
        res.addToBackStack("SETTING_FRAGMENT");
        res.commit();
    }

    private void updateCurrentFragment() {
        // Only the music list and search screens have a list to refresh; any other fragment in the
        // container is left alone.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.framelayout_main);
        if (currentFragment instanceof MusicFragment) {
            ((MusicFragment)currentFragment).reloadList();
        } else if (currentFragment instanceof SearchFragment) {
            SearchFragment fragment = (SearchFragment)currentFragment;
            fragment.refreshList();
        }
    }

    private void updateNowPlaying() {
        MusicItem currentsong = MusicLibrary.getCurrentSong();
        if (currentsong != null) {
            albumImage.setImageURI(currentsong.getThumb200());
            // An empty title or artist still gives an empty label, so both branches show the
            // stored text.
            if (currentsong.getTitle().equals("")) {
                songTitle.setText("");
            } else {
                songTitle.setText(currentsong.getTitle());
            }

            if (currentsong.getArtist().equals("")) {
                singerText.setText("");
            } else {
                singerText.setText(currentsong.getArtist());
            }
        }
    }

    private void handleIntent(Intent intent) {
        // A missing extra reads as 0, which does nothing.
        int notificationType = intent.getIntExtra("NOTIFICATION_TYPE", 0);
        // 1 opens the full screen player, 2 opens the message box.
        switch(notificationType) {
            case 0:
                break;
            case 1:
                Intent playerIntent = new Intent(this, ScreenPlayerActivity.class);
                // SINGLE_TOP with CLEAR_TOP reuses an existing full-screen player on the stack
                // instead of stacking another one.
                playerIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(playerIntent);
                overridePendingTransition(0, 0);
            break;
            case 2:
                // Same transaction as showMessageBox.
                FragmentTransaction res = getSupportFragmentManager().beginTransaction();
                res.replace(R.id.framelayout_main, this.messageBoxFragment);
                res.addToBackStack("MESSAGEBOX_FRAGMENT");
                res.commit();
            break;
        }
    }

    private class PlaybackCallback extends MediaControllerCompat.Callback {
        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat mediaMetadata) {
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
            // Only STATE_PLAYING counts as playing; paused, stopped, buffering and a null state
            // all set false.
            playing = playbackState != null && playbackState.getState() == PlaybackStateCompat.STATE_PLAYING;
            if (playing == true) {
                // The bar is shown when playback starts but never hidden here; hideMusicGroup and
                // onPlaybackPaused hide it.
                if (musicGroup.getVisibility() != View.VISIBLE) {
                    musicGroup.setVisibility(View.VISIBLE);
                }
            }
            updateNowPlaying();
            try {
                // A null state throws here, and the catch lets updateCurrentFragment still run;
                // states other than these three leave the icons as they are.
                switch (playbackState.getState()) {
                    // stopped
                    case PlaybackStateCompat.STATE_STOPPED:
                        mediaControlButton.setImageResource(R.drawable.ic_play_arrow_green_36dp);
                        nextButton.setImageResource(R.drawable.ic_skip_next_36dp_stop);
                        prevButton.setImageResource(R.drawable.ic_skip_previous_36dp_stop);
                        // Shows "00:00" against the current total and empties the progress bar.
                        instance.updatePlaybackTime(0);
                        break;
                    // paused
                    case PlaybackStateCompat.STATE_PAUSED:
                        mediaControlButton.setImageResource(R.drawable.ic_play_arrow_green_36dp);
                        nextButton.setImageResource(R.drawable.ic_skip_next_36dp_stop);
                        prevButton.setImageResource(R.drawable.ic_skip_previous_36dp_stop);
                        break;
                    // playing
                    case PlaybackStateCompat.STATE_PLAYING:
                        mediaControlButton.setImageResource(R.drawable.ic_pause_orange_36dp);
                        nextButton.setImageResource(R.drawable.ic_skip_next_36dp_play);
                        prevButton.setImageResource(R.drawable.ic_skip_previous_36dp_play);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after every state change, so the visible list reflects the new playback state.
            updateCurrentFragment();
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            super.onQueueChanged(queue);
        }
    }

    private class PlayerSession extends MusicClient {
        private PlayerSession(Context context) {
            super(context, MusicService.class);
        }

        @Override
        protected void onConnected(MediaControllerCompat mediaController) {
        }

        @Override
        protected void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);

            // Each loaded child is added to the controller's queue in the order received, then
            // prepare is called once for the whole batch.
            final MediaControllerCompat mediaController = getController();

            for (MediaBrowserCompat.MediaItem mediaItem : children) {
                mediaController.addQueueItem(mediaItem.getDescription());
            }

            mediaController.getTransportControls().prepare();
        }
    }

    /**
     * Assigned only in onCreate on the valid path; every method that uses it needs that to have
     * happened.
     */
    private MusicClient mediaController;

    /**
     * Set in onCreate and cleared in onDestroy; QRCodeActivity uses it to deliver a scanned key.
     */
    public static PlayerMainActivity instance;

    private void updatePlaybackTime(int currentPosition) {
        // Position and maximum are treated as milliseconds: for example 65000 out of 215000 shows
        // "01:05 / 03:35".
        playingTime.setText(DateUtils.formatElapsedTime(currentPosition / 1000) + " / " + DateUtils.formatElapsedTime(progressBar.getMax() / 1000));
        progressBar.setProgress(currentPosition);
    }

    private void updateRepeatIcon(int repeatType) {
        // 0 to 3 pick the repeat, sequence, repeat-one and random icons; any other value leaves
        // the icon unchanged but is still saved.
        switch (repeatType) {
            case 0:
                repeatIcon.setImageResource(R.drawable.play_repeat_btn_off);
            break;
            case 1:
                repeatIcon.setImageResource(R.drawable.play_sequence_btn_off);
                break;
            case 2:
                repeatIcon.setImageResource(R.drawable.play_repeat_one_btn_off);
            break;
            case 3:
                repeatIcon.setImageResource(R.drawable.play_random_btn_off);
            break;
        }

        // Saving here persists both a click on the toggle and the restore in onResume, which
        // writes back the same value.
        PreferenceUtil.putIntPref(this, "PLAY_REPEAT_TYPE", repeatType);
    }

    public void refreshSearchFragment() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.framelayout_main);
        // Only the search screen has an edit mode to leave here; any other fragment is ignored.
        if (currentFragment instanceof SearchFragment) {
            ((SearchFragment)currentFragment).exitEditMode();
        }
    }

    public void updateMainFragment(int layoutType, int align) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.framelayout_main);
        // The layout and align values reach only the music list; on any other screen they are
        // dropped.
        if (currentFragment instanceof MusicFragment) {
            ((MusicFragment)currentFragment).saveAlignType(layoutType, align);
        }
    }

    @Override
    public void showSearchFragment() {
        FragmentTransaction res = getSupportFragmentManager().beginTransaction();
        res.replace(R.id.framelayout_main, this.searchFragment);
        res.addToBackStack("SEARCH_FRAGMENT");
        res.commit();
    }

    @Override
    public void togglePlayback(String strMediaId) {
        String strCurrentMediaId = mediaController.getCurrentMediaId();
        // A new or different media id starts that item; clicking the item already loaded toggles
        // between pause and play, based on the playing flag.
        if (strCurrentMediaId == null || strCurrentMediaId.equals(strMediaId) != true) {
            mediaController.playCurrentTrack();
            mediaController.getTransportControls().playFromMediaId(strMediaId, null);
        } else {
            mediaController.playCurrentTrack();
            if (playing == true) {
                mediaController.getTransportControls().pause();
            } else {
                mediaController.getTransportControls().play();
            }
        }
    }

    @Override
    public void close() {
        // Calls the base back handling directly, skipping the drawer, serial and edit-mode checks
        // in onBackPressed below.
        super.onBackPressed();
    }

    public void requestNfcAuth(String serial) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.framelayout_main);
        // The serial is forwarded only while the settings screen is current; otherwise it is
        // dropped.
        if (currentFragment instanceof SettingFragment) {
            ((SettingFragment) currentFragment).requestNfcAuth(serial);
        }
    }

    @Override
    public void showFragmentById(int menuId) {
        // Ids match the ones DrawerMenu sends; unknown ids do nothing.
        switch(menuId) {
            case 112:
                showSettingFragment();
                break;
            case 80:
                showMessageBox();
                break;
            case 96:
                showRequestFragment();
                break;
        }
    }

    public void setSerialKey(String serialKey) {
        if (serialKey == null) return;
        // At least 16 characters are needed, and only the first 16 are used: a 20-character scan
        // passes its first 16, a 15-character one is ignored.
        if (serialKey.length() <= 15) return;
        String key = serialKey.substring(0, 16);
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.framelayout_main);
        // The key is dropped unless the settings screen is in the container.
        if (currentFragment instanceof SettingFragment) {
            ((SettingFragment)currentFragment).requestQrCodeAuth(key);
        }
    }

    @Override
    public String getCurrentMediaId() {
        return mediaController.getCurrentMediaId();
    }

    @Override
    public void hideMusicGroup() {
        musicGroup.setVisibility(View.GONE);
        // Playback is stopped only when it is playing; otherwise hiding the bar is all that
        // happens.
        if (playing == true) {
            mediaController.getTransportControls().stop();
        }
    }

    public void showPlayingList(int listType) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.framelayout_main);
        // listType is used only by the music list; the search screen just scrolls to the playing
        // item.
        if (currentFragment instanceof MusicFragment) {
            ((MusicFragment)currentFragment).showMenuType(listType);
        } else if (currentFragment instanceof SearchFragment) {
            ((SearchFragment)currentFragment).scrollToPlaying();
        }
    }

    /**
     * -1 means no album and is ignored.
     */
    public void selectAlbum(int albumId) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.framelayout_main);
        // The album id is also ignored when the music list is not the visible fragment.
        if (currentFragment instanceof MusicFragment) {
            if (albumId != -1) {
                ((MusicFragment)currentFragment).setAlbumIndex(albumId);
            }
        }
    }

    @Override
    public void showManualIfNeeded() {
        hideMusicGroup();
        AppGlobals.isLoggedIn = true;

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.framelayout_main);
        // The manual check runs only when the settings screen was showing.
        if (f instanceof SettingFragment == true) {
            // Pops the top back stack entry, which is the settings screen when it was pushed by
            // showSettingFragment.
            getSupportFragmentManager().popBackStack();

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Today's date as "yyyy-MM-dd" in the default time zone, compared as text with the
            // stored date.
            String strDate = simpleDateFormat.format(calendar.getTime());
            String prefDate = PreferenceUtil.getStringPref(this, "MENUAL_DISPLAY_DATE_KEY", "");
            if (prefDate.equals(strDate) != true) {
                int prefValue = PreferenceUtil.getIntPref(this, "MENUAL_DISPLAY_COUNT_KEY", 0);
                // The manual opens only while the stored count is below 3; the count and date are
                // read here, not written.
                if (prefValue < 3) {
                    Intent manualIntent = new Intent(this, ManualMainActivity.class);
                    manualIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    manualIntent.putExtra("menucall", false);
                    startActivity(manualIntent);
                    overridePendingTransition(0, 0);
                }
            }
        }
    }

    @Override
    public void openDrawerMenu() {
        drawerLayout.openDrawer(menuLayout);
    }

    @Override
    public void disconnectController() {
        mediaController.unsubscribeAll();
    }

    @Override
    public void onBackPressed() {
        // Close drawer menu first.
        if (drawerLayout.isDrawerOpen(menuLayout)) {
            drawerLayout.closeDrawer(menuLayout);
            return;
        }
        // Without a serial, Back finishes the activity outright instead of popping fragments.
        String serialKey = AppGlobals.getSerialCode();
        if (serialKey.isEmpty() == true) {
            this.finish();
            return;
        }
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.framelayout_main);
        if (currentFragment instanceof MusicFragment == true) {
            MusicFragment fragment = (MusicFragment)currentFragment;
            // A true result means the fragment used the Back press itself, for example to leave
            // edit mode.
            if (fragment.toggleEdit() == true) {
                return;
            }
        } else if (currentFragment instanceof SearchFragment == true) {
            SearchFragment fragment = (SearchFragment) currentFragment;
            if (fragment.exitEditModeIfActive() == true) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.song_title:
            case R.id.singer:
                Intent playerIntent = new Intent(this, ScreenPlayerActivity.class);
                playerIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(playerIntent);
                overridePendingTransition(0, 0);
                break;
            case R.id.album_img:
                // refresh fragment.
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.framelayout_main);
                if (currentFragment instanceof MusicFragment) {
                    ((MusicFragment)currentFragment).refreshList();
                } else if (currentFragment instanceof SearchFragment) {
                    ((SearchFragment)currentFragment).scrollToPlaying();
                }
                break;
            case R.id.media_prev:
                mediaController.getTransportControls().skipToPrevious();
                break;
            case R.id.media_control:
                if (playing == true) {
                    mediaController.getTransportControls().pause();
                } else {
                    mediaController.getTransportControls().play();
                }
                break;
            case R.id.media_next:
                mediaController.getTransportControls().skipToNext();
                break;
            case R.id.repeat_icon:
            {
                // Each click moves the stored mode along the cycle 0 → 1 → 3 → 2 → 0; a stored
                // value outside 0 to 3 makes the click do nothing.
                int prefRepeat = PreferenceUtil.getIntPref(this, "PLAY_REPEAT_TYPE", 0);
                switch (prefRepeat) {
                    case 0:
                        // Sequence play.
                        updateRepeatIcon(1);
                        break;
                    case 1:
                        // Random play.
                        updateRepeatIcon(3);
                        break;
                    case 2:
                        // Repeat all.
                        updateRepeatIcon(0);
                        break;
                    case 3:
                        // Repeat one.
                        updateRepeatIcon(2);
                        break;
                }
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isValid is false when RootActivity finished this screen because MainActivity was not
        // running.
        if (super.isValid() == true) {
            instance = this;

            setContentView(R.layout.activity_playermain);

            // initialize views.
            initViews();
            // The window pans rather than resizes when the soft keyboard opens.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            String serialKey = AppGlobals.getSerialCode();
            if (serialKey.isEmpty() == false) {
                // A non-empty intentSerial opens settings instead of the daily manual check and
                // the notification intent.
                if (AppGlobals.intentSerial.isEmpty() == true) {
                    // check the display times.
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String strDate = simpleDateFormat.format(calendar.getTime());
                    String prefDate = PreferenceUtil.getStringPref(this, "MENUAL_DISPLAY_DATE_KEY", "");
                    if (prefDate.equals(strDate) != true) {
                        // Show the manual if it was not shown today.
                        int prefValue = PreferenceUtil.getIntPref(this, "MENUAL_DISPLAY_COUNT_KEY", 0);
                        if (prefValue < 3) {
                            Intent manualIntent = new Intent(this, ManualMainActivity.class);
                            manualIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            manualIntent.putExtra("menucall", false);
                            startActivity(manualIntent);
                            overridePendingTransition(0, 0);
                        }
                    }
                    // On this path the launch intent is checked for a notification action only
                    // after the manual check.
                    handleIntent(getIntent());
                } else {
                    showSettingFragment();
                }
            } else {
                showSettingFragment();
            }

            // The controller is created after the views exist, because PlaybackCallback updates
            // them directly.
            mediaController = new PlayerSession(this);
            mediaController.registerCallback(new PlaybackCallback());
            mediaController.connect();

        } else {
            // Starts the activity named by this package plus ".MainActivity", reusing it if it is
            // already on the stack.
            Intent intent = new Intent().setClassName(getPackageName(), getPackageName() + ".MainActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // When not playing, playback stops and the shared queue and current song are cleared; when
        // playing, they are kept.
        if (playing == false) {
            if (mediaController != null) {
                mediaController.getTransportControls().stop();
            }
            MusicLibrary.getPlayingQueue().clear();
            MusicLibrary.clearCurrentSong();

            if (mediaController != null) {
                mediaController.unsubscribeAll();
            }
        }
        if (mediaController != null) {
            // Disconnects in both cases, whether or not playback was stopped above.
            mediaController.disconnect();
        }
        stopProgressUpdates();
        // Clearing the static reference keeps QRCodeActivity from reaching this activity after it
        // is destroyed.
        instance = null;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.e("intent", "onNewIntent");
        // Notification actions run only when a serial is stored.
        if (AppGlobals.getSerialCode().isEmpty() != true) {
            handleIntent(intent);
        }
        // A pending intent serial opens settings, even when handleIntent above has already pushed
        // a screen.
        if (AppGlobals.intentSerial.isEmpty() == false) {
            showSettingFragment();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The progress loop runs only while the activity is in front.
        stopProgressUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the repeat icon from preferences each time the screen comes back.
        int repeatType = PreferenceUtil.getIntPref(this, "PLAY_REPEAT_TYPE", 0);
        updateRepeatIcon(repeatType);
        startProgressUpdates();
    }

    @Override
    public void onPlaybackPaused() {
        // Stops rather than pauses, and hides the bar.
        if (playing == true) {
            mediaController.getTransportControls().stop();
        }

        if (musicGroup.getVisibility() == View.VISIBLE) {
            musicGroup.setVisibility(View.GONE);
        }
    }

    public boolean isPlaying() {
        return playing;
    }
}
