package com.lorlalin.core.libs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.testing.AppHarness;

import org.robolectric.RuntimeEnvironment;

/** The standalone app (not the SDK): the manifest's app object is TacitApp, as a brand build names it. */
final class StandaloneApp {
    private StandaloneApp() {
    }

    /** Fresh server, the standalone app object started and its guest customer loaded. */
    static TacitApp start() {
        AppHarness.start();
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString("com.lorlalin.core.tacitApp", TacitApp.class.getName());
        final TacitApp tacitApp = TacitApp.getInstance(app);
        AppHarness.idleUntil(() -> !tacitApp.getCustomerManager().getCustomer().isLoading(), 20000);
        return tacitApp;
    }
}
