package com.lorlalin.core.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorlalin.core.activities.SplashActivity;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The standalone start: the launcher screen sets up the base app, which makes a guest customer on the server. */
@RunWith(RobolectricTestRunner.class)
public class StandaloneStartTest {

    @Before
    public void setUp() {
        AppHarness.start();
        // the standalone app names the base app object (the manifest names the SDK's)
        AppHarness.nameApp(TacitApp.class);
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void splashCreatesGuestOnServerAndOpensLanding() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The exact-class check shows that the instance is the base app named in setUp, not a
        // subclass of it.
        TacitApp app = TacitApp.getInstance(splash);
        assertEquals(TacitApp.class, app.getClass());
        // Creating the guest takes a server round trip, so the looper is turned for up to 20 s.
        assertTrue(AppHarness.idleUntil(() -> app.getCustomerManager().isInitialized(), 20000));
        Customer customer = app.getCustomerManager().getCustomer();
        assertTrue(customer.isGuest());

        // AppHarness.call throws on any status of 300 or above, so a customer missing from the
        // server fails here rather than during parsing.
        JsonObject onServer = new JsonParser().parse(AppHarness.call("GET",
                "RestoLinkxCustomerService.svc/v2/customers.json?type=token&q=" + customer.getToken(), customer.getToken(), null)).getAsJsonObject();
        assertEquals(customer.getId(), onServer.get("Id").getAsInt());
        assertTrue(onServer.get("IsGuest").getAsBoolean());

        // A one-slot array lets the lambda keep the intent: getNextStartedActivity removes it from
        // the queue, so the poll that sees it must also store it.
        final Intent[] next = new Intent[1];
        assertTrue(AppHarness.idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 5000));
        assertEquals(app.getLandingActivityClass().getName(), next[0].getComponent().getClassName());
    }
}
