/*
 * Persists an AccessToken as JSON in a string preference under "AUTH_TOKEN_KEY" and reads it back
 * with Gson. saveToken also copies the token's access token and token type into AppGlobals as the
 * serial code and playlist. Both methods print and swallow any exception.
 */
package app.auth;

import android.content.Context;

import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.PreferenceUtil;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import app.model.AccessToken;

public class AuthTokenStore {
	/**
	 * Returns null when the preference is missing, empty or fails to parse, because token is only
	 * assigned on a successful parse.
	 */
	public AccessToken loadToken(Context context) {
		AccessToken token = null;

		try {
			String accessTokenKey = PreferenceUtil.getStringPref(context,
					"AUTH_TOKEN_KEY", "");
			if (accessTokenKey != null && !accessTokenKey.equals("")) {
				token = new Gson().fromJson(accessTokenKey,
						new TypeToken<AccessToken>() {
						}.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return token;
	}

	public void saveToken(Context context, AccessToken token) {
		try {
			// A null token clears the preference to "", so a later loadToken returns null.
			if (token == null) {
				AppGlobals.setSerialCode("");
				AppGlobals.setPlaylist("");
				PreferenceUtil.putStringPref(context,
						"AUTH_TOKEN_KEY", "");
			} else {
				AppGlobals.setSerialCode(token.getAccessToken());
				AppGlobals.setPlaylist(token.getTokenType());
				PreferenceUtil.putStringPref(context,
						"AUTH_TOKEN_KEY",
						new Gson().toJson(token));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
