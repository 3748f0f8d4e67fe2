/*
 * Runs ApiClient and NetworkManager against a local test MusicServer under Robolectric: coupons
 * are registered, logged in or refused, and a search is read page by page; a socket factory is
 * also checked against certificate host names. Each ApiClient call answers through an ApiListener,
 * and Answers records those answers. The register and login helpers block in Wait.until until
 * either the success field or an error code is set. A fixed device serial is set before each test.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import app.auth.AuthTokenStore;
import app.model.AccessToken;
import app.model.AuthInfo;
import app.model.MusicItem;
import app.model.MusicList;
import app.model.PagedResult;

import com.fentalor.lib.AppGlobals;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import javax.net.ssl.SSLException;

import org.apache.http.params.BasicHttpParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import server.MusicServer;
import testing.App;
import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class ServerProtocolTest {
    static MusicServer server;
    Context context;

    @Before
    public void setUp() throws Exception {
        server = App.server();
        context = RuntimeEnvironment.getApplication();
        AppGlobals.deviceSerial = "device-1";
    }

    /**
     * Keeps only the access-code result, the login result and the last error code; the other
     * callbacks are ignored.
     */
    static class Answers implements ApiListener {
        PagedResult<AuthInfo> accessCode;
        PagedResult<AccessToken> login;
        int error;

        public void onVerified(String key, PagedResult<String> ret) { }
        public void onAccessCode(PagedResult<AuthInfo> ret) { accessCode = ret; }
        public void onTokenSent(String key) { }
        public void onLogin(String id, PagedResult<AccessToken> ret) { login = ret; }
        public void onError(int code, String key) { error = code; }
        public void onLoginError(int code, String key) { error = code; }
    }

    Answers register(String serial) {
        Answers answers = new Answers();
        new ApiClient(context, answers).requestAccessCode(serial, 1);
        // The wait ends on either field, so a refused request also ends it, with its code in
        // error.
        Wait.until(() -> answers.accessCode != null || answers.error != 0);
        return answers;
    }

    Answers login(String serial) {
        Answers answers = new Answers();
        new ApiClient(context, answers).login(serial, true);
        Wait.until(() -> answers.login != null || answers.error != 0);
        return answers;
    }

    @Test
    public void registeredCouponLogsInAndTheTokenIsStored() {
        // Registering answers with the product the coupon unlocks, here one valid until
        // 2099/12/31.
        AuthInfo product = register("COUPON-NEW-0001").accessCode.data;
        assertEquals("COUPON-NEW-0001", product.getSerialCode());
        assertEquals("2099/12/31", product.getExpireDate());

        Answers answers = login("COUPON-NEW-0001");
        assertEquals(200, answers.login.statusCode);
        // A successful login stores the token, and its access token becomes AppGlobals' serial
        // code.
        AccessToken token = new AuthTokenStore().loadToken(context);
        assertEquals("new", token.getListType());
        assertEquals("2099/12/31", token.getExpireDate());
        assertEquals(token.getAccessToken(), AppGlobals.getSerialCode());
    }

    @Test
    public void unknownAndExpiredCouponsAreRefusedWithTheServersMessage() {
        Answers unknown = register("NO-SUCH-COUPON");
        // A refused coupon reaches onError with code 200 and shows a non-empty toast, so a 200
        // here still means rejection.
        assertEquals(200, unknown.error);
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        // typed with a space and an ampersand, the code reaches the server whole
        assertEquals(200, register("NO SUCH & COUPON").error);
        // The toast ends with the coupon text exactly as sent, space and ampersand included.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("NO SUCH & COUPON"));

        register("COUPON-OLD-0001");
        // Any token from an earlier login is cleared, so the null check below shows that this
        // login stored nothing.
        new AuthTokenStore().saveToken(context, null);
        Answers answers = login("COUPON-OLD-0001");
        // An expired coupon's login returns status 400, and its toast carries the expiry date.
        assertEquals(400, answers.login.statusCode);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("2020/12/31"));
        assertNull(new AuthTokenStore().loadToken(context));
    }

    @Test
    public void secureSocketsCheckTheHostNameAgainstTheCertificate() throws Exception {
        TrustAllSocketFactory factory = new TrustAllSocketFactory();
        // Connecting by the name that the certificate carries succeeds; the socket is closed
        // straight away.
        factory.connectSocket(null, "api.service.example", 443, null, 0, new BasicHttpParams()).close();
        try {
            // the same server, reached by a name its certificate does not carry
            factory.connectSocket(null, "localhost", 443, null, 0, new BasicHttpParams());
            fail();
        } catch (SSLException expected) {
        }
    }

    @Test
    public void searchPagesThroughAllMatches() {
        register("COUPON-ALL-0001");
        login("COUPON-ALL-0001");
        List<MusicItem> found = new ArrayList<MusicItem>();
        // Pages of 2 are fetched until one comes back short; e.g. 5 matches give pages of 2, 2 and
        // 1 and the loop stops after page 3, while 4 matches need an empty page 3.
        for (int page = 1; ; page++) {
            final List<MusicItem> pageItems = new ArrayList<MusicItem>();
            // A one-element array lets the anonymous callback set a flag that the lambda in
            // Wait.until can read.
            final boolean[] done = {false};
            new NetworkManager(context, "http://api.player.example/api/app/searchsongs_v2?type=all&orderby=acc&pagesize=2&page=" + page + "&keyword=a") {
                @Override
                public void onResult(boolean isSuccess, ApiResponse apiResponse, String msg) {
                    assertTrue(isSuccess);
                    MusicList<MusicItem> list = new Gson().fromJson(apiResponse.getBodyText(), new TypeToken<MusicList<MusicItem>>() {}.getType());
                    pageItems.addAll(list.music);
                    done[0] = true;
                }
            }.requestGet();
            Wait.until(() -> done[0]);
            found.addAll(pageItems);
            if (pageItems.size() < 2) break;
        }
        // Ids go into a set, so equal sizes prove that no song came back on two pages.
        HashSet<Long> ids = new HashSet<Long>();
        for (MusicItem item : found) {
            ids.add(item.getId());
            // Every result must contain "a" in its title, artist or album, compared in lower case.
            String text = (item.getTitle() + item.getArtist() + item.getAlbum()).toLowerCase();
            assertTrue(text.contains("a"));
        }
        assertEquals(found.size(), ids.size());
        // More than 2 results means the loop went past the first page.
        assertTrue(found.size() > 2);
    }
}
