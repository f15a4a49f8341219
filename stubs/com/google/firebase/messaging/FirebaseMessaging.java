// Stand-in for Firebase's FirebaseMessaging (com.google.firebase:firebase-messaging).
package com.google.firebase.messaging;

public final class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Auto-init lets the library make the token without being asked. Here the token is made on
     * the device whenever FirebaseInstanceId is asked for it, so there is nothing to switch.
     */
    public void setAutoInitEnabled(boolean enable) {
    }
}
