package com.fentalor.activity;

import android.content.Intent;
import android.widget.ListView;

import app.auth.AuthTokenStore;
import app.model.AccessToken;

import com.fentalor.mangotplayer.R;
import com.google.gson.Gson;

import testing.App;
import testing.Host;

/** The player screen as job 2 opens it after a saved login, and its drawer entries. */
class PlayerScreen {
    static PlayerMainActivity open() {
        App.registerCoupon("COUPON-ALL-0001");
        new AuthTokenStore().saveToken(App.context(), new Gson().fromJson(
                "{\"access_token\":\"saved\",\"token_type\":\"bearer\",\"expire_date\":\"2099/12/31\",\"list_type\":\"all\"}", AccessToken.class));
        App.handOver(App.startBehindGate(new Intent(Intent.ACTION_MAIN)));
        Host.run(200);
        return PlayerMainActivity.instance;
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
