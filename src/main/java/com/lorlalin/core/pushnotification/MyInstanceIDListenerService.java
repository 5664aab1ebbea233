package com.lorlalin.core.pushnotification;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Starts the registration service again whenever the instance ID token is refreshed.
 */
public class MyInstanceIDListenerService extends InstanceIDListenerService {

    private static final String logTag = "MyInstanceIDLS";

    @Override
    public void onTokenRefresh() {

        // Kick off the registration process
        Intent tokenServicesIntent = new Intent(this, RegistrationIntentService.class);
        // This callback only starts RegistrationIntentService, passing no extras.
        startService(tokenServicesIntent);
    }
}
