// Stand-in for Firebase Messaging: the push service is not here. getToken() gives this install's
// token: a random id made on first use and kept in the stand-in's own SharedPreferences.
package com.google.firebase.messaging;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        Application application;
        try {
            // The app hands no Context to getInstance(), so its own is read from the platform.
            application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return Tasks.forException(e);
        }
        if (application == null) {
            return Tasks.forException(new IllegalStateException("No application context"));
        }
        SharedPreferences prefs = application.getSharedPreferences("com.google.firebase.messaging.standin", 0);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
        }
        return Tasks.forResult(token);
    }
}
