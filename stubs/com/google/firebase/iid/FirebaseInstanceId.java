// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase:firebase-iid).
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * The app's push token, made on the device (no Google servers here): a random id kept in the
 * app's own preferences, so the token stays the same until the app's data is cleared.
 */
public final class FirebaseInstanceId {

    private static final String PREFS = "com.google.firebase.iid";
    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /** Like the real one, bound to the running application (there is no argument to say which). */
    public static synchronized FirebaseInstanceId getInstance() {
        Context app = ActivityThread.currentApplication();
        if (instance == null || instance.context != app) {
            instance = new FirebaseInstanceId(app);
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return Task.forResult(new InstanceIdResult(token));
    }
}
