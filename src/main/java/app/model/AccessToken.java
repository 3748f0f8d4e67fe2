/*
 * Token data read from JSON by Gson in AuthTokenStore, which matches these fields by their names.
 */
package app.model;

public class AccessToken {

	private String access_token = null;
	private String token_type = null;
	private int expires_in = 0;
	private String expire_date = "";
	private int authorize_device_count = 0;
	private String list_type = "";

	public String getAccessToken() {
		return access_token;
	}

	public String getExpireDate() {
		return expire_date;
	}

	public String getListType() {
		// Gson can store null over the "" default, so null is reported as "all".
		if (list_type == null) {
			return "all";
		} else {
			return list_type;
		}
	}

	public String getTokenType() {
		return token_type;
	}
}
