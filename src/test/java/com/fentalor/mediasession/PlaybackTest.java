/*
 * Plays songs from the newest list through the app's media session and checks each place where
 * playback shows or is reported. Those places are the now-playing bar, the media notification, the
 * session's metadata, the history store and the server's play count. Control goes through the
 * bar's buttons. Robolectric's main looper clock is moved by hand, so the one-minute play-count
 * rule is checked to the second. The tests also cover audio focus, a song that cannot be opened,
 * and what completion at the end of the list does under each repeat mode.
 */
package com.fentalor.mediasession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import app.model.MusicItem;
import app.store.MediaRepository;

import com.fentalor.activity.PlayerMainActivity;
import com.fentalor.activity.layout.ListLayout0;
import com.fentalor.mangotplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import server.MusicServer;
import testing.App;
import testing.Host;
import testing.Player;
import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    MusicServer server;

    @Before
    public void setUp() throws Exception {
        server = App.server();
    }

    static Notification notification() {
        NotificationManager manager = (NotificationManager) App.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the media notification by its fixed id.
        return shadowOf(manager).getNotification(708412);
    }

    static void control(PlayerMainActivity player, int id) {
        Player.click(Player.bar(player).findViewById(id));
        // Lets the session carry out the command and the bar and notification update before
        // anything is asserted.
        Host.run(200);
    }

    @Test
    public void tappedSongPlaysWithBarAndNotificationIsSavedToHistoryAndCountedAfterAMinute() {
        // 100 s per song keeps the first song playing through the minute the play count needs.
        App.songMillis = 100_000;
        PlayerMainActivity player = Player.open("COUPON-ALL-0001");
        Player.tap(Player.list(player, ListLayout0.class), 0);

        assertTrue(player.isPlaying());
        assertEquals(View.VISIBLE, Player.bar(player).getVisibility());
        assertEquals("First Light", Player.barText(player, R.id.song_title));
        assertEquals("Hana Park", Player.barText(player, R.id.singer));
        // The playing time starts at zero against the one-second length shown.
        Wait.until(() -> Player.barText(player, R.id.playing_time).equals("00:00 / 00:01"));
        Notification shown = notification();
        assertEquals("First Light", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hana Park", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The second of the four actions is play/pause; its label changes after a pause and
        // changes back on resume.
        assertEquals("일시정지", shown.actions[1].title);
        assertEquals(4, shown.actions.length);
        // the session's metadata carries art for the system's player controls
        MediaMetadataCompat metadata = ReflectionHelpers.getField(ReflectionHelpers.getField(App.service, "queueCallback"), "currentMetadata");
        assertNotNull(metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART));
        // The tapped song becomes the first history entry as soon as it starts.
        MusicItem saved = new MediaRepository().getHistory(0).get(0);
        assertEquals("First Light", saved.getTitle());

        control(player, R.id.media_control);
        assertFalse(player.isPlaying());
        assertEquals("재생", notification().actions[1].title);
        control(player, R.id.media_control);
        assertTrue(player.isPlaying());
        control(player, R.id.media_next);
        assertEquals("새벽 바람", Player.barText(player, R.id.song_title));
        assertEquals("새벽 바람", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Previous returns from the second song to the first.
        control(player, R.id.media_prev);
        assertEquals("First Light", Player.barText(player, R.id.song_title));

        // the repeat icon cycles all, sequence, random, one
        ImageView repeat = Player.bar(player).findViewById(R.id.repeat_icon);
        int[] icons = {R.drawable.play_sequence_btn_off, R.drawable.play_random_btn_off,
                R.drawable.play_repeat_one_btn_off, R.drawable.play_repeat_btn_off};
        // Each click moves to the next mode, starting from repeat all, so four clicks come back to
        // it.
        for (int icon : icons) {
            Player.click(repeat);
            assertEquals(icon, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        }

        // the play count goes to the server once the song has played a minute
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        // After 58 seconds on the clock the count still shows its starting 12; two more seconds
        // complete the minute, and the count reaches 13 once the request arrives.
        assertEquals(12, server.playCount(1001));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Wait.until(() -> server.playCount(1001) == 13);
    }

    @Test
    public void aPauseHoldsThePlayCountAndAPauseAfterResumingGivesUpFocus() {
        App.songMillis = 100_000;
        PlayerMainActivity player = Player.open("COUPON-ALL-0001");
        Player.tap(Player.list(player, ListLayout0.class), 0);
        assertTrue(player.isPlaying());

        // paused within its first minute the song is not counted; a minute of play after resuming counts it
        control(player, R.id.media_control);
        // Seventy seconds pass while paused, yet the count stays at 12.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        Host.run(2000);
        assertEquals(12, server.playCount(1001));
        control(player, R.id.media_control);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Wait.until(() -> server.playCount(1001) == 13);

        // a call takes focus for a while, the user plays and pauses again: focus coming back leaves it paused
        AudioManager audio = (AudioManager) App.context().getSystemService(Context.AUDIO_SERVICE);
        // Takes the listener from the app's last focus request, so the test can play the system's
        // part.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        Host.run(100);
        assertFalse(player.isPlaying());
        control(player, R.id.media_control);
        assertTrue(player.isPlaying());
        control(player, R.id.media_control);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        Host.run(100);
        assertFalse(player.isPlaying());
    }

    @Test
    public void aSongThatCannotBeOpenedReportsAnErrorAndIsNotCounted() {
        PlayerMainActivity player = Player.open("COUPON-ALL-0001");
        // With no media info for any source the player cannot open the song, and the session
        // reports STATE_ERROR.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        Player.tap(Player.list(player, ListLayout0.class), 0);
        MediaControllerCompat controller = new MediaControllerCompat(App.context(), App.service.getSessionToken());
        assertEquals(PlaybackStateCompat.STATE_ERROR, controller.getPlaybackState().getState());
        // More than the counting minute passes, and still nothing is sent for the failed song.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Host.run(2000);
        assertEquals(12, server.playCount(1001));
    }

    @Test
    public void completionAtTheEndOfTheListFollowsTheRepeatMode() {
        PlayerMainActivity player = Player.open("COUPON-ALL-0001");
        ListView newest = Player.list(player, ListLayout0.class);
        View repeat = Player.bar(player).findViewById(R.id.repeat_icon);

        // repeat all: from the last song to the first
        Player.tap(newest, 2);
        assertEquals("Paper Boats", Player.barText(player, R.id.song_title));
        Host.run(1200);
        assertEquals("First Light", Player.barText(player, R.id.song_title));
        assertTrue(player.isPlaying());

        // sequence: stops at the end
        Player.click(repeat);
        Player.tap(newest, 2);
        Host.run(1200);
        assertEquals("Paper Boats", Player.barText(player, R.id.song_title));
        assertFalse(player.isPlaying());

        // random: another song
        Player.click(repeat);
        // The assertion only requires a different song, since the choice is random.
        Player.tap(newest, 2);
        Host.run(1200);
        assertNotEquals("Paper Boats", Player.barText(player, R.id.song_title));
        assertTrue(player.isPlaying());

        // repeat one: the same song again
        Player.click(repeat);
        // Repeat one gets 1500 ms so that the restarted song is playing again.
        Player.tap(newest, 2);
        Host.run(1500);
        assertEquals("Paper Boats", Player.barText(player, R.id.song_title));
        assertTrue(player.isPlaying());
    }
}
