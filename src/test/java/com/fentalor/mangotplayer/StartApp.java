package com.fentalor.mangotplayer;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.MusicServer;
import testing.Host;

/**
 * The start (README): launches MainActivity as the launcher does, with the server replacement
 * running, answers the permission requests as a user who allows them, and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        MusicServer server = MusicServer.start();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("com.fentalor.mangotplayer", MainActivity.class.getName());
            Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
            Host.allowPermissions(activity);
            Host.run(3000);
            System.out.println(Host.screen(Host.follow(activity)));
        } finally {
            server.stop();
        }
    }
}
