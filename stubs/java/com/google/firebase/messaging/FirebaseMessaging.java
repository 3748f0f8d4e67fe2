// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessaging (the old Firebase release
// is not served): topic subscription is accepted and does nothing; no push service is reached.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void subscribeToTopic(String topic) {
    }
}
