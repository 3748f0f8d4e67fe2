/*
 * Starts MainActivity with no server replacement and no bypass of the gate, so the licence check
 * itself runs. The start must end on the licence error dialog, with the image library already
 * initialised along the way.
 */
package com.fentalor.mangotplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startEndsOnTheLicenceErrorDialog() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Permissions are granted as a user would grant them, so the start reaches the licence
        // check.
        Host.allowPermissions(activity);
        Host.run(500);

        assertTrue(Fresco.hasBeenInitialized());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("인증오류", shadowOf(dialog).getTitle().toString());
        assertEquals("애플리케이션의 사용권한을 확인할 수 없습니다.", shadowOf(dialog).getMessage().toString());
    }
}
