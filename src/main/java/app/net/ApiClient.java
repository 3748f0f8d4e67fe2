/*
 * Calls the access-code, token and login endpoints of a remote service and forwards results to one
 * ApiListener. Each method builds a query-string URL from the device serial and a fixed package
 * name, then hands it to an anonymous NetworkManager whose onResult maps the outcome to a listener
 * call. The login and access-code calls replace an empty serial with "unknown" and, above API 28,
 * append ANDROID_ID. Failures carry a kind: 100 for no response, 200 for a rejected request, 400
 * for an exception while handling a result. The one-argument access-code call reports a 400 status
 * as 500.
 */
package app.net;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import org.json.JSONObject;

import app.auth.AuthTokenStore;
import app.model.AccessToken;
import app.model.AuthInfo;
import app.model.PagedResult;
import app.model.ProductInfo;

import com.fentalor.lib.DeviceInfo;
import com.fentalor.lib.PreferenceUtil;

public class ApiClient {
    private Context context = null;
    private ApiListener listener = null;
    /**
     * Written by the two-argument requestAccessCode and read back in its callback, so overlapping
     * calls on one client share the latest values.
     */
    private String code = "";
    private int mode = 0;
    /**
     * This fixed name is sent to the server in place of the context's package name, which each
     * method reads and then overwrites.
     */
    private String packageName = "com.example.mediaplayer";

    public ApiClient(Context context, ApiListener listener) {
	    this.context = context;
	    this.listener = listener;
    }

    // 접근코드 검증
    public void requestAccessCode( final String code ) {
		// Sends the code with HTTP DELETE and reports success through onVerified, carrying only
		// the status code. The two-argument overload below posts instead and parses product
		// details.
		String serialNo = DeviceInfo.getDeviceSerial();
    	String packageName = context.getPackageName();
		    packageName = this.packageName;
    	// The token stored under FCM_TOKEN_KEY, or empty if none. It goes into the URL unencoded,
    	// as do the serial and package name; only the code passes through Uri.encode.
    	String tokenKey = PreferenceUtil.getStringPref(context, "FCM_TOKEN_KEY", "");
        if (serialNo.isEmpty()) {
            serialNo = "unknown";
        }
        String url = "";
        // API 28 이하는 android id 없이 요청
        if (Build.VERSION.SDK_INT <= 28) {
            url = String.format("https://api.service.example/api/app/accesscode?codeNumber=%s&device=%s&tokenkey=%s&packageName=%s",
                    Uri.encode(code), serialNo, tokenKey, packageName);
        } else {
            String android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            url = String.format("https://api.service.example/api/app/accesscode?codeNumber=%s&device=%s&tokenkey=%s&packageName=%s&androidid=%s",
                    Uri.encode(code), serialNo, tokenKey, packageName, android_id);
        }

		NetworkManager networkManager = new NetworkManager(context, url) {
			@Override
			public void onResult( boolean success, ApiResponse response, String msg ) {
				try {
					// A null response means no HTTP reply. The connection-error UI is shown and
					// the error kind is 100.
					if (response == null) {
						AgreementChecker.showConnectionError(context);
                        if (listener != null) listener.onError(100, code);
						return;
					}

					if (success) {
						PagedResult<String> ret = new PagedResult<String>();
						ret.statusCode = response.statusCode;
						if (listener != null) listener.onVerified(code, ret);
					} else {
						Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                        // The server message in msg is toasted first. Then a 400 status becomes
                        // kind 500, and any other failure status becomes kind 200.
                        if (response.statusCode == 400) {
                            if(listener == null )   return;
                            listener.onError(500, code);
                        } else {
                            if (listener == null) return;
                            listener.onError(200, code);
                        }
					}
				} catch (Exception e) {
				    AgreementChecker.showConnectionError(context);
					if (listener != null) listener.onError(400, code);
				}
			}
		};
		// Results reach the listener only through onResult above.
		networkManager.requestDelete();
	}

