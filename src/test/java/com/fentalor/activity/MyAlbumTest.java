package com.fentalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import app.auth.AuthTokenStore;
import app.model.AccessToken;
import app.model.MusicItem;
import app.store.MediaRepository;

import com.fentalor.activity.layout.ListLayout0;
import com.fentalor.activity.layout.MyAlbumLayout;
import com.fentalor.mangotplayer.R;
import com.fentalor.mediasession.MusicLibrary;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import testing.App;
import testing.Host;
import testing.Wait;

/** Job 10, my albums: the album screen in its modes, and the my-album tab of the player screen that job 2 opens. */
@RunWith(RobolectricTestRunner.class)
public class MyAlbumTest {
    PlayerMainActivity player;
    MediaRepository repository = new MediaRepository();

    @Before
    public void setUp() throws Exception {
        // a new process: no song playing from an earlier test
        MusicLibrary.setPosition(0, -1);
        MusicLibrary.clearCurrentSong();
        App.server();
        App.registerCoupon("COUPON-ALL-0001");
        new AuthTokenStore().saveToken(App.context(), new Gson().fromJson(
                "{\"access_token\":\"saved\",\"token_type\":\"bearer\",\"expire_date\":\"2099/12/31\",\"list_type\":\"all\"}", AccessToken.class));
        App.handOver(App.startBehindGate(new Intent(Intent.ACTION_MAIN)));
        player = PlayerMainActivity.instance;
        Wait.until(() -> list(ListLayout0.class).getCount() == 3);
    }

    ListView list(Class<?> page) {
        ViewPager pager = player.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (page.isInstance(pager.getChildAt(i))) return pager.getChildAt(i).findViewById(R.id.music_list);
        throw new AssertionError("no page " + page.getSimpleName());
    }

