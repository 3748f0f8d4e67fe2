/*
 * Covers the drawer menu and the settings screen of the player, with coupons registered by typing,
 * QR scan and NFC tag. It also covers deleting coupons and choosing the default coupon. Each test
 * opens the player with a saved login through startLoggedIn and reaches screens through
 * drawerEntry. The helpers type, scan and tag each play one way of entering a serial, up to the
 * moment the app receives it. Results are read from three places: the MediaRepository's stored
 * coupons, the saved token's list type, and the devices the test server records per coupon. A null
 * list type stands for being logged out. Most steps do not wait on their own, so the tests wait on
 * one of these before asserting.
 */
package com.fentalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.auth.AuthTokenStore;
import app.model.AccessToken;
import app.store.MediaRepository;

import com.fentalor.activity.fragment.MessageBoxFragment;
import com.fentalor.activity.fragment.RequestFragment;
import com.fentalor.activity.fragment.SettingFragment;
import com.fentalor.lib.PreferenceUtil;
import com.fentalor.mangotplayer.R;
import com.fentalor.manual.ManualMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import server.MusicServer;
import testing.App;
import testing.Host;
import testing.Player;
import testing.Wait;

/** Settings and coupons, and the drawer menu, from the player screen that the app start opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDrawerTest {
    MusicServer server;
    Context context;
    PlayerMainActivity player;

    @Before
    public void setUp() throws Exception {
        server = App.server();
        context = App.context();
    }

    /** The app start with a registered coupon and a saved login: the player screen (the manual opens over it). */
    void startLoggedIn(String serial) {
        player = Player.open(serial);
    }

    /** Opens the drawer as the menu button does and taps an entry: 0 messages, 1 request, 2 settings, 3 manual. */
    void drawerEntry(int position) {
        player.openDrawerMenu();
        Host.run(500);
        ListView menu = player.findViewById(R.id.list_menu);
        menu.performItemClick(menu.getChildAt(position), position, position);
        Host.run(300);
    }

    /**
     * Returns the fragment held by the main frame. The tests compare it by type after each drawer
     * entry.
     */
    Fragment shown() {
        return player.getSupportFragmentManager().findFragmentById(R.id.framelayout_main);
    }

    void tap(int id) {
        player.findViewById(id).performClick();
        Host.run(100);
    }

    Intent nextStarted() {
        // Robolectric queues the activities started from the application, and each call takes the
        // next one. An intent can therefore be read only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Opens the coupon dialog, enters the serial and confirms. It does not wait, so callers wait
     * on the repository or on a toast.
     */
    void type(String serial) {
        tap(R.id.btn_coupon);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(serial);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The QR screen starts the scanner; the scanner app answers with what it read. */
    void scan(String contents) {
        // Without the camera permission, the first tap only asks for it. After the permission is
        // granted, the tap below starts the QR screen.
        if (player.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            tap(R.id.btn_qrcode);   // asks for the camera; the user allows it and taps again
            Host.allowPermissions(player);
        }
        tap(R.id.btn_qrcode);
        // Launches the QR screen from the intent the player started. It then answers the scanner,
        // which the QR screen started for a result, with the extras a scanner returns.
        Activity qr = Host.launch(nextStarted());
        ShadowActivity.IntentForResult scanner = shadowOf(qr).getNextStartedActivityForResult();
        shadowOf(qr).receiveResult(scanner.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        // Having passed its result on, the QR screen must have finished.
        assertTrue(qr.isFinishing());
    }

    /** The NFC screen waits for a tag; the system hands it an NDEF intent with a text record. */
    void tag(String serial) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);   // the device has NFC, switched on
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(true);
        tap(R.id.btn_nfc);
        // Builds a single English text record holding the serial. It is delivered through
        // newIntent to an NFCActivity built from the intent that the NFC button started.
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", serial));
        Robolectric.buildActivity(NFCActivity.class, nextStarted()).setup().newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {message}));
    }

    /** The coupon list's row that shows the serial. */
    View row(String serial) {
        // Looks only at the child views on screen, not at the adapter's full count. If no row
        // shows the serial, it fails with a dump of the screen.
        ListView list = player.findViewById(R.id.auth_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.serial)).getText().toString().equals(serial)) return row;
        }
        throw new AssertionError("no row " + serial + "\n" + Host.screen(player));
    }

    String text(int id) {
        // Also asserts that the view is visible, so a hidden field fails even when its text is
        // right.
        TextView view = player.findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        return view.getText().toString();
    }

    String checked() {
        // Returns the serial of the coupon the repository marks as checked, which is the default
        // coupon.
        return new MediaRepository().getCheckedAuth().getSerialCode();
    }

    String listType() {
        // Returns the saved token's list type, or null when no token is stored.
        AccessToken token = new AuthTokenStore().loadToken(context);
        return token == null ? null : token.getListType();
    }

    @Test
    public void settingsRegisterTypedScannedAndTaggedCouponsKeepSwitchesAndShowLinkAndPages() {
        startLoggedIn("COUPON-ALL-0001");
        drawerEntry(2);
        assertTrue(shown() instanceof SettingFragment);
        // the switches get the switch scaler, which leaves their text size as laid out
        assertEquals(30f, ((TextView) player.findViewById(R.id.lteSwitch)).getTextSize(), 0f);

        // Registers one coupon of each kind: typed, scanned and tagged. Together with the coupon
        // the app started with, the repository must end with four.
        type("COUPON-ALL-0002");
        scan("COUPON-TAG-00001");
        tag("COUPON-TAG-00002");
        Wait.until(() -> new MediaRepository().countAuths() == 4);
        Host.run(100);
        ListView list = player.findViewById(R.id.auth_list);
        Set<String> rows = new HashSet<>();   // each row's serial and type, also those past the screen's end
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.serial)).getText() + " " + ((TextView) row.findViewById(R.id.auth_type)).getText());
        }
        // The typed, scanned and tagged serials must each carry the type label of the way they
        // were entered. containsAll leaves room for the row of the coupon the app started with.
        assertTrue(rows.toString(), rows.containsAll(Set.of("COUPON-ALL-0002 시리얼", "COUPON-TAG-00001 QR코드", "COUPON-TAG-00002 NFC")));
        // The tagged coupon is registered with the server for one device.
        assertEquals(1, server.devices("COUPON-TAG-00002").size());
        // Adding coupons leaves the default coupon as it was.
        assertEquals("COUPON-ALL-0001", checked());

        // Each tap turns a switch off. Reading with a default of true shows that false was
        // actually written.
        tap(R.id.lteSwitch);
        tap(R.id.messageSwitch);
        // the keys MusicService and FirebaseMessagingService read
        assertFalse(PreferenceUtil.getBooleanPref(context, "SETTING_3GLTE", true));
        assertFalse(PreferenceUtil.getBooleanPref(context, "SETTING_MESSAGE", true));

        // The privacy entry opens the browser with a view intent.
        tap(R.id.privacy);
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.vendor.example/music/android_privacy_policy.html", browser.getDataString());

        ViewPager pager = player.findViewById(R.id.adv_pager);
        // The advertisement pager fills later. Once it reports two pages, each page's WebView must
        // have loaded one of the two expected pages, in either order.
        Wait.until(() -> pager.getAdapter().getCount() == 2);
        Host.run(200);
        Set<String> pages = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(shadowOf((WebView) pager.getChildAt(i).findViewById(R.id.webview_adv)).getLastLoadedUrl());
        }
        assertEquals(Set.of("https://www.player-vendor.example/musicplayer/advertisement_page1.html",
                "https://www.player-vendor.example/musicplayer/advertisement_page2.html"), pages);
    }

    @Test
    public void drawerShowsVersionSerialAndExpiryAndOpensItsEntries() {
        startLoggedIn("COUPON-TAG-00001");
        player.openDrawerMenu();   // its slide is not drawn here: the texts are read from its views
        Host.run(500);
        assertEquals("v1.0", text(R.id.version));
        // The serial is shown with its dashes moved. COUPON-TAG-00001 without dashes is 14
        // characters, shown in groups of 4, 2, 1, 2, 1 and 4.
        assertEquals("COUP-ON-T-AG-0-0001", text(R.id.user_serial));
        assertEquals("만료일 : 2099/12/31", text(R.id.expire_date));

        drawerEntry(0);
        assertTrue(shown() instanceof MessageBoxFragment);
        drawerEntry(1);
        assertTrue(shown() instanceof RequestFragment);
        drawerEntry(2);
        assertTrue(shown() instanceof SettingFragment);
        // The manual entry starts ManualMainActivity instead of showing a fragment, with the
        // menucall extra set to true.
        drawerEntry(3);
        Intent manual = nextStarted();
        assertEquals(ManualMainActivity.class.getName(), manual.getComponent().getClassName());
        assertTrue(manual.getBooleanExtra("menucall", false));
    }

    @Test
    public void scannedAndTaggedSerialsNeedSixteenCharactersAndAWrongCouponShowsTheServersMessage() {
        startLoggedIn("COUPON-ALL-0001");
        drawerEntry(2);

        scan("COUPON-ALL-0002");   // 15 characters: not sent
        // Tagging the same 15-character serial is refused as well, with the invalid-coupon toast.
        tag("COUPON-ALL-0002");
        assertEquals(context.getString(R.string.message_invaild_coupon), ShadowToast.getTextOfLatestToast());
        scan("COUPON-TAG-00001-FROM-A-LONGER-CODE");   // the first 16 are sent
        Wait.until(() -> new MediaRepository().countAuth("COUPON-TAG-00001") == 1);
        // Neither short serial reached the server.
        assertTrue(server.devices("COUPON-ALL-0002").isEmpty());

        // A coupon the server rejects shows the server's own message text in the toast.
        type("COUPON-BAD-0001");
        Wait.until(() -> ShadowToast.showedToast("Unknown coupon number: COUPON-BAD-0001"));
    }

    @Test
    public void deletingTheCheckedCouponLogsInWithTheNextAndDeletingTheLastLogsOut() {
        startLoggedIn("COUPON-ALL-0001");
        drawerEntry(2);
        type("COUPON-NEW-0001");
        Wait.until(() -> new MediaRepository().countAuth("COUPON-NEW-0001") == 1);
        Host.run(100);

        // Removes the default coupon through its row's remove button and the confirmation dialog.
        row("COUPON-ALL-0001").findViewById(R.id.remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Login moves to the remaining coupon, so the token's list type changes to that coupon's.
        Wait.until(() -> "new".equals(listType()));
        assertTrue(server.devices("COUPON-ALL-0001").isEmpty());
        assertEquals(0, new MediaRepository().countAuth("COUPON-ALL-0001"));
        assertEquals("COUPON-NEW-0001", checked());

        // Reopens the settings so that the list shows the one remaining row.
        drawerEntry(2);
        row("COUPON-NEW-0001").findViewById(R.id.remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removing the last coupon leaves no token.
        Wait.until(() -> listType() == null);
        assertTrue(server.devices("COUPON-NEW-0001").isEmpty());
        // logged out: the drawer's request entry asks for a coupon first
        drawerEntry(1);
        assertEquals(context.getString(R.string.message_unrigister), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingAnotherDefaultLogsInWithItAndAnExpiredOneShowsTheServersMessage() {
        startLoggedIn("COUPON-ALL-0001");
        drawerEntry(2);
        type("COUPON-NEW-0001");
        type("COUPON-OLD-0001");
        Wait.until(() -> new MediaRepository().countAuths() == 3);
        Host.run(100);

        // The basic button makes the row's coupon the default and logs in with it.
        row("COUPON-NEW-0001").findViewById(R.id.basic).performClick();
        Wait.until(() -> "new".equals(listType()));
        assertEquals("COUPON-NEW-0001", checked());

        drawerEntry(2);
        row("COUPON-OLD-0001").findViewById(R.id.basic).performClick();
        // The expired coupon clears the token, and the toast carries the server's expiry message.
        Wait.until(() -> listType() == null);
        assertTrue(ShadowToast.showedToast("This coupon expired on 2020/12/31"));
    }
}
