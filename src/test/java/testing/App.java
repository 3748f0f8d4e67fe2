package testing;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.service.media.MediaBrowserService;

import app.db.DbCopier;
import app.model.AccessToken;
import app.model.AuthInfo;
import app.model.PagedResult;
import app.net.ApiClient;
import app.net.ApiListener;
import app.store.MediaRepository;

import com.fentalor.lib.AppGlobals;
import com.fentalor.mangotplayer.MainActivity;
import com.fentalor.mediasession.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;

import server.MusicServer;

/** The app ready for a test: the server replacement running, and the start from behind the licence gate. */
public class App {
    private static MusicServer server;

    /** The server replacement, started once for all tests and emptied for each. */
    public static MusicServer server() throws IOException {
        if (server == null) server = MusicServer.start();
        server.reset();
        // the device's audio output: every data source plays for the given time (a test may set it after this)
        songMillis = 1000;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(songMillis, 0));
        MediaSessionService.install();
        // animations off, as on a test device: an endless animator (the playing row's level meter) would
        // otherwise ask for frame after frame, and each frame moves Robolectric's clock on
        ValueAnimator.setDurationScale(0);
        bindMusicService();
        return server;
    }

    public static MusicService service;

    /** The system's part of bindService: a fresh MusicService whose binder the app's MediaBrowser gets. */
    static void bindMusicService() {
        Intent bind = new Intent(MediaBrowserService.SERVICE_INTERFACE);
        service = Robolectric.buildService(MusicService.class, bind).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context(), MusicService.class), service.onBind(bind));
    }

    public static int songMillis = 1000;

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts MainActivity from the intent and goes on at what the licence gate calls when the licence is allowed. */
    public static MainActivity startBehindGate(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Host.allowPermissions(main);
        main.onCheckFailed(1);
        return main;
    }

    /** Runs until MainActivity has handed over, and returns the screen on top. */
    public static Activity handOver(MainActivity main) {
        Wait.until(main::isFinishing);
        Host.run(200);
        return Host.follow(main);
    }

    /** A coupon registered through the app's ApiClient and stored as the checked one, as the settings screen leaves it. */
    public static void registerCoupon(String serial) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AppGlobals.initPaths(activity, activity.getPackageName());
        new DbCopier().copyDatabase(activity);
        new MediaRepository().migrate();
        final PagedResult<AuthInfo>[] answer = new PagedResult[1];
        new ApiClient(activity, new ApiListener() {
            public void onVerified(String key, PagedResult<String> ret) { }
            public void onAccessCode(PagedResult<AuthInfo> ret) { answer[0] = ret; }
            public void onTokenSent(String key) { }
            public void onLogin(String id, PagedResult<AccessToken> ret) { }
            public void onError(int code, String key) { throw new AssertionError("registration refused: " + code); }
            public void onLoginError(int code, String key) { }
        }).requestAccessCode(serial, AuthInfo.TYPE_QRCODE);
        Wait.until(() -> answer[0] != null);
        new MediaRepository().insertAuth(answer[0].data);
        new MediaRepository().setCheckedSerial(serial);
    }
}
