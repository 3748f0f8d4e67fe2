/*
 * Exercises the search screen opened from the player's search button: typing a keyword, the sort
 * spinner, paging on scroll, playing a result, adding results to a my-album list, the clear
 * button, and the keywords that back up and restore the database. type sets the search field, and
 * waitLoaded waits until the loading layout is gone, so every assertion after it sees a finished
 * load. titles reads the results from MusicLibrary rather than from the list's rows. The tests
 * share the player and the music_list found in setUp. Fresh MediaRepository instances read the
 * stored albums.
 */
package com.fentalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import app.model.MusicItem;
import app.store.MediaRepository;

import com.fentalor.mangotplayer.R;
import com.fentalor.mediasession.MusicLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testing.App;
import testing.Host;
import testing.Player;
import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    PlayerMainActivity player;
    ListView list;

    @Before
    public void setUp() throws Exception {
        App.server();
        player = Player.open("COUPON-ALL-0001");
        player.findViewById(R.id.btn_search).performClick();
        Host.run(200);
        list = player.findViewById(R.id.music_list);
    }

    void type(String text) {
        ((EditText) player.findViewById(R.id.edit_search)).setText(text);
        waitLoaded();
    }

    List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (MusicItem item : MusicLibrary.getSearchResults()) titles.add(item.getTitle());
        return titles;
    }

    /**
     * Shared by type, scrollToEnd and the spinner change, so each of them returns only after the
     * loading layout has gone.
     */
    void waitLoaded() {
        Host.run(100);
        Wait.until(() -> player.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        Host.run(100);
    }

    /** The user scrolls to the end of the list and lets go. */
    void scrollToEnd() {
        // Selecting the last index, count minus one, puts the end of the list on screen. With 50
        // rows that is index 49.
        list.setSelection(list.getCount() - 1);
        Host.run(100);
        // The scroll listener is read from the ListView's private field and called with the idle
        // state, which is how letting go after a scroll is reported. If no listener is set, only
        // waitLoaded runs.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        if (listener != null) listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitLoaded();
    }

    @Test
    public void typedKeywordFindsSongsAndATapPlaysOne() {
        type("paper");
        // Row 1 of the results Paper Boats, Silver River, Night Train is Silver River, which the
        // bar must show once playback starts.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Wait.until(player::isPlaying);
        assertEquals("Silver River", Player.barText(player, R.id.song_title));
    }

    @Test
    public void chosenOrderAndPaging() {
        type("paper");
        assertEquals(Arrays.asList("Paper Boats", "Silver River", "Night Train"), titles());
        ((Spinner) player.findViewById(R.id.search_type)).setSelection(2); // most played
        waitLoaded();
        // The same three songs come back reordered by the spinner's choice, with Paper Boats now
        // last.
        assertEquals(Arrays.asList("Silver River", "Night Train", "Paper Boats"), titles());

        type("archive");
        // The first load holds 50 rows. Scrolling to the end loads the remaining 5, for 55. A
        // second scroll adds none once the results run out.
        assertEquals(50, list.getCount());
        scrollToEnd();
        assertEquals(55, list.getCount());
        scrollToEnd();
        assertEquals(55, list.getCount());
    }

    @Test
    public void longPressAddsTheSongAndSaveCopiesTheSelection() {
        MediaRepository albums = new MediaRepository();
        albums.insertWordbook(1, "Mine");
        type("paper");
        // The long press goes through the listener itself, on row 1 (Silver River). chooseAlbum
        // then picks the album on the screen that follows.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        chooseAlbum();
        // Album 1 now holds the long-pressed song once.
        assertEquals(1, albums.countBookmark(1, MusicLibrary.getSearchResults().get(1).getItemid()));
        assertEquals(1, albums.getBookmarks(1, 0).size());

        player.findViewById(R.id.btn_myalbum_active).performClick();
        player.findViewById(R.id.btn_myalbum_check).performClick(); // all
        player.findViewById(R.id.btn_myalbum_save).performClick();
        chooseAlbum();
        // All three results are saved to album 1, which already held Silver River. Three bookmarks
        // rather than four means the song already there is not added again.
        assertEquals(3, albums.getBookmarks(1, 0).size());
    }

    /** Taps the first album on the my-album list that the search opened, and waits until it closes. */
    void chooseAlbum() {
        Activity albums = Host.follow(player);
        ListView albumList = albums.findViewById(R.id.myalbum_list);
        albumList.performItemClick(albumList.getChildAt(0), 0, 0);
        Host.run(200);
        Wait.until(albums::isFinishing);
    }

    @Test
    public void clearButtonAndDatabaseBackupAndRestore() {
        type("paper");
        player.findViewById(R.id.search_remove_btn).performClick();
        Host.run(100);
        EditText edit = player.findViewById(R.id.edit_search);
        assertEquals("", edit.getText().toString());
        // English mode after English words: still a text field
        assertEquals(InputType.TYPE_CLASS_TEXT, edit.getInputType() & InputType.TYPE_MASK_CLASS);
        // Clearing also empties the results list.
        assertEquals(0, list.getCount());

        // Typing the backup keyword into the search field writes the database to the file named in
        // the toast, instead of searching.
        type("_BACKUP_");
        assertEquals("/Download/player_data_v1.1.db 위치에 백업이 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        new MediaRepository().insertWordbook(1, "After the backup");
        // Restore also accepts the keyword in lower case. The wordbook added after the backup
        // disappears, so the restore replaces the database with the backup's contents, which held
        // no wordbooks.
        type("_restore_");
        assertEquals("복원이 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(new MediaRepository().getWordbooks().isEmpty());
        assertEquals(0, list.getCount());

        // a backup that cannot be read: the restore says so and the database stays
        File backup = new File(Environment.getExternalStorageDirectory(), "Download/player_data_v1.1.db");
        // The backup file is swapped for a directory of the same name, so the path exists but
        // cannot be read as a database.
        assertTrue(backup.delete() && backup.mkdir());
        new MediaRepository().insertWordbook(2, "Kept");
        type("_RESTORE_");
        assertEquals("복원 중 오류가 발생되었습니다.", ShadowToast.getTextOfLatestToast());
        // The wordbook added before the failed restore is still there.
        assertEquals(1, new MediaRepository().getWordbooks().size());
    }
}
