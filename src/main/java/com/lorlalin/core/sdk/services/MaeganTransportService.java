/*
 * Runs an Android service that can be both started and bound, and keeps a status-bar notification
 * up from creation to destruction. onCreate fetches the NotificationManager before
 * showNotification posts through it, and onDestroy cancels through the same manager and id, then
 * shows a short toast. Each start command stores the "test" string extra, which a client in the
 * same process reads with getTestDataService after taking the instance from LocalBinder.
 */
package com.lorlalin.core.sdk.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.lorlalin.core.R;

public class MaeganTransportService extends Service {
    /**
     * Notification id shared by notify and cancel; both must use the same value so onDestroy
     * removes the entry posted in onCreate.
     */
    private int NOTIFICATION = R.string.hello_world;

    public String getTestDataService() {
        return mTestDataService;
    }

    /**
     * Null until the first onStartCommand; each later start overwrites it.
     */
    private String mTestDataService;

    /**
     * Hands bound clients the service object itself, so they call its methods directly instead of
     * through IPC.
     */
    public class LocalBinder extends Binder {
        public MaeganTransportService getService()
        {
            return MaeganTransportService.this;
        }
    }
    private NotificationManager mNM;

    /**
     * Created once, so every onBind call returns this same binder.
     */
    private final IBinder mBinder = new LocalBinder();

    @Override
    public void onCreate() {
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        showNotification();
    }

    @Override
    public int onStartCommand (Intent intent,int flags, int startId)
    {
        mTestDataService = intent.getExtras().getString("test");
        Log.i("MaeganTransportService ", "onStartCommand() Received start id " + startId + ": " + intent);

        // The system does not recreate the service after killing it unless a new start request
        // arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mNM.cancel(NOTIFICATION);
        Toast.makeText(this, "Service stopped", Toast.LENGTH_SHORT).show();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.i("MaeganTransportService", "onBind(): " + intent);
        return mBinder;
    }

    private void showNotification() {
        CharSequence text = getText(R.string.hello_world);

        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)  // the status icon
                .setTicker(text)  // the status text
                .setWhen(System.currentTimeMillis())  // the time stamp
                .setContentTitle(getText(R.string.label_add_feature))  // the label of the entry
                .setContentText(text)  // the contents of the entry
                .build();

// Send the notification.

        mNM.notify(NOTIFICATION, notification);
    }
}
