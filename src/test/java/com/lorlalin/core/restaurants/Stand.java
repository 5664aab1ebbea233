package com.lorlalin.core.restaurants;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.testing.AppHarness;

import org.robolectric.RuntimeEnvironment;

/** The standalone app (its own TacitApp) against a fresh server, with its guest customer in place. */
final class Stand {
    private Stand() {
    }

    static TacitApp start() {
        AppHarness.start();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString("com.lorlalin.core.tacitApp", TacitApp.class.getName());
        TacitApp tacitApp = TacitApp.getInstance(app);
        if (!AppHarness.idleUntil(() -> tacitApp.getCustomerManager().getCustomer() != null, 15000)) {
            throw new AssertionError("no guest customer");
        }
        return tacitApp;
    }
}
