package com.fentalor.fullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import app.auth.AuthTokenStore;
import app.model.AccessToken;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fentalor.activity.PlayerMainActivity;
import com.fentalor.activity.popup.VolumnPopupActivity;
import com.fentalor.lib.PreferenceUtil;
import com.fentalor.mangotplayer.R;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.App;
import testing.Host;

/** Job 5: the full-screen player, its popups and lyrics. */
@RunWith(RobolectricTestRunner.class)
public class ScreenPlayerTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        App.server();
        context = App.context();
    }

    /** The player screen after a saved login, and the full screen opened from the now-playing bar's title. */
    Activity openScreen() {
        App.registerCoupon("COUPON-ALL-0001");
        new AuthTokenStore().saveToken(context, new Gson().fromJson(
                "{\"access_token\":\"saved\",\"token_type\":\"bearer\",\"expire_date\":\"2099/12/31\",\"list_type\":\"all\"}", AccessToken.class));
        App.handOver(App.startBehindGate(new Intent(Intent.ACTION_MAIN)));
        PlayerMainActivity player = PlayerMainActivity.instance;
        // the bar is the second child of the main layout (list rows reuse its ids)
        ((ViewGroup) player.findViewById(R.id.main_layout)).getChildAt(1).findViewById(R.id.song_title).performClick();
        Activity screen = Host.follow(player);
        Host.run(300);
        return screen;
    }

    /** Taps the screen's button, picks the popup's row and hands the popup's result back as the system does. */
    void choose(Activity screen, int button, int list, int row) {
        screen.findViewById(button).performClick();
        Intent started = shadowOf(screen).peekNextStartedActivityForResult().intent;
        Activity popup = Host.follow(screen);
        Host.run(100);
        ListView rows = popup.findViewById(list);
        rows.performItemClick(rows.getChildAt(row), row, row);
        assertTrue(popup.isFinishing());
        shadowOf(screen).receiveResult(started, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        Host.run(100);
    }

    boolean circle(Activity screen) {
        return ((SimpleDraweeView) screen.findViewById(R.id.album_image)).getHierarchy().getRoundingParams().getRoundAsCircle();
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

        screen.findViewById(R.id.btn_volumn).performClick();
        Activity volume = Host.follow(screen);
        assertTrue(volume instanceof VolumnPopupActivity);
        ((SeekBar) volume.findViewById(R.id.seekBar_volumn)).setProgress(3);
        assertEquals(3, ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
