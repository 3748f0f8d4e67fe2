/*
 * Robolectric tests that AuthTokenStore saves a token that reads back field by field, that it
 * mirrors the token into AppGlobals' serial code and clears both when null is saved, and how
 * AppGlobals.isNotExpired treats dates.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.model.AccessToken;

import com.fentalor.lib.AppGlobals;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthTokenStoreTest {

    @Test
    public void savedTokenIsLoadedBackAndNullClearsIt() {
        Context context = RuntimeEnvironment.getApplication();
        // Gson fills the token from snake_case keys, so this test also depends on AccessToken's
        // JSON field mapping.
        AccessToken token = new Gson().fromJson("{\"access_token\":\"abc\",\"token_type\":\"bearer\",\"expire_date\":\"2030/01/01\",\"list_type\":\"all\"}", AccessToken.class);
        AuthTokenStore store = new AuthTokenStore();

        store.saveToken(context, token);
        // Saving also copies the access token into AppGlobals' serial code.
        assertEquals("abc", AppGlobals.getSerialCode());
        AccessToken loaded = store.loadToken(context);
        assertEquals("abc", loaded.getAccessToken());
        assertEquals("2030/01/01", loaded.getExpireDate());
        assertEquals("all", loaded.getListType());

        store.saveToken(context, null);
        assertNull(store.loadToken(context));
        // After a null save the serial code is the empty string, not null.
        assertEquals("", AppGlobals.getSerialCode());
    }

    @Test
    public void isNotExpiredIsTrueOnlyOnceTheDayHasEnded() {
        Context context = RuntimeEnvironment.getApplication();
        // As asserted, isNotExpired is false for a date far ahead and true for a past date and for
        // text that does not parse.
        assertFalse(AppGlobals.isNotExpired(context, "2999/12/31"));
        assertTrue(AppGlobals.isNotExpired(context, "2001/01/01"));
        assertTrue(AppGlobals.isNotExpired(context, "not a date"));
    }
}
