// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService (the old Firebase
// release is not served): a plain Service; the push service (or a test acting as it) calls
// onMessageReceived with the message it delivers.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
