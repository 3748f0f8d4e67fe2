package com.fentalor.fullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.store.MediaRepository;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fentalor.activity.PlayerMainActivity;
import com.fentalor.activity.layout.ListLayout0;
import com.fentalor.activity.popup.VolumnPopupActivity;
import com.fentalor.lib.PreferenceUtil;
import com.fentalor.mangotplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.App;
import testing.Host;
import testing.Player;
import testing.Wait;

/** Job 5: the full-screen player, its popups and lyrics. */
@RunWith(RobolectricTestRunner.class)
public class ScreenPlayerTest {
    Context context;
    PlayerMainActivity player;

    @Before
    public void setUp() throws Exception {
        App.server();
        context = App.context();
    }

    /** Plays the first new song on the player screen and opens the full screen from the now-playing bar's title. */
    Activity openScreen() {
        App.songMillis = 100_000;
        player = Player.open("COUPON-ALL-0001");
        Player.tap(Player.list(player, ListLayout0.class), 0);
        Player.click(Player.bar(player).findViewById(R.id.song_title));
        return Host.follow(player);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the screen's button, picks the popup's row and hands the popup's result back as the system does. */
    static void choose(Activity screen, int button, int list, int row) {
        Player.click(screen.findViewById(button));
        Intent started = shadowOf(screen).peekNextStartedActivityForResult().intent;
        Activity popup = Host.follow(screen);
        Host.run(100);
        ListView rows = popup.findViewById(list);
        rows.performItemClick(rows.getChildAt(row), row, row);
        assertTrue(popup.isFinishing());
        shadowOf(screen).receiveResult(started, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        Host.run(100);
    }

    static boolean circle(Activity screen) {
        return ((SimpleDraweeView) screen.findViewById(R.id.album_image)).getHierarchy().getRoundingParams().getRoundAsCircle();
    }

    /** Drags the seek bar's thumb to the fraction of its width and lets go. */
    static void drag(SeekBar bar, float fraction) {
        long now = SystemClock.uptimeMillis();
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + 1, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + 1, bar.getHeight() / 2f, 0));
        Host.run(100);
    }

    @Test
    public void fullScreenFollowsThePlayingSongAndItsControlsActOnTheSession() {
        Activity screen = openScreen();
        new MediaRepository().insertWordbook(1, "Drive");

        assertEquals("First Light", text(screen, R.id.music_title));
        assertEquals("Hana Park", text(screen, R.id.singer));
        assertEquals("♪ 최신", text(screen, R.id.music_group_title));
        assertEquals("00:01", text(screen, R.id.end_time));
        assertTrue(screen.findViewById(R.id.album_image).getAnimation() != null);
        // the lyrics of the served MP3's ID3 tag, shown by the lyrics button
        Wait.until(() -> screen.findViewById(R.id.btn_lyrics).getVisibility() == View.VISIBLE);
        assertTrue(text(screen, R.id.lyric_text).startsWith("Morning light is on the hill"));
        // the session sends the same song again (as when the player screen connects anew): its lyrics stay
        new MediaControllerCompat(context, App.service.getSessionToken()).getTransportControls().prepare();
        Host.run(200);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_lyrics).getVisibility());
        Player.click(screen.findViewById(R.id.btn_lyrics));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_lyric).getVisibility());

        Player.click(screen.findViewById(R.id.btn_play_pause));
        assertFalse(player.isPlaying());
        assertTrue(screen.findViewById(R.id.album_image).getAnimation() == null);
        SeekBar bar = screen.findViewById(R.id.seekBar_music);
        drag(bar, 0.25f);
        long position = new MediaControllerCompat(context, App.service.getSessionToken()).getPlaybackState().getPosition();
        assertEquals(bar.getProgress(), position, 0);
        assertTrue(position > 200 && position < 300);

        choose(screen, R.id.btn_myalbum, R.id.myalbum_list, 0);
        assertEquals(1, new MediaRepository().countWordbookBookmarks(1));
        assertEquals(R.drawable.myalbum_btn_checked, shadowOf(((ImageButton) screen.findViewById(R.id.btn_myalbum)).getDrawable()).getCreatedFromResId());

        Player.click(screen.findViewById(R.id.btn_next));
        assertTrue(player.isPlaying());
        assertEquals("새벽 바람", text(screen, R.id.music_title));
        Wait.until(() -> text(screen, R.id.lyric_text).startsWith("봄비가 내리면"));
    }

    @Test
    public void popupChoicesTakeEffect() {
        Activity screen = openScreen();
        assertTrue(circle(screen));

        choose(screen, R.id.btn_album, R.id.album_list, 0);
        assertEquals(0, PreferenceUtil.getIntPref(context, "ALBUM_DISPLAY_TYPE", 2));
        assertFalse(circle(screen));
        choose(screen, R.id.btn_album, R.id.album_list, 1);
        assertTrue(circle(screen));

        choose(screen, R.id.btn_repeat, R.id.align_list, 1);
        assertEquals(1, PreferenceUtil.getIntPref(context, "PLAY_REPEAT_TYPE", 0));

        Player.click(screen.findViewById(R.id.btn_volumn));
        Activity volume = Host.follow(screen);
        assertTrue(volume instanceof VolumnPopupActivity);
        ((SeekBar) volume.findViewById(R.id.seekBar_volumn)).setProgress(3);
        assertEquals(3, ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
