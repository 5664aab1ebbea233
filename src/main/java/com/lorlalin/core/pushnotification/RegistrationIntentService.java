package com.lorlalin.core.pushnotification;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.new_arch.Injection;

/**
 * Gets this device's push token and registers it for the signed-in customer on the server
 * (customers/{id}/devices). Started by the Tap2Eat landing and whenever the token is refreshed.
 * Whether the token reached the server is kept under QuickstartPreferences.SENT_TOKEN_TO_SERVER,
 * and REGISTRATION_COMPLETE is broadcast locally when the work is done.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        TacitApp tacitApp = TacitApp.getInstance(this);
        Customer customer = tacitApp.getCustomerManager().getCustomer();
        // Can be null while the messaging token is not yet generated.
        String token = Injection.provideMessaging().getToken();
        Log.i(TAG, "Push token: " + token);

        // Only a signed-in customer of an app that sends push notifications gets the token
        // registered, as in BaseActivity.register().
        boolean sent = false;
        if (tacitApp.getSettings().isSendPushNotifications() && customer != null && !customer.isGuest()
                && !TextUtils.isEmpty(token)) {
            tacitApp.getCustomerManager().registerForTheNotification(customer, token);
            sent = true;
        }
        sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, sent).apply();

        Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
