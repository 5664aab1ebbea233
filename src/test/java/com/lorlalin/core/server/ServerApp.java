package com.lorlalin.core.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.ellaza.asyncrequest.ExecutionStateListener;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.testing.AppHarness;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** The standalone app on the server stand-in, as SplashActivity brings it up: its TacitApp and a guest customer. */
final class ServerApp {
    static final String DEMO_EMAIL = "demo@lorlalin.example";

    private ServerApp() {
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
        CustomerServiceManager customers = tacitApp.getCustomerManager();
        if (!customers.isInitializing() && !customers.isInitialized()) {
            customers.getInitializer().init();
        }
        if (!AppHarness.idleUntil(customers::isInitialized, 10000)) {
            throw new AssertionError("no guest customer from the server");
        }
        return tacitApp;
    }

    /** The demo account signed in through the customer manager. */
    static Customer signIn(TacitApp tacitApp) {
        Customer demo = new Customer();
        demo.setEmail(DEMO_EMAIL);
        demo.setPassword("demo123");
        Response<Customer> r = await(l -> tacitApp.getCustomerManager().loginCustomer(demo, l));
        if (!r.hasResult()) {
            throw new AssertionError("demo sign-in failed: " + r.getError());
        }
        return tacitApp.getCustomerManager().getCustomer();
    }

    /** Runs a manager call and turns the main looper until its listener is told. */
    static <T> Response<T> await(Consumer<ResponseListener<T>> call) {
        AtomicReference<Response<T>> done = new AtomicReference<>();
        call.accept(new ExecutionStateListener<T>() {
            @Override
            public void onResponseReceive(RequestContext rCtx, Response<T> response) {
                done.set(response);
            }
        });
        if (!AppHarness.idleUntil(() -> done.get() != null, 15000)) {
            throw new AssertionError("no answer from the server");
        }
        return done.get();
    }

    static <T> T result(Consumer<ResponseListener<T>> call) {
        Response<T> r = await(call);
        if (!r.hasResult()) {
            throw new AssertionError("call failed: " + r.getError());
        }
        return r.getResult();
    }
}
