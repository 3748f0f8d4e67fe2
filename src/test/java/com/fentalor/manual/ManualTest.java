/*
 * Tests the manual: its page navigation, the do-not-show-again checkbox with its two preferences,
 * and the privacy link. It also checks the rules that decide whether a start opens the manual over
 * the player by itself. loggedIn registers a coupon and stores a far-future token so that the
 * start logs straight in. shown sets the two display preferences before a start. start runs
 * MainActivity behind the licence gate and returns the screen it hands over to.
 */
package com.fentalor.manual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.auth.AuthTokenStore;
import app.model.AccessToken;

import com.fentalor.activity.PlayerMainActivity;
import com.fentalor.lib.PreferenceUtil;
import com.fentalor.mangotplayer.R;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import testing.App;
import testing.Host;
import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class ManualTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        App.server();
        context = App.context();
    }

    void loggedIn() {
        App.registerCoupon("COUPON-ALL-0001");
        // This saved login is what the start logs in with; its date keeps it from expiring.
        new AuthTokenStore().saveToken(context, new Gson().fromJson(
                "{\"access_token\":\"old\",\"token_type\":\"bearer\",\"expire_date\":\"2099/12/31\",\"list_type\":\"all\"}", AccessToken.class));
    }

    Activity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    Activity start(Intent intent) {
        return App.handOver(App.startBehindGate(intent));
    }

    Fragment page(Activity manual) {
        // Fragment transactions are committed asynchronously, so pending main-thread work runs
        // before the manual's frame is asked for its current page.
        Host.run(0);
        return ((ManualMainActivity) manual).getSupportFragmentManager().findFragmentById(R.id.framelayout_manual);
    }

    @Test
    public void pagesBackCheckboxPrivacyAndClose() {
        loggedIn();
        ManualMainActivity manual = (ManualMainActivity) start();
        assertTrue(page(manual) instanceof MainFragment);
        assertTrue(((AnimationDrawable) ((ImageView) manual.findViewById(R.id.manual_mangot_ani)).getBackground()).isRunning());

        int[] buttons = {R.id.manual_main_menu_div_btn, R.id.manual_main_search_btn, R.id.manual_main_search_save_btn,
                R.id.manual_main_menu_func_btn, R.id.manual_main_jacket_btn, R.id.manual_main_myalbum_btn};
        Class<?>[] pages = {MenuDivFragment.class, SearchFragment.class, SearchSaveFragment.class,
                MenuFuncFragment.class, JacketFragment.class, MyAlbumFragment.class};
        // Each main-page button opens its own page, and back returns to the main page rather than
        // leaving the manual.
        for (int i = 0; i < buttons.length; i++) {
            manual.findViewById(buttons[i]).performClick();
            assertEquals(pages[i], page(manual).getClass());
            manual.onBackPressed();
            assertTrue(page(manual) instanceof MainFragment);
        }

        // ticked: today is stored and counted; unticked: taken back
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        CheckBox notAgain = manual.findViewById(R.id.notagain);
        // Ticking stores a count of 1. Unticking sets the date to empty and the count to 0, which
        // the unusual defaults "?" and -9 confirm.
        notAgain.performClick();
        assertEquals(today, PreferenceUtil.getStringPref(context, "MENUAL_DISPLAY_DATE_KEY", ""));
        assertEquals(1, PreferenceUtil.getIntPref(context, "MENUAL_DISPLAY_COUNT_KEY", 0));
        notAgain.performClick();
        assertEquals("", PreferenceUtil.getStringPref(context, "MENUAL_DISPLAY_DATE_KEY", "?"));
        assertEquals(0, PreferenceUtil.getIntPref(context, "MENUAL_DISPLAY_COUNT_KEY", -9));

        // the privacy page opens in the browser while the network is on, else a toast tells to turn it on
        manual.findViewById(R.id.privacy).performClick();
        // The browser is started through the application, so its next started activity is the view
        // intent.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.vendor.example/AndroidPrivacyPolicy/privacy_policy_android_kor_mangot.html", browser.getDataString());
        // With no active network, the same click shows a toast instead.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        manual.findViewById(R.id.privacy).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("네트워크를 활성화"));

        // close on a page opened from the main page closes the manual, not only that page
        manual.findViewById(R.id.manual_main_jacket_btn).performClick();
        assertEquals(JacketFragment.class, page(manual).getClass());
        manual.findViewById(R.id.close_btn).performClick();
        assertTrue(manual.isFinishing());
    }

    void shown(String date, int count) {
        // The key names are used exactly as the app stores them.
        PreferenceUtil.putStringPref(context, "MENUAL_DISPLAY_DATE_KEY", date);
        PreferenceUtil.putIntPref(context, "MENUAL_DISPLAY_COUNT_KEY", count);
    }

    @Test
    public void opensByItselfOnceADayAtMostThreeTimes() {
        loggedIn();
        // No display preferences exist yet, so this first start opens the manual.
        ManualMainActivity manual = (ManualMainActivity) start();
        ((CheckBox) manual.findViewById(R.id.notagain)).performClick();
        // Closing after the tick stores today with a count of 1.
        manual.findViewById(R.id.close_btn).performClick();
        // ticked today: not again today
        assertTrue(start() instanceof PlayerMainActivity);

        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        // Yesterday with count 3 is at the limit, so the player opens. Count 2 is under it, so the
        // manual opens again.
        shown(yesterday, 3);
        assertTrue(start() instanceof PlayerMainActivity);
        shown(yesterday, 2);
        assertTrue(start() instanceof ManualMainActivity);
    }

    @Test
    public void drawerEntryAlwaysOpensItWithoutTheCheckbox() {
        loggedIn();
        // Today with count 3 would block the automatic opening on both rules, so the manual can
        // only come from the drawer.
        shown(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), 3);
        PlayerMainActivity player = (PlayerMainActivity) start();

        player.openDrawerMenu();
        ListView menu = player.findViewById(R.id.list_menu);
        // The list's rows are created before the click, so item 3, the manual entry, can be
        // clicked.
        shadowOf(menu).populateItems();
        shadowOf(menu).performItemClick(3);
        Activity manual = Host.follow(player);

        assertTrue(manual instanceof ManualMainActivity);
        assertTrue(page(manual) instanceof MainFragment);
        // When opened from the drawer, the manual hides the checkbox.
        assertEquals(View.GONE, manual.findViewById(R.id.notagain).getVisibility());
    }

    @Test
    public void opensAfterTheFirstLoginFromTheSettingsScreen() {
        // An empty date and count 2 are under the limit, so the first login through the link leads
        // on to the manual.
        shown("", 2);
        Activity player = start(new Intent(Intent.ACTION_VIEW, Uri.parse("mangotplayer://coupon?serial=COUPON-ALL-0002")));
        Wait.until(() -> new AuthTokenStore().loadToken(context) != null);

        // The manual opens over the player once the login has stored its token.
        assertTrue(Host.follow(player) instanceof ManualMainActivity);
    }
}
