// Stand-in for Firebase's FirebaseMessagingService (com.google.firebase:firebase-messaging).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the push system hands new tokens and messages to. There is no push system here: the
 * host (a run) creates the service and calls onNewToken / onMessageReceived itself.
 */
public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
