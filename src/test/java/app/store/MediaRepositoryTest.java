/*
 * Tests MediaRepository on the app's bundled database: before each test the paths are set, the
 * database is copied in through a started activity, and then migrated. The tests cover auth rows,
 * which row is checked, expiry updates, and the play history's one-row-per-song rule and size cap.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;

import app.db.DbCopier;
import app.model.AuthInfo;
import app.model.MusicItem;

import com.fentalor.lib.AppGlobals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MediaRepositoryTest {

    @Before
    public void copyDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        AppGlobals.initPaths(context, context.getPackageName());
        new DbCopier().copyDatabase(Robolectric.setupActivity(Activity.class));
        new MediaRepository().migrate();
    }

    static MusicItem song(int n) {
        // n becomes the numeric id and the last id text, and it shapes the source and image, so
        // each n gives a distinct song.
        return new MusicItem("m" + n, "title " + n, "album", "artist", "pop", "http://h/" + n + ".mp3",
                "http://h/" + n + ".png", "1", "10", "60000", "http://h", n, 3, "t200", "t500", "t700", "" + n, "");
    }

    @Test
    public void authRowsAreReadBackAsWrittenAndTheCheckMoves() {
        MediaRepository repository = new MediaRepository();
        // Only SERIAL-A is inserted with "Y", and it is the row that getCheckedAuth returns.
        repository.insertAuth(new AuthInfo("SERIAL-A", 1, "Y", "device-1", "회사", "2030/01/31", "2024/01/01", "all", "상품", 1));
        repository.insertAuth(new AuthInfo("SERIAL-B", 2, "N", "device-1", "c", "2031/02/28", "2024/02/01", "kr", "p", 1));

        AuthInfo checked = repository.getCheckedAuth();
        assertEquals("SERIAL-A", checked.getSerialCode());
        assertEquals("device-1", checked.getDeviceId());
        assertEquals("회사", checked.getCompanyName());
        assertEquals("2030/01/31", checked.getExpireDate());
        assertEquals("상품", checked.getProductName());

        // Checking another serial moves the check; an unknown serial leaves no row checked, so
        // null comes back.
        repository.setCheckedSerial("SERIAL-B");
        assertEquals("SERIAL-B", repository.getCheckedAuth().getSerialCode());
        repository.setCheckedSerial("UNKNOWN");
        assertNull(repository.getCheckedAuth());

        // Changing SERIAL-A's expiry must leave SERIAL-B's playlist as written.
        repository.updateAuthExpire("SERIAL-A", "2029/12/31", 0);
        ArrayList<AuthInfo> auths = new ArrayList<AuthInfo>();
        repository.loadAuths(auths, false);
        assertEquals(2, auths.size());
        // The order of loadAuths is not assumed, so each row is found by its serial.
        AuthInfo a = auths.get(0).getSerialCode().equals("SERIAL-A") ? auths.get(0) : auths.get(1);
        assertEquals("2029/12/31", a.getExpireDate());
        assertEquals("kr", (a == auths.get(0) ? auths.get(1) : auths.get(0)).getPlaylist());
    }

    @Test
    public void historyKeepsOneRowPerSongAndDropsTheOldestAtTheCap() {
        MediaRepository repository = new MediaRepository();
        repository.saveHistory(song(1));
        // Saving the same song twice keeps one history row, and the whole row, 700 thumbnail
        // included, reads back.
        repository.saveHistory(song(1));
        ArrayList<MusicItem> history = repository.getHistory(0);
        assertEquals(1, history.size());
        assertEquals("http://h/1.mp3", history.get(0).getSource());
        assertEquals("t700", history.get(0).getThumb700());

        // 200 more distinct songs make 201 in all, yet getHistory(0) returns 199, so the oldest
        // rows are dropped.
        for (int i = 2; i <= 201; i++) repository.saveHistory(song(i));
        assertEquals(199, repository.getHistory(0).size());
    }
}
