/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the served Firebase AARs are
 * AndroidX-era and need a FirebaseApp made from Google services' configuration, which can't be had
 * here. A Service that hands each start intent to onMessageReceived, the extras as the data.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
