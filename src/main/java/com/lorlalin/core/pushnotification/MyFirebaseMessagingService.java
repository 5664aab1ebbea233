/*
 * Handles incoming Firebase Cloud Messaging messages. onMessageReceived reads the "message" value
 * from the data payload and passes it to sendNotification, which posts a notification titled with
 * the app name. It then sends a local TEST_ACCEPTED broadcast, so receivers registered with
 * LocalBroadcastManager in this process can react. Tapping the notification opens whatever landing
 * activity class TacitApp reports.
 */
package com.lorlalin.core.pushnotification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorlalin.core.R;
import com.lorlalin.core.app.TacitApp;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        String title        = getResources().getString(R.string.app_name);
        // Only the data payload is read, and a map lookup returns null when it has no "message"
        // key.
        String message      = remoteMessage.getData().get("message");
        int notifyIcon      = R.drawable.ic_launcher;
        sendNotification(notifyIcon,message,title);

        // This broadcast is sent after the notification is posted and carries no extras.
        Intent intent = new Intent(QuickstartPreferences.TEST_ACCEPTED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendNotification(int notifyIcon, String messageBody, String title) {
        Intent intent = new Intent(this, TacitApp.getInstance(this.getApplicationContext()).getLandingActivityClass());
        // If the landing activity already exists in the task, CLEAR_TOP closes the activities
        // above it instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT, as in AlertReceiver, so the pending intent fires only
        // once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(notifyIcon)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 0 is shared with AlertReceiver, so a notification from either source replaces the
        // other's visible one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

}
