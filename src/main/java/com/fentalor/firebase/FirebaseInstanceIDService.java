/*
 * Listens for Firebase instance ID token refreshes and saves each new token as a string preference
 * under FCM_TOKEN_KEY, where other code can read it.
 */
package com.fentalor.firebase;

import com.fentalor.lib.PreferenceUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    // Stores the current FCM token in the preferences
    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        PreferenceUtil.putStringPref( getBaseContext(), "FCM_TOKEN_KEY",  token);
    }
}
