/*
 * Drives the song-request form on the player screen with Robolectric, against the test music
 * server. setUp starts the server, opens the player with a coupon and reaches the form through
 * Player.menu. request fills the three EditTexts and taps the request button. Each test then
 * checks the toast that was shown and the list of requests the server recorded.
 */
package com.fentalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.fentalor.mangotplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.MusicServer;
import testing.App;
import testing.Host;
import testing.Player;
import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    MusicServer server;
    PlayerMainActivity player;

    @Before
    public void setUp() throws Exception {
        server = App.server();
        player = Player.open("COUPON-ALL-0001");
        Player.menu(player, 96);
    }

    void request(String title, String singer, String album) {
        ((EditText) player.findViewById(R.id.title)).setText(title);
        ((EditText) player.findViewById(R.id.singer)).setText(singer);
        ((EditText) player.findViewById(R.id.album)).setText(album);
        player.findViewById(R.id.btn_request).performClick();
    }

    @Test
    public void requestReachesTheServerAndClearsTheForm() {
        // The title mixes Hangul, a space and an ampersand, so the assertions below prove that the
        // text reaches the server unchanged, not cut or escaped.
        request("봄날 & Spring", "Hana Park", "Morning Sketches");
        // Waiting for either toast lets a failed send end the wait too. It then shows up as a
        // mismatch at the next assertion instead of hanging the wait.
        Wait.until(() -> ShadowToast.showedToast(player.getString(R.string.message_request_success))
                || ShadowToast.showedToast(player.getString(R.string.message_request_failure)));

        assertEquals(player.getString(R.string.message_request_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.songRequests().size());
        Map<String, String> request = server.songRequests().get(0);
        assertEquals("봄날 & Spring", request.get("songTitle"));
        assertEquals("Hana Park", request.get("songArtist"));
        assertEquals("Morning Sketches", request.get("songAlbum"));
        // Only the title field is checked for clearing after a successful send.
        assertEquals("", ((EditText) player.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void eachEmptyFieldIsNamedAndNothingIsSent() {
        // A single space counts as empty, so the input is trimmed before the check. Each call
        // replaces all three fields, and each missing field gets its own message.
        request(" ", "Hana Park", "Morning Sketches");
        assertEquals(player.getString(R.string.message_input_title), ShadowToast.getTextOfLatestToast());
        request("First Light", "", "Morning Sketches");
        assertEquals(player.getString(R.string.message_input_singer), ShadowToast.getTextOfLatestToast());
        request("First Light", "Hana Park", "");
        assertEquals(player.getString(R.string.message_input_album), ShadowToast.getTextOfLatestToast());
        // The host runs before the server's list is read, so a request sent in the background
        // despite the refusals would be counted.
        Host.run(300);
        assertTrue(server.songRequests().isEmpty());
    }
}
