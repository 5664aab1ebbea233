/*
 * A started, unbound service whose only work is a background thread that calls stopSelf, so each
 * start ends the service soon afterwards. onCreate builds a new thread for each service instance.
 */
package com.lorlalin.core.pushnotification;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class ServiceExecute extends Service {

    private boolean isRunning;
    private Context context;
    private Thread backgroundThread;

    public IBinder onBind (Intent intent){
        return null;
    }

    public void onCreate(){
        this.context = this;
        this.isRunning = false;
        this.backgroundThread = new Thread(stopSelfTask);
    }

    private Runnable stopSelfTask = new Runnable(){
        public void run(){
            ServiceExecute.this.stopSelf();
        }
    };

    public void onDestroy(){
        this.isRunning = false;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A Thread may be started only once, so the flag stops later onStartCommand calls on the
        // same instance from calling start again.
        if(!this.isRunning){
            this.isRunning = true;
            this.backgroundThread.start();
        }

        return START_STICKY;
    }
}
