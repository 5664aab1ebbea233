/*
 * Turns each incoming GCM message into a system notification. onMessageReceived reads the text
 * under "message" from the data bundle, logs it with the sender id, and passes it to
 * showNotification. showNotification builds a notification that opens LandingActivityTap2Eat when
 * tapped, taking its small icon from getNotificationIcon. The notification id is always 0, so a
 * new message replaces the one already shown instead of adding another.
 */
package com.lorlalin.core.pushnotification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.LandingActivityTap2Eat;

/**
 * Receives GCM messages and shows their text as a notification to the user.
 */
public class MyGcmListenerService extends GcmListenerService {

    private static final String logTag = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Receives the message
        String message = data.getString("message");

        Log.d(logTag, "From: " + from);
        Log.d(logTag, "Message: " + message);

        // Create and show notification
        showNotification(message);
    }

    private void showNotification(String message) {
        Intent notificationIntentDefault = new Intent(this, LandingActivityTap2Eat.class);
        notificationIntentDefault.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // ACTION_VIEW plus CATEGORY_LAUNCHER address the landing activity the way a launcher start
        // would.
        Intent notificationIntent = new Intent(getApplicationContext(), LandingActivityTap2Eat.class);
        notificationIntent.setAction(Intent.ACTION_VIEW);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, and every notification uses
        // request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // ic_launcher must resolve to a BitmapDrawable; any other drawable type makes this cast
        // throw ClassCastException.
        Bitmap bm = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();

        // setAutoCancel(true) dismisses the notification when the user taps it. If the bundle had
        // no "message" key, the content text is null.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(getString(R.string.app_name))
                .setLargeIcon(bm)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setColor(getResources().getColor(R.color.mgn_primary))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Returns the small-icon drawable id. isMaterialDesign is 1 on Android 5.0 (API 21) and above,
     * and 0 below.
     */
    private int getNotificationIcon() {
        int isMaterialDesign = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 1 : 0;  // If Android version is 5.0+

        return isMaterialDesign != 0 ? R.drawable.notification_icon : R.drawable.notification_icon;
    }
}
