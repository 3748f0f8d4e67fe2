/*
 * Tests the play-history page of the player screen: sorting it through the align popup, playing
 * from it, and deleting one row or all rows. Both tests fill the history by tapping songs on the
 * newest list, then open the history tab. After each change, they check the titles shown and the
 * song the player bar moves to on next. The second test shows that a new sort order changes what
 * plays next only when the history is the list being played.
 */
package com.fentalor.activity.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.store.MediaRepository;

import com.fentalor.activity.PlayerMainActivity;
import com.fentalor.activity.popup.AlignPopupActivity;
import com.fentalor.mangotplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import testing.App;
import testing.Host;
import testing.Player;

@RunWith(RobolectricTestRunner.class)
public class HistoryLayoutTest {
    @Before
    public void setUp() throws Exception {
        App.server();
        App.songMillis = 100_000;
    }

    @Test
    public void playedSongsAreSortedPlayedDeletedByRowAndAllAfterTheConfirmation() {
        PlayerMainActivity player = Player.open("COUPON-ALL-0001");
        ListView newest = Player.list(player, ListLayout0.class);
        // Taps the first three newest songs, so the history holds three entries.
        for (int i = 0; i < 3; i++) Player.tap(newest, i);
        Player.click(player.findViewById(R.id.btn_history));
        ListView history = Player.list(player, HistoryLayout.class);
        assertEquals(3, history.getCount());

        // the align popup sorts by title
        Player.click(player.findViewById(R.id.btn_toolbar_align));
        Activity popup = Host.follow(player);
        assertTrue(popup instanceof AlignPopupActivity);
        // Row 3 of the align list sorts by title from A to Z, which puts the Latin titles before
        // the Hangul one.
        Player.tap(popup.findViewById(R.id.align_list), 3);
        assertTrue(popup.isFinishing());
        assertEquals(Arrays.asList("First Light", "Paper Boats", "새벽 바람"), Player.titles(history));

        // played from the history, the row after it deleted in edit mode: next follows the list left
        Player.tap(history, 1);
        Player.click(player.findViewById(R.id.btn_toolbar_edit));
        Player.click(history.getChildAt(2).findViewById(R.id.media_delete));
        assertEquals(Arrays.asList("First Light", "Paper Boats"), Player.titles(history));
        // The deletion reaches the repository too.
        assertEquals(2, new MediaRepository().getHistory(0).size());
        // With the last row gone, next wraps around from Paper Boats to First Light.
        Player.click(Player.bar(player).findViewById(R.id.media_next));
        Host.run(200);
        assertEquals("First Light", Player.barText(player, R.id.song_title));

        // delete all asks first; the history playing stops with it
        Player.click(player.findViewById(R.id.btn_toolbar_delete));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("삭제", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        Player.click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming empties both the list and the repository, and hides the player bar.
        assertEquals(0, history.getCount());
        assertEquals(0, new MediaRepository().getHistory(0).size());
        assertEquals(View.GONE, Player.bar(player).getVisibility());
    }

    @Test
    public void sortingTheHistoryMovesTheQueueOnlyWhileTheHistoryPlays() {
        PlayerMainActivity player = Player.open("COUPON-ALL-0001");
        ListView newest = Player.list(player, ListLayout0.class);
        // Taps in reverse order, 2 then 1 then 0, so the newest list's first song, First Light, is
        // the one playing.
        for (int i = 2; i >= 0; i--) Player.tap(newest, i);
        Player.click(player.findViewById(R.id.btn_history));
        ListView history = Player.list(player, HistoryLayout.class);

        // sorted by title while the newest list plays "First Light": next stays in the newest list
        Player.click(player.findViewById(R.id.btn_toolbar_align));
        Player.tap(Host.follow(player).findViewById(R.id.align_list), 3);
        assertEquals(Arrays.asList("First Light", "Paper Boats", "새벽 바람"), Player.titles(history));
        Player.click(Player.bar(player).findViewById(R.id.media_next));
        Host.run(200);
        // Next gives the newest list's following song, not Paper Boats, which comes next in the
        // sorted history.
        assertEquals("새벽 바람", Player.barText(player, R.id.song_title));

        // sorted by title Z to A while the history plays "Paper Boats": next follows the new order
        Player.tap(history, 1);
        Player.click(player.findViewById(R.id.btn_toolbar_align));
        // Row 2 sorts by title from Z to A while the history plays Paper Boats.
        Player.tap(Host.follow(player).findViewById(R.id.align_list), 2);
        assertEquals(Arrays.asList("새벽 바람", "Paper Boats", "First Light"), Player.titles(history));
        Player.click(Player.bar(player).findViewById(R.id.media_next));
        Host.run(200);
        // Next follows the new order to First Light. In the old order it would have been the
        // Hangul title.
        assertEquals("First Light", Player.barText(player, R.id.song_title));
    }
}
