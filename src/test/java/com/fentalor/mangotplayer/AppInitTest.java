/*
 * Starts MainActivity from behind the licence gate in four situations and checks where each one
 * leads. A saved, unexpired login logs in again and opens the player with the manual over it. No
 * network ends with a toast, and an expired token is cleared. A coupon deep link is registered
 * through the settings screen. saveToken stores a token whose access token is "old", so a new
 * login shows up as that value changing.
 */
package com.fentalor.mangotplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import app.auth.AuthTokenStore;
import app.model.AccessToken;
import app.store.MediaRepository;

import com.fentalor.activity.PlayerMainActivity;
import com.fentalor.lib.PreferenceUtil;
import com.fentalor.manual.ManualMainActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.MusicServer;
import testing.App;
import testing.Host;
import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class AppInitTest {
    MusicServer server;
    Context context;

    @Before
    public void setUp() throws Exception {
        server = App.server();
        context = App.context();
    }

    void saveToken(String expireDate) {
        // Only the expiry date varies: "2099/12/31" keeps the login valid and "2001/01/01" makes
        // it expired.
        new AuthTokenStore().saveToken(context, new Gson().fromJson(
                "{\"access_token\":\"old\",\"token_type\":\"bearer\",\"expire_date\":\"" + expireDate + "\",\"list_type\":\"all\"}", AccessToken.class));
    }

    @Test
    public void savedLoginLogsInSendsThePushTokenAndOpensThePlayer() {
        App.registerCoupon("COUPON-ALL-0001");
        saveToken("2099/12/31");

        MainActivity main = App.startBehindGate(new Intent(Intent.ACTION_MAIN));
        // the player screen opens, and over it the manual on its first day
        assertTrue(App.handOver(main) instanceof ManualMainActivity);
        assertNotNull(PlayerMainActivity.instance);
        String pushToken = PreferenceUtil.getStringPref(context, "FCM_TOKEN_KEY", "");
        // The push token the app keeps in its preferences must be among those the server recorded
        // for the coupon.
        assertTrue(server.pushTokens("COUPON-ALL-0001").contains(pushToken));
        // A fresh login has replaced the saved "old" access token.
        assertFalse(new AuthTokenStore().loadToken(context).getAccessToken().equals("old"));
    }

    @Test
    public void offlineStartToastsAndFinishes() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the start must stop itself.
        shadowOf(manager).setActiveNetworkInfo(null);

        MainActivity main = App.startBehindGate(new Intent(Intent.ACTION_MAIN));
        // Gives the start time to show its toast and finish.
        Host.run(1500);

        assertTrue(main.isFinishing());
        assertEquals(context.getString(R.string.message_network_unconnect_not_run), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredTokenIsClearedWithItsToast() {
        saveToken("2001/01/01");

        App.handOver(App.startBehindGate(new Intent(Intent.ACTION_MAIN)));

        // The expired token is removed from the store, not just ignored.
        assertNull(new AuthTokenStore().loadToken(context));
        assertTrue(ShadowToast.showedToast(context.getString(R.string.message_expire_date)));
    }

    @Test
    public void deepLinkSerialIsRegisteredFromTheSettingsScreen() {
        // Without a stored token, the start hands the link's serial to the settings screen.
        new AuthTokenStore().saveToken(context, null);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mangotplayer://coupon?serial=COUPON-ALL-0002"));

        App.handOver(App.startBehindGate(link));
        // the settings screen registers the serial, then logs in with it as the first coupon
        Wait.until(() -> new AuthTokenStore().loadToken(context) != null);

        // One stored auth entry for the serial and one device on the server.
        assertEquals(1, new MediaRepository().countAuth("COUPON-ALL-0002"));
        assertEquals(1, server.devices("COUPON-ALL-0002").size());
    }
}