    Activity click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Host.run(100);
        return Host.follow(screen);
    }

    /** Types the text (if any) into the showing dialog and presses its button. */
    void answer(String text, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null) ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        dialog.getButton(button).performClick();
        Host.run(100);
    }

    void tap(ListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        Host.run(100);
    }

    /** A long press on the row, as the list reports it; returns the screen then on top. */
    Activity press(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        Host.run(100);
        return Host.follow(player);
    }

    /** The album screen from the my-album tab's button (mode 0). */
    Activity albums() {
        click(player, R.id.btn_myalbum);
        return click(player, R.id.btn_toolbar_myalbum);
    }

    /** Picks the row on the album screen (or the sort popup) and comes back to the player screen. */
    void pick(Activity screen, int row) {
        tap(screen.findViewById(screen instanceof MyAlbumListActivity ? R.id.myalbum_list : R.id.align_list), row);
        Wait.until(screen::isFinishing);
        Host.back(screen, player);
    }

    int album(String title, int songs) {
        int id = repository.getNextWordbookId();
        repository.insertWordbook(id, title);
        for (int i = 0; i < songs; i++) repository.addBookmark(id, MusicLibrary.getAllSongs().get(i));
        return id;
    }

    ArrayList<String> titles(ArrayList<MusicItem> songs) {
        ArrayList<String> titles = new ArrayList<>();
        for (MusicItem song : songs) titles.add(song.getTitle());
        return titles;
    }

    String title() {
        return ((TextView) player.findViewById(R.id.nav_title)).getText().toString();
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
        assertEquals("Work", title());

        Activity add = press(list(ListLayout0.class), 0);
        pick(add, 1);

        assertEquals("[First Light]", titles(MusicLibrary.getFavoriteSongs()).toString());
        assertEquals(1, list(MyAlbumLayout.class).getCount());
    }

    /**
     * Taps the tab's row: the app sets the playing album's state (MusicLibrary's queue, position,
     * album, count and current song), then asks the media session to play, which Robolectric's
     * session refuses until issue 7's session relay is in (testing/).
     */
    void play(int row) {
        try {
            tap(list(MyAlbumLayout.class), row);
        } catch (UnsupportedOperationException noSessionRelay) {
            MusicLibrary.clearMetadata();   // built for the refused queue item
        }
    }

    @Test
    public void albumIsRenamedAndDeletedButNotWhilePlaying() {
        int drive = album("Drive", 2);
        int work = album("Work", 1);
        pick(albums(), 0);
        play(1);

        Activity albums = albums();
        ListView rows = albums.findViewById(R.id.myalbum_list);
        press(rows, 0);
        answer(null, DialogInterface.BUTTON_NEGATIVE);   // 수정
        answer("Road", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Road", repository.getWordbookTitle(drive));

        press(rows, 0);
        answer(null, DialogInterface.BUTTON_POSITIVE);   // 삭제: the playing album stays
        assertEquals(App.context().getString(R.string.message_cannot_delete_album), ShadowToast.getTextOfLatestToast());
        assertEquals(1, repository.countWordbook(drive));

        press(rows, 1);
        answer(null, DialogInterface.BUTTON_POSITIVE);
        answer(null, DialogInterface.BUTTON_POSITIVE);   // 삭제 확인: the album goes with its songs
        assertEquals(0, repository.countWordbook(work));
        assertEquals(0, repository.countWordbookBookmarks(work));
        assertTrue(Host.screen(albums).contains("Road\n  2 Music\n[toast]"));
    }

    @Test
    public void longPressAddsOrRemovesASongUpTo300() {
        long t = System.currentTimeMillis();
        int full = album("Full", 0);
        for (int n = 0; n < 300; n++)
            repository.addBookmark(full, new MusicItem("x" + n, "t", "", "", "", "", "", "", "", "0", "", n, 0, "", "", "", "", ""));
        System.out.println("fill ms " + (System.currentTimeMillis() - t));
        int work = album("Work", 1);

        pick(press(list(ListLayout0.class), 0), 0);
        assertEquals(App.context().getString(R.string.message_limit_300), ShadowToast.getTextOfLatestToast());
        assertEquals(300, repository.countWordbookBookmarks(full));

        pick(press(list(ListLayout0.class), 0), 1);   // in the album already: taken out
        assertEquals(0, repository.countWordbookBookmarks(work));
    }

    @Test
    public void selectedSearchResultsAreCopiedOnce() {
        int drive = album("Drive", 2);   // First Light, 새벽 바람
        click(player, R.id.btn_search);
        ((EditText) player.findViewById(R.id.edit_search)).setText("김하늘");   // 새벽 바람, Blue Hour
        ListView found = player.findViewById(R.id.music_list);
        Wait.until(() -> found.getCount() == 2);
        click(player, R.id.btn_myalbum_active);
        click(player, R.id.btn_myalbum_check);   // all

        pick(click(player, R.id.btn_myalbum_save), 0);

        assertEquals("[First Light, 새벽 바람, Blue Hour]", titles(repository.getBookmarks(drive, 4)).toString());
        assertEquals(View.GONE, player.findViewById(R.id.btn_myalbum_check).getVisibility());
    }

    @Test
    public void sortPopupOrdersTheTabAndUserOrderIsDraggedInEditMode() {
        int drive = album("Drive", 3);
        pick(albums(), 0);
        Activity align = click(player, R.id.btn_toolbar_align);
        pick(align, 3);   // 제목순
        assertEquals("[First Light, Paper Boats, 새벽 바람]", titles(MusicLibrary.getFavoriteSongs()).toString());
        pick(click(player, R.id.btn_toolbar_align), 4);   // 사용자 지정순: the order songs were added in
        play(0);
        click(player, R.id.btn_toolbar_edit);

        ListView mine = list(MyAlbumLayout.class);
        Host.draw(player, 700);   // the pager has scrolled the tab into view
        press(mine, 0);   // in edit mode the press starts a drag
        Host.drop(mine.getChildAt(0), mine.getChildAt(2));

        String dragged = "[새벽 바람, Paper Boats, First Light]";
        assertEquals(dragged, titles(MusicLibrary.getFavoriteSongs()).toString());
        assertEquals(dragged, titles(repository.getBookmarks(drive, 4)).toString());
        assertEquals(dragged, titles(MusicLibrary.getPlayingQueue()).toString());
        System.out.println("count " + MusicLibrary.getCount());
    }

    @Test
    public void editModeDeletesARowAndTheDeleteButtonEmptiesTheAlbum() {
        int drive = album("Drive", 3);
        pick(albums(), 0);
        pick(click(player, R.id.btn_toolbar_align), 4);
        play(2);   // Paper Boats
        click(player, R.id.btn_toolbar_edit);

        list(MyAlbumLayout.class).getChildAt(0).findViewById(R.id.media_delete).performClick();
        Host.run(100);
        assertEquals("[새벽 바람, Paper Boats]", titles(repository.getBookmarks(drive, 4)).toString());
        assertEquals("[새벽 바람, Paper Boats]", titles(MusicLibrary.getPlayingQueue()).toString());
        assertEquals(1, MusicLibrary.getCount());

        click(player, R.id.btn_toolbar_delete);
        answer(null, DialogInterface.BUTTON_POSITIVE);   // 삭제
        assertEquals(0, repository.countWordbookBookmarks(drive));
        assertEquals(0, list(MyAlbumLayout.class).getCount());
    }

}
