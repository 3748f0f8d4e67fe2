/*
 * Receives ApiClient outcomes: one success callback per request type, plus error callbacks that
 * carry a failure kind and the code or id that was sent.
 */
package app.net;

import app.model.AccessToken;
import app.model.AuthInfo;
import app.model.PagedResult;

public interface ApiListener {
	public void onVerified(String key, PagedResult<String> ret);
	public void onAccessCode(PagedResult<AuthInfo> ret);
	public void onTokenSent(String key);
	public void onLogin(String id, PagedResult<AccessToken> ret);
	public void onError(int code, String key);
	public void onLoginError(int code, String key);
}
