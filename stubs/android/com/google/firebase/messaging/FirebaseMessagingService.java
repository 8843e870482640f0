// Stand-in for Firebase Messaging's service: the push service is not here. A run or a test
// delivers a message by calling onMessageReceived(new RemoteMessage(...)) on the created service,
// and a new token by calling onNewToken(token).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
