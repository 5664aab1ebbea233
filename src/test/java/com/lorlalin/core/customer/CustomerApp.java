package com.lorlalin.core.customer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ellaza.asyncrequest.Response;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.testing.AppHarness;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

/** The standalone app as SplashActivity brings it up: its TacitApp and a customer on the stand-in. */
final class CustomerApp {
    private CustomerApp() {
    }

    static TacitApp start() {
        return start(TacitApp.class);
    }

    /** Starts the app with the given TacitApp class named in the meta-data, as a brand build does. */
    static TacitApp start(Class<? extends TacitApp> appClass) {
        AppHarness.start();
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString("com.lorlalin.core.tacitApp", appClass.getName());
        TacitApp tacitApp = TacitApp.getInstance(app);
        CustomerServiceManager customers = tacitApp.getCustomerManager();
        if (!customers.isInitializing() && !customers.isInitialized()) {
            customers.getInitializer().init();
        }
        AppHarness.idleUntil(customers::isInitialized, 10000);
        return tacitApp;
    }

    /** The standalone app with the demo account signed in (the sign-in screen has its own test). */
    static TacitApp startSignedIn() {
        return startSignedIn(TacitApp.class);
    }

    static TacitApp startSignedIn(Class<? extends TacitApp> appClass) {
        TacitApp tacitApp = start(appClass);
        login(tacitApp);
        return tacitApp;
    }

    /**
     * The data layer's singletons (repositories, sources, view-model factory) live as long as the
     * process; a device starts each run in a new one, the test JVM keeps them between tests.
     */
    private static void newProcess() {
        String[] singletons = {"ViewModelFactory", "data.source.CustomerCardsRepository", "data.source.CustomerRepository",
                "data.source.remote.CustomerCardsDataSourceRemote", "data.source.remote.CustomerDataSourceRemote",
                "data.source.local.CustomerCardsDataSourceLocal", "data.source.local.CustomerDataSourceLocal"};
        for (String name : singletons) {
            try {
                Field instance = Class.forName("com.lorlalin.core.new_arch." + name).getDeclaredField("INSTANCE");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The demo customer as the server holds it now (a new sign-in answers it). */
    static Customer serverCustomer() {
        return login(TacitApp.getInstance(RuntimeEnvironment.getApplication()));
    }

    private static Customer login(TacitApp tacitApp) {
        Customer demo = new Customer();
        demo.setEmail("demo@lorlalin.example");
        demo.setPassword("demo123");
        AtomicReference<Response<Customer>> done = new AtomicReference<>();
        tacitApp.getCustomerManager().loginCustomer(demo, (rCtx, response) -> done.set(response));
        AppHarness.idleUntil(() -> done.get() != null, 10000);
        if (!done.get().hasResult()) {
            throw new AssertionError("demo sign-in failed: " + done.get().getError());
        }
        return done.get().getResult();
    }

    /** The message of the alert the screen shows under the tag (FragmentTags), or null. */
    static String alertMessage(FragmentActivity activity, String tag) {
        Fragment alert = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return alert == null ? null : alert.getArguments().getString("MSG");
    }
}
