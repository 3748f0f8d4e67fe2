package com.fentalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.model.MusicItem;
import app.store.MediaRepository;

import com.fentalor.activity.layout.ListLayout0;
import com.fentalor.activity.layout.MyAlbumLayout;
import com.fentalor.mangotplayer.R;
import com.fentalor.mediasession.MusicLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import testing.App;
import testing.Host;
import testing.Player;
import testing.Wait;

/** My albums: the album screen in its modes, and the my-album tab of the player screen that the app start opens. */
@RunWith(RobolectricTestRunner.class)
public class MyAlbumTest {
    PlayerMainActivity player;
    MediaRepository repository = new MediaRepository();

    @Before
    public void setUp() throws Exception {
        MusicLibrary.setPosition(0, -1);   // a new process: no album playing from an earlier test
        App.server();
        App.songMillis = 600_000;   // a played song lasts the test
        player = Player.open("COUPON-ALL-0001");
        Wait.until(() -> Player.list(player, ListLayout0.class).getCount() == 3);
    }

    /** Clicks the view with the id and returns the screen then on top. */
    Activity click(Activity screen, int id) {
        Player.click(screen.findViewById(id));
        return Host.follow(screen);
    }

    /** Types the text (if any) into the showing dialog and presses its button. */
    void answer(String text, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null) ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        Player.click(dialog.getButton(button));
    }

    /** A long press on the row, as the list reports it; returns the screen then on top. */
    Activity press(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        Host.run(100);
        return Host.follow(player);
    }

    /** The album screen from the my-album tab's button (mode 0). */
    Activity albums() {
        Player.click(player.findViewById(R.id.btn_myalbum));
        return click(player, R.id.btn_toolbar_myalbum);
    }

    /** Picks the row on the album screen (or the sort popup) and comes back to the player screen. */
    void pick(Activity screen, int row) {
        Player.tap(screen.findViewById(screen instanceof MyAlbumListActivity ? R.id.myalbum_list : R.id.align_list), row);
        Wait.until(screen::isFinishing);
        Host.back(screen, player);
    }

    ListView mine() {
        return Player.list(player, MyAlbumLayout.class);
    }

    /** An album holding the first songs of the newest list, in that order. */
    int album(String title, int songs) {
        int id = repository.getNextWordbookId();
        repository.insertWordbook(id, title);
        for (int i = 0; i < songs; i++) repository.addBookmark(id, MusicLibrary.getNewestSongs().get(i));
        return id;
    }

    static String titles(ArrayList<MusicItem> songs) {
        ArrayList<String> titles = new ArrayList<>();
        for (MusicItem song : songs) titles.add(song.getTitle());
        return titles.toString();
    }

    @Test
    public void albumIsMadeFilledFromAListAndOpenedInTheTab() {
        Activity albums = albums();
        click(albums, R.id.wordbook_add_btn);
        answer("Work", DialogInterface.BUTTON_POSITIVE);
        click(albums, R.id.wordbook_add_btn);
        answer("Drive", DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.screen(albums).contains("Drive\n  0 Music\n  Work\n  0 Music"));
        pick(albums, 1);
        assertEquals("Work", ((TextView) player.findViewById(R.id.nav_title)).getText().toString());

        pick(press(Player.list(player, ListLayout0.class), 0), 1);

        assertEquals("[First Light]", Player.titles(mine()).toString());
    }

    @Test
    public void albumIsRenamedAndDeletedButNotWhilePlaying() {
        int drive = album("Drive", 2);
        int work = album("Work", 1);
        pick(albums(), 0);
        Player.tap(mine(), 1);
        assertTrue(player.isPlaying());
        pick(albums(), 1);   // the tab shows Work, Drive plays

        Activity albums = albums();
        ListView rows = albums.findViewById(R.id.myalbum_list);
        press(rows, 0);
        answer(null, DialogInterface.BUTTON_NEGATIVE);   // 수정
        answer("Road", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Road", repository.getWordbookTitle(drive));

        press(rows, 0);
        answer(null, DialogInterface.BUTTON_POSITIVE);   // 삭제: not the album playing
        assertEquals(App.context().getString(R.string.message_cannot_delete_album), ShadowToast.getTextOfLatestToast());
        assertEquals(1, repository.countWordbook(drive));

        press(rows, 1);
        answer(null, DialogInterface.BUTTON_POSITIVE);
        answer(null, DialogInterface.BUTTON_POSITIVE);   // 삭제 확인: the album goes with its songs
        assertEquals(0, repository.countWordbook(work));
        assertEquals(0, repository.countWordbookBookmarks(work));
        assertTrue(Host.screen(albums).contains("Road\n  2 Music\n[toast]"));

        // back on the player screen the tab shows the album left, and edit mode deletes its rows
        Player.click(albums.findViewById(R.id.close_btn));
        Host.back(albums, player);
        assertEquals("Road", ((TextView) player.findViewById(R.id.nav_title)).getText().toString());
        Player.click(player.findViewById(R.id.btn_toolbar_edit));
        Player.click(mine().getChildAt(0).findViewById(R.id.media_delete));
        assertEquals(1, repository.countWordbookBookmarks(drive));
        assertEquals(Player.titles(mine()).toString(), titles(repository.getBookmarks(drive, 0)));
    }

    @Test
    public void longPressAddsOrTakesOutASongTheQueueFollowsAndAnAlbumHoldsAtMost300() {
        int full = album("Full", 0);
        for (int n = 0; n < 300; n++)
            repository.addBookmark(full, new MusicItem("x" + n, "t", "", "", "", "", "", "", "", "0", "", n, 0, "", "", "", "", ""));
        int work = album("Work", 1);   // First Light
        pick(albums(), 1);
        Player.tap(mine(), 0);
        ListView newest = Player.list(player, ListLayout0.class);

        pick(press(newest, 1), 1);   // 새벽 바람 into the album playing
        assertEquals(2, MusicLibrary.getPlayingQueue().size());
        assertEquals("First Light", MusicLibrary.getPlayingQueue().get(MusicLibrary.getCount()).getTitle());

        pick(press(newest, 0), 0);
        assertEquals(App.context().getString(R.string.message_limit_300), ShadowToast.getTextOfLatestToast());
        assertEquals(300, repository.countWordbookBookmarks(full));

        pick(press(newest, 0), 1);   // in the album already: taken out, and as it was playing, stopped
        assertEquals("[새벽 바람]", titles(repository.getBookmarks(work, 0)));
        assertEquals("[새벽 바람]", titles(MusicLibrary.getPlayingQueue()));
        assertFalse(player.isPlaying());
    }

    @Test
    public void selectedSearchResultsAreCopiedOnce() {
        int drive = album("Drive", 2);   // First Light, 새벽 바람
        Player.click(player.findViewById(R.id.btn_search));
        ((EditText) player.findViewById(R.id.edit_search)).setText("김하늘");   // 새벽 바람, Blue Hour
        Wait.until(() -> ((ListView) player.findViewById(R.id.music_list)).getCount() == 2);
        Player.click(player.findViewById(R.id.btn_myalbum_active));
        Player.click(player.findViewById(R.id.btn_myalbum_check));   // all

        pick(click(player, R.id.btn_myalbum_save), 0);

        assertEquals("[First Light, 새벽 바람, Blue Hour]", titles(repository.getBookmarks(drive, 4)));
        assertEquals(View.GONE, player.findViewById(R.id.btn_myalbum_check).getVisibility());
    }

    @Test
    public void sortPopupOrdersTheTabAndADragInUserOrderIsKeptAndFollowedByThePlayingQueue() {
        int drive = album("Drive", 3);
        pick(albums(), 0);
        Player.click(player.findViewById(R.id.btn_newest));
        Player.tap(Player.list(player, ListLayout0.class), 0);   // the newest list plays
        Player.click(player.findViewById(R.id.btn_myalbum));
        pick(click(player, R.id.btn_toolbar_align), 3);   // 제목순
        assertEquals("[First Light, Paper Boats, 새벽 바람]", Player.titles(mine()).toString());
        Player.click(Player.bar(player).findViewById(R.id.media_next));
        assertEquals("새벽 바람", Player.barText(player, R.id.song_title));   // next in the newest list
        pick(click(player, R.id.btn_toolbar_align), 4);   // 사용자 지정순: as added
        Player.tap(mine(), 0);
        Player.click(player.findViewById(R.id.btn_toolbar_edit));

        Host.draw(player, 700);   // the pager has scrolled the tab into view
        ListView mine = mine();
        press(mine, 0);   // in edit mode the press starts a drag
        Host.drop(mine.getChildAt(0), mine.getChildAt(2));

        String dragged = "[새벽 바람, Paper Boats, First Light]";
        assertEquals(dragged, Player.titles(mine).toString());
        assertEquals(dragged, titles(repository.getBookmarks(drive, 4)));
        assertEquals(dragged, titles(MusicLibrary.getPlayingQueue()));
    }

    @Test
    public void editModeDeletesARowTheQueueFollowsAndTheDeleteButtonEmptiesTheAlbum() {
        int drive = album("Drive", 3);
        pick(albums(), 0);
        pick(click(player, R.id.btn_toolbar_align), 4);
        Player.tap(mine(), 2);   // Paper Boats
        Player.click(player.findViewById(R.id.btn_toolbar_edit));

        Player.click(mine().getChildAt(0).findViewById(R.id.media_delete));
        assertEquals("[새벽 바람, Paper Boats]", titles(repository.getBookmarks(drive, 4)));
        assertEquals("[새벽 바람, Paper Boats]", titles(MusicLibrary.getPlayingQueue()));
        assertEquals(1, MusicLibrary.getCount());
        assertTrue(player.isPlaying());

        click(player, R.id.btn_toolbar_delete);
        answer(null, DialogInterface.BUTTON_POSITIVE);   // 삭제
        assertEquals(0, repository.countWordbookBookmarks(drive));
        assertEquals(0, mine().getCount());
        assertFalse(player.isPlaying());
    }

}
