package com.lorlalin.core.libs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.testing.AppHarness;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/** The standalone app (not the SDK): the manifest's app object is TacitApp, as a brand build names it. */
public final class StandaloneApp {
    private StandaloneApp() {
    }

    /** Fresh server, the standalone app object started and its guest customer loaded. */
    public static TacitApp start() {
        AppHarness.start();
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString("com.lorlalin.core.tacitApp", TacitApp.class.getName());
        installLifecycleProvider();
        final TacitApp tacitApp = TacitApp.getInstance(app);
        AppHarness.idleUntil(() -> !tacitApp.getCustomerManager().getCustomer().isLoading(), 20000);
        return tacitApp;
    }

    /** Signs the demo member in through the customer manager, as the sign-in screen does. */
    public static void signInDemo(TacitApp app) {
        Customer login = new Customer();
        login.setEmail("demo@lorlalin.example");
        login.setPassword("demo123");
        final AtomicBoolean signedIn = new AtomicBoolean();
        app.getCustomerManager().loginCustomer(login, new ResponseListener<Customer>() {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Customer> response) {
                signedIn.set(response.hasResult());
            }
        });
        if (!AppHarness.idleUntil(signedIn::get, 20000)) {
            throw new AssertionError("demo sign-in failed");
        }
    }

    /**
     * The system creates the manifest's providers when the process starts; Robolectric does not. The
     * lifecycle one drives the LifecycleRegistryOwner fragments. Its once-per-process flag is cleared
     * because every test has a new application in the same JVM.
     */
    private static void installLifecycleProvider() {
        try {
            Field initialized = Class.forName("android.arch.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
            initialized.setAccessible(true);
            ((AtomicBoolean) initialized.get(null)).set(false);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.lorlalin.core.lifecycle-trojan");
    }
}
