/*
 * Sends a push message through the app's FirebaseMessagingService and checks what follows. The
 * message must produce a notification posted on a channel the app created, and a row in the
 * player's message list with its title, text and time. A long press and a confirmation then remove
 * the row. With the message switch off, a push must leave neither a notification nor a stored
 * message. Before each test, setUp starts the test server and opens the player with a coupon.
 */
package com.fentalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.store.MediaRepository;

import com.fentalor.firebase.FirebaseMessagingService;
import com.fentalor.mangotplayer.R;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.List;

import testing.App;
import testing.Host;
import testing.Player;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    PlayerMainActivity player;
    NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        App.server();
        player = Player.open("COUPON-ALL-0001");
        notifications = (NotificationManager) App.context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The push service delivers a message: URL-encoded JSON with a title and a text under "message". */
    void push(String title, String text) throws Exception {
        // The JSON is joined by string concatenation, so title and text must not contain quotes or
        // backslashes.
        String json = "{\"title\":\"" + title + "\",\"text\":\"" + text + "\"}";
        // The service is created through Robolectric, and onMessageReceived is called on it
        // directly with the encoded JSON.
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("app").addData("message", URLEncoder.encode(json, "UTF-8")).build());
    }

    @Test
    public void pushedMessageIsNotifiedListedAndDeleted() throws Exception {
        push("Notice", "New songs this week");

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Exactly one notification is posted for one push.
        assertEquals(1, posted.size());
        // the system posts only on a channel the app has made
        String channel = posted.get(0).getChannelId();
        assertTrue(channel != null && notifications.getNotificationChannel(channel) != null);
        assertEquals("Notice", shadowOf(posted.get(0)).getContentTitle());

        Player.menu(player, 80);
        ListView list = player.findViewById(R.id.message_list);
        View row = list.getChildAt(0);
        assertEquals("Notice", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("New songs this week", ((TextView) row.findViewById(R.id.message)).getText().toString());
        // The time column must read as four-digit year, month and day, then hours, minutes and
        // seconds.
        assertTrue(((TextView) row.findViewById(R.id.write_datetime)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // The long press opens a confirmation dialog whose positive button deletes the message;
        // Host.run(100) gives that work time before the list is checked.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(100);

        assertEquals(0, list.getCount());
        // With the only message gone, the list is empty and the empty-state view is shown.
        assertEquals(View.VISIBLE, player.findViewById(R.id.nothing_data).getVisibility());
    }

    @Test
    public void messageSwitchOffDropsPushes() throws Exception {
        Player.menu(player, 112);
        // The click turns the message switch off; the push below is then dropped.
        player.findViewById(R.id.messageSwitch).performClick();

        push("Notice", "Dropped");

        // Neither a notification nor a stored message results from the dropped push.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(new MediaRepository().getMessages().isEmpty());
    }
}
