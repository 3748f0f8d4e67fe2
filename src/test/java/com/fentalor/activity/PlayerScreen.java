package com.fentalor.activity;

import android.widget.ListView;

import com.fentalor.mangotplayer.R;

import testing.Host;
import testing.Player;

/** The player screen as job 2 opens it after a saved login, and its drawer entries. */
class PlayerScreen {
    static PlayerMainActivity open() {
        return Player.open("COUPON-ALL-0001");
    }

    /** Opens the drawer with the menu button and taps its entry (0 messages, 1 request, 2 settings). */
    static void drawer(PlayerMainActivity player, int entry) {
        player.findViewById(R.id.btn_menu).performClick();
        Host.run(300);
        ListView menu = player.findViewById(R.id.list_menu);
        menu.performItemClick(menu.getChildAt(entry), entry, entry);
        Host.run(300);
    }
}
