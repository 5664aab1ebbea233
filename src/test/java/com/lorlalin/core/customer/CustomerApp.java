package com.lorlalin.core.customer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.testing.AppHarness;

/** The standalone app as SplashActivity brings it up: its TacitApp and a customer on the stand-in. */
final class CustomerApp {
    private CustomerApp() {
    }

    static TacitApp start() {
        return start(TacitApp.class);
    }

    /** Starts the app with the given TacitApp class named in the meta-data, as a brand build does. */
    static TacitApp start(Class<? extends TacitApp> appClass) {
        return AppHarness.startApp(appClass);
    }

    /** The standalone app with the demo account signed in (the sign-in screen has its own test). */
    static TacitApp startSignedIn() {
        return startSignedIn(TacitApp.class);
    }

    static TacitApp startSignedIn(Class<? extends TacitApp> appClass) {
        TacitApp tacitApp = start(appClass);
        AppHarness.signInDemo();
        return tacitApp;
    }

    /** The demo customer as the server holds it now (a new sign-in answers it). */
    static Customer serverCustomer() {
        return AppHarness.signInDemo();
    }

    /** The message of the alert the screen shows under the tag (FragmentTags), or null. */
    static String alertMessage(FragmentActivity activity, String tag) {
        Fragment alert = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return alert == null ? null : alert.getArguments().getString("MSG");
    }
}
