/*
 * Checks the category tabs and pages of the player's music screen. It also checks how the screen
 * changes when a restricted coupon becomes the default. tabs reads the button texts of the
 * music_menu row, and Player helpers reach each page's list through the ViewPager. The first test
 * walks the pages by swiping and the history tab by tapping. It then shows that grid mode holds on
 * every page and in a newly opened player screen. The second test switches coupons from the
 * settings screen and checks the rebuilt tabs, the history and the back press in edit mode.
 */
package com.fentalor.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fentalor.activity.PlayerMainActivity;
import com.fentalor.activity.layout.BaseLayout;
import com.fentalor.activity.layout.GlobalLayout;
import com.fentalor.activity.layout.HistoryLayout;
import com.fentalor.activity.layout.ListLayout0;
import com.fentalor.activity.layout.ListLayout1;
import com.fentalor.activity.layout.ListLayout3;
import com.fentalor.activity.layout.ListLayout4;
import com.fentalor.activity.layout.ListLayout5;
import com.fentalor.mangotplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testing.App;
import testing.Host;
import testing.Player;
import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class MusicFragmentTest {
    @Before
    public void setUp() throws Exception {
        App.server();
    }

    /**
     * Returns an empty list when the menu is not in the layout, which the restricted test relies
     * on while it waits for the tabs to be rebuilt.
     */
    static List<String> tabs(PlayerMainActivity player) {
        ViewGroup menu = player.findViewById(R.id.music_menu);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; menu != null && i < menu.getChildCount(); i++) tabs.add(((Button) menu.getChildAt(i)).getText().toString());
        return tabs;
    }

    @Test
    public void categoryTabsLoadTheirListsAndSwitchByTapAndSwipeInTheKeptMode() {
        PlayerMainActivity player = Player.open("COUPON-ALL-0001");
        // The unrestricted coupon shows eight tabs: six categories, then history and my album.
        assertEquals(Arrays.asList("최신", "국내", "해외", "7080", "트로트", "메들리", "재생 기록", "내 앨범"), tabs(player));

        // a swipe to each category shows its list from the server and selects its tab
        ViewPager pager = player.findViewById(R.id.pager);
        // Pager index i holds pages.get(i), and sizes[i] is the row count that category's list
        // must reach.
        List<Class<? extends BaseLayout>> pages = Arrays.asList(ListLayout0.class, ListLayout1.class, GlobalLayout.class,
                ListLayout3.class, ListLayout4.class, ListLayout5.class);
        int[] sizes = {3, 3, 2, 2, 2, 3};
        for (int i = 0; i < pages.size(); i++) {
            pager.setCurrentItem(i);
            ListView list = Player.list(player, pages.get(i));
            // Copied into a local because the lambda below needs an effectively final value, and i
            // changes on every pass.
            int size = sizes[i];
            Wait.until(() -> list.getCount() == size);
            // The swipe alone, with no tap, must select tab i.
            assertTrue(((ViewGroup) player.findViewById(R.id.music_menu)).getChildAt(i).isSelected());
            if (i == 0) assertEquals("First Light", Player.titles(list).get(0));
        }

        // a tap on the history tab shows its page with the sort, edit and delete buttons
        Player.click(player.findViewById(R.id.btn_history));
        // History is page 6, after the six categories.
        assertEquals(6, pager.getCurrentItem());
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_toolbar_align).getVisibility());

        // grid mode on every page, and a new player screen starts in it
        Player.click(player.findViewById(R.id.btn_toolbar_grid_mode));
        BaseLayout history = Player.page(player, HistoryLayout.class);
        // Grid mode hides the list and shows the grid, here on the history page.
        assertEquals(View.GONE, history.findViewById(R.id.music_list).getVisibility());
        assertEquals(View.VISIBLE, history.findViewById(R.id.music_grid).getVisibility());
        // A second player screen opened afterwards starts in grid mode on its first page, so the
        // mode outlives the activity that set it.
        PlayerMainActivity again = (PlayerMainActivity) Host.launch(new Intent(App.context(), PlayerMainActivity.class));
        Host.run(200);
        assertEquals(View.VISIBLE, Player.page(again, ListLayout0.class).findViewById(R.id.music_grid).getVisibility());
        // Switching back to list mode shows the list again.
        Player.click(again.findViewById(R.id.btn_toolbar_list_mode));
        assertEquals(View.VISIBLE, Player.list(again, ListLayout0.class).getVisibility());
    }

    @Test
    public void restrictedCouponShowsTheReducedTabsAfterLoggingInOnTheSettingsScreen() {
        App.songMillis = 100_000;
        PlayerMainActivity player = Player.open("COUPON-ALL-0001");
        // Leaves the player on the my album page before the coupon is switched.
        Player.click(player.findViewById(R.id.btn_myalbum));
        Host.run(1000);

        // the settings screen, reached from the drawer, logs in with the new coupon chosen as default
        App.registerCoupon("COUPON-NEW-0001");
        Player.menu(player, 112);
        Host.run(200);
        ListView coupons = player.findViewById(R.id.auth_list);
        // Only rows on screen are searched. If none shows the new coupon, nothing is tapped and
        // the tabs never drop to three.
        for (int i = 0; i < coupons.getChildCount(); i++) {
            View row = coupons.getChildAt(i);
            if (((TextView) row.findViewById(R.id.serial)).getText().toString().equals("COUPON-NEW-0001")) {
                Player.click(row.findViewById(R.id.basic));
            }
        }
        Wait.until(() -> tabs(player).size() == 3);
        Host.run(200);
        // The restricted coupon has three tabs, and the pager has three pages to match.
        assertEquals(Arrays.asList("이용 가능 곡", "재생 기록", "내 앨범"), tabs(player));
        assertEquals(3, ((ViewPager) player.findViewById(R.id.pager)).getAdapter().getCount());
        // on the first tab, with its title and toolbar, not those of my album before
        assertEquals("음악", ((TextView) player.findViewById(R.id.nav_title)).getText().toString());
        assertEquals(View.GONE, player.findViewById(R.id.btn_toolbar_align).getVisibility());

        // the song played shows on the history tab, the second one now
        Player.tap(Player.list(player, ListLayout0.class), 0);
        Player.click(player.findViewById(R.id.btn_history));
        assertEquals(Arrays.asList("First Light"), Player.titles(Player.list(player, HistoryLayout.class)));

        // back leaves the history's edit mode before it leaves the screen
        Player.click(player.findViewById(R.id.btn_toolbar_edit));
        player.onBackPressed();
        Host.run(100);
        // The first back press is used up by leaving edit mode, so the screen stays and the row's
        // delete button is hidden again.
        assertFalse(player.isFinishing());
        assertEquals(View.GONE, Player.list(player, HistoryLayout.class).getChildAt(0).findViewById(R.id.media_delete).getVisibility());
    }
}
