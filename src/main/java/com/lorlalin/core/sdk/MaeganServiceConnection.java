/*
 * Binds to MaeganTransportService and keeps the local service object it hands back. doBindService
 * asks the system to bind and create the service if needed, then marks the connection bound; the
 * service reference arrives later through onServiceConnected and is cleared on disconnect.
 * doUnbindService releases the binding only while marked bound.
 */
package com.lorlalin.core.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.lorlalin.core.sdk.services.MaeganTransportService;

/***
 *  Default Service Connection
 *
 */
public class MaeganServiceConnection {

    private static final String TAG = MaeganServiceConnection.class.getSimpleName();

    private MaeganTransportService mBoundService;
    private boolean mIsBound;
    private Context mContext;

    public MaeganServiceConnection(Context context) {
        mContext = context;
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Runs asynchronously after bindService, so mBoundService stays null until then; the
            // cast assumes the service is in the same process and returns a LocalBinder.
            mBoundService = ((MaeganTransportService.LocalBinder) service).getService();
            Log.d(TAG, "Service connected");
        }

        public void onServiceDisconnected(ComponentName className) {
            mBoundService = null;
            Log.d(TAG, "Service disconnected");
        }
    };

    void doBindService() {
        mContext.bindService(new Intent(mContext, MaeganTransportService.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    void doUnbindService() {
        // The flag guard makes a second unbind, or an unbind before any bind, a no-op instead of
        // an error from unbindService.
        if (mIsBound) {
            mContext.unbindService(mConnection);
            mIsBound = false;
        }
    }

}
