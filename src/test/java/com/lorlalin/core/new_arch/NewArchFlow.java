package com.lorlalin.core.new_arch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.testing.AppHarness;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

/** Small steps the new_arch tests share: a call through the app's managers, a screen that starts another. */
final class NewArchFlow {
    private NewArchFlow() {
    }

    static TacitApp app() {
        return TacitApp.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * A fresh server and the standalone start (base app object, splash makes the guest customer), then the demo
     * customer signed in as the sign-in screen does.
     */
    static Customer startAndSignIn() {
        AppHarness.start();
        AppHarness.nameApp(TacitApp.class);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(com.lorlalin.core.activities.SplashActivity.class, launch).setup().get();
        // the splash opens the landing a second after it starts; a test's own screens come after it
        if (!AppHarness.idleUntil(() -> app().getCustomerManager().isInitialized() && splash.isFinishing(), 20000)) {
            throw new AssertionError("no guest customer");
        }
        return AppHarness.signInDemo();
    }

    /** The screen a plain activity opens through ActivityNav, started as the system would. */
    static Activity open(Consumer<ActivityNav.ActivityStarter> nav) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        nav.accept(new ActivityNav.ActivityStarter() {
            @Override
            public void startActivity(Intent intent) {
                host.startActivity(intent);
            }

            @Override
            public void startActivity(Intent intent, Bundle bundle) {
                host.startActivity(intent, bundle);
            }

            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                host.startActivityForResult(intent, requestCode);
            }

            @Override
            public void overridePendingTransition(int enterAnim, int exitAnim) {
                host.overridePendingTransition(enterAnim, exitAnim);
            }

            @Override
            public Intent createIntent(Class<?> activityClass) {
                return new Intent(host, activityClass);
            }
        });
        return AppHarness.followStarted(host);
    }

    /** Waits until the activity shows all the texts. */
    static boolean shows(Activity a, String... wanted) {
        return AppHarness.idleUntil(() -> AppHarness.texts(a.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(wanted)), 15000);
    }
}
