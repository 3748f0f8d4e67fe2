package testing;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.auth.AuthTokenStore;
import app.model.AccessToken;

import com.fentalor.activity.PlayerMainActivity;
import com.fentalor.activity.layout.BaseLayout;
import com.fentalor.mangotplayer.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/** The player screen as the app's start opens it, and what a user does there: pick a tab, tap a song, use the bar. */
public class Player {

    /** Registers the coupon and keeps a login with it; the app's start then logs in anew and opens the player screen. */
    public static PlayerMainActivity open(String coupon) {
        App.registerCoupon(coupon);
        new AuthTokenStore().saveToken(App.context(), new Gson().fromJson(
                "{\"access_token\":\"saved\",\"token_type\":\"bearer\",\"expire_date\":\"2099/12/31\",\"list_type\":\"all\"}", AccessToken.class));
        App.handOver(App.startBehindGate(new Intent(Intent.ACTION_MAIN)));
        Host.run(200);
        return PlayerMainActivity.instance;
    }

    /** The page of that class in the pager (the current page or a neighbour). */
    public static BaseLayout page(PlayerMainActivity player, Class<? extends BaseLayout> type) {
        ViewPager pager = player.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (type.isInstance(pager.getChildAt(i))) return (BaseLayout) pager.getChildAt(i);
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the pager");
    }

    /** The page's song list (list mode). */
    public static ListView list(PlayerMainActivity player, Class<? extends BaseLayout> type) {
        return page(player, type).findViewById(R.id.music_list);
    }

    /** The titles the list's rows show. */
    public static List<String> titles(ListView list) {
        Host.run(100);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.song_title)).getText().toString());
        }
        return titles;
    }

    /** Taps the list's row, once the list has it. */
    public static void tap(ListView list, int position) {
        Wait.until(() -> list.getCount() > position);
        Host.run(100);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Host.run(200);
    }

    /** Clicks the view as the user's finger does. */
    public static void click(View view) {
        view.performClick();
        Host.run(100);
    }

    /** The now-playing bar; song rows use the same ids, so it is found as the main layout's own child. */
    public static View bar(PlayerMainActivity player) {
        ViewGroup main = player.findViewById(R.id.main_layout);
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i).getId() == R.id.item_music_group) return main.getChildAt(i);
        }
        throw new AssertionError("no now-playing bar");
    }

    /** A text of the now-playing bar. */
    public static String barText(PlayerMainActivity player, int id) {
        return ((TextView) bar(player).findViewById(id)).getText().toString();
    }

    /** Taps the drawer menu's row with the id (80 messages, 96 request, 112 settings, 144 manual). */
    public static void menu(PlayerMainActivity player, int rowId) {
        ListView menu = player.findViewById(R.id.list_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i).getId() == rowId) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
                Host.run(100);
                return;
            }
        }
        throw new AssertionError("no menu row " + rowId);
    }
}