    // 접근코드 검증
    public void requestAccessCode( final String code, final int mode ) {
        // Stored on the instance for the callback, which reads ApiClient.this.code and mode for
        // the AuthInfo fields.
        this.code = code;
        this.mode = mode;

        String serialNo = DeviceInfo.getDeviceSerial();
        String packageName = context.getPackageName();
        packageName = this.packageName;
        String tokenKey = PreferenceUtil.getStringPref(context, "FCM_TOKEN_KEY", "");
        if (serialNo.isEmpty()) {
            serialNo = "unknown";
        }
        String url = "";
        // API 28 이하는 android id 없이 요청
        if (Build.VERSION.SDK_INT <= 28) {
            url = String.format("https://api.service.example/api/app/accesscode?codeNumber=%s&device=%s&tokenkey=%s&packageName=%s",
                    Uri.encode(code), serialNo, tokenKey, packageName);
        } else {
            String android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            url = String.format("https://api.service.example/api/app/accesscode?codeNumber=%s&device=%s&tokenkey=%s&packageName=%s&androidid=%s",
                    Uri.encode(code), serialNo, tokenKey, packageName, android_id);
        }

        NetworkManager networkManager = new NetworkManager(context, url) {
            @Override
            public void onResult( boolean success, ApiResponse response, String msg ) {
                try {
                    if (response == null) {
                        AgreementChecker.showConnectionError(context);
                        if (listener != null) listener.onError(100, code);
                        return;
                    }

                    // ret carries the status code on both outcomes, and data is filled only on
                    // success.
                    PagedResult<AuthInfo> ret = new PagedResult<AuthInfo>();
                    ret.statusCode = response.statusCode;
                    if (success) {
                        // AuthInfo starts from local values: the entered code, the device id (the
                        // serial up to API 28, ANDROID_ID after), CheckYn "N" and the auth mode.
                        // Product fields are added only if the body parses.
                        ret.data = new AuthInfo();
                        ret.data.setSerialCode(ApiClient.this.code);
                        if (Build.VERSION.SDK_INT <= 28) {
                            ret.data.setDeviceId(DeviceInfo.getDeviceSerial());
                        } else {
                            String android_id = Settings.Secure.getString(context.getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                            ret.data.setDeviceId(android_id);
                        }
                        ret.data.setCheckYn("N");
                        ret.data.setAuthType(ApiClient.this.mode);

                        try {
                            if (response != null && response.getBody() != null ) {
                                // Expects a JSON object with a "product" member. An empty object
                                // skips parsing. A missing member or bad JSON throws into the
                                // catch below, which keeps the local fields, and onAccessCode is
                                // still called.
                                JSONObject jsonObj = new JSONObject(response.getBodyText());
                                if (jsonObj.length() > 0) {
                                JSONObject jsonProduct = jsonObj.getJSONObject("product");
                                Gson gson = new Gson();
                                ProductInfo productInfo = gson.fromJson( jsonProduct.toString () , new TypeToken< ProductInfo >(){}.getType());
                                if( productInfo != null ) {
                                    ret.data.setCompanyName(productInfo.getCompanyName());
                                    ret.data.setExpireDate(productInfo.getExpireDate());
                                    ret.data.setFirstAuthDate(productInfo.getFirstAuthDate());
                                    ret.data.setPlaylist(productInfo.getPlaylist());
                                    ret.data.setProductName(productInfo.getProductName());
                                }
                                }
                            }
                        } catch ( Exception e ) {
                            e.printStackTrace();
                        }

                        if (listener != null) listener.onAccessCode(ret);
                    } else {
                        try {
                            // When the body is JSON with a "message" field, that text replaces msg
                            // for the toast. Otherwise the original msg is shown.
                            if (response.body != null) {
                                JSONObject jsonObj = new JSONObject(response.getBodyText());
                                msg = jsonObj.getString("message");
                            }
                        } catch ( Exception e ) {
                            e.printStackTrace();
                        }

                        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                        if (listener == null) return;
                        listener.onError(200, code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AgreementChecker.showConnectionError(context);
                    if (listener != null) listener.onError(400, code);
                }
            }
        };
        // Unlike the one-argument overload, this sends the URL with POST.
        networkManager.requestPost();
    }

	// FCM TokenKey 전송
	public void requestTokenKey( final String code, String tokenKey ) {
		// Sends the token with PUT. onTokenSent fires for every result, success or failure, and no
		// status is passed on. An empty serial is sent as is here.
		String serialNo = DeviceInfo.getDeviceSerial();
		String packageName = context.getPackageName();
		    packageName = this.packageName;

		String url = String.format("https://api.service.example/api/app/tokenkey?codeNumber=%s&device=%s&tokenKey=%s&packageName=%s", Uri.encode(code), serialNo, tokenKey, packageName);

		NetworkManager networkManager = new NetworkManager(context, url) {
			@Override
			public void onResult( boolean success, ApiResponse response, String msg ) {
				if (listener != null) listener.onTokenSent(code);
			}
		};
		networkManager.requestPut();
	}


	// 로그인
	public void login(final String id, final boolean useLoginError) {
		// The id goes in the username parameter and the device serial in the password parameter.
		// Below API 29 no ANDROID_ID is appended.
		String serialNo = DeviceInfo.getDeviceSerial();
		String packageName = context.getPackageName();
		    packageName = this.packageName;
		if (serialNo.isEmpty()) {
			serialNo = "unknown";
		}
		String url = "";
		// API 28 이하는 android id 없이 요청
		if (Build.VERSION.SDK_INT <= 28) {
			url = String.format("https://api.service.example/authorize?grant_type=password&username=%s&password=%s&packageName=%s", Uri.encode(id), serialNo, packageName);
		} else {
			String android_id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			url = String.format("https://api.service.example/authorize?grant_type=password&username=%s&password=%s&packageName=%s&androidid=%s", Uri.encode(id), serialNo, packageName, android_id);
		}

		NetworkManager networkManager = new NetworkManager(context, url) {
			@Override
			public void onResult(boolean success, ApiResponse response, String msg ) {
				try {
					// useLoginError picks the listener method for failures: onLoginError when
					// true, onError otherwise, with the same kinds 100, 200 and 400.
					if (response == null) {
						AgreementChecker.showConnectionError(context);
						if( listener != null )
							if( useLoginError )  listener.onLoginError(100, id);
						    else listener.onError(100, id);
						return;
					}

					PagedResult<AccessToken> ret = new PagedResult<AccessToken>();
					ret.statusCode = response.statusCode;

					if (success) {
						String body = response.getBodyText();
						// The body is parsed as an AccessToken by Gson. An empty body yields null
						// data, so no token is saved, but onLogin is still called.
						if (response != null && response.getBodyText() != null) {
							Gson gson = new Gson();
							ret.data = gson.fromJson(body, new TypeToken<AccessToken>() {}.getType());
						}

						// Saving happens before onLogin, so a listener that reads AuthTokenStore
						// inside onLogin sees the new token.
						if (ret.data != null) {
							(new AuthTokenStore()).saveToken(context, ret.data);
						}
						if (listener == null) return;
						listener.onLogin(id, ret);
					} else {
						Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
						// A 400 status goes to onLogin with null data rather than to an error
						// callback, so the listener can inspect ret.statusCode. Other failure
						// statuses become kind 200.
						if (ret.statusCode != 400) {
							if (listener != null)
								if( useLoginError ) listener.onLoginError(200, id);
												else listener.onError(200, id);
						} else {
							if (listener == null)   return;
							listener.onLogin(id, ret);
						}
					}
				} catch (Exception e) {
					AgreementChecker.showConnectionError(context);
					if (listener != null)
						if( useLoginError ) listener.onLoginError(400, id);
										else listener.onError(400, id);
				}
			}
		};
		networkManager.requestPost();
	}

}
