/*
 * Builds and posts a high-priority notification when a broadcast arrives, taking its text from the
 * "alarm_message" extra and using the app name as its title. Tapping the notification opens
 * LandingActivityTap2Eat with the same text in the "horoskop" extra. The notification cancels
 * itself on tap and plays the default notification sound.
 */
package com.lorlalin.core.pushnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.LandingActivityTap2Eat;

public class AlertReceiver extends BroadcastReceiver {
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {

		// getStringExtra has no default here, so a broadcast without this extra gives a null text.
		String msg = intent.getStringExtra("alarm_message");

		NotificationManager nm = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

		CharSequence from = context.getResources().getString(R.string.app_name);
		CharSequence message = msg;


		Intent notificationIntent = new Intent(context.getApplicationContext(), LandingActivityTap2Eat.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.putExtra("horoskop", message);
		notificationIntent.setAction(Intent.ACTION_VIEW);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Request code 0 with FLAG_ONE_SHOT means this pending intent can be sent only once.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

		Bitmap bm = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();


		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context.getApplicationContext()).setLargeIcon(bm)
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle(from)
						.setAutoCancel(true).setContentText(message)
						.setSound(soundUri)
						.setContentIntent(contentIntent)
						.setPriority(Notification.PRIORITY_HIGH);

		// BigTextStyle lets long text expand instead of being cut to one line. Building through
		// the style keeps every setting made on the builder above.
		NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle(mBuilder);
		bigText.bigText(message);

		// The notification is posted under id 0, so each new alert replaces any notification still
		// shown with that id. MyFirebaseMessagingService also posts under id 0.
		Notification notify = bigText.build();

		// Notify
		nm.notify(0, notify);


	}

}
