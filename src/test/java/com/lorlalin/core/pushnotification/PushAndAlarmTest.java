/*
 * Drives the app's push and alarm entry points under Robolectric and checks what reaches the user.
 * Each test feeds one entry point: the Firebase service, the GCM listener, the instance-ID
 * listener or the alert receiver. It then reads the posted notification through
 * postedNotification, fires its content intent, and checks which activity the shadow application
 * recorded as started. The token and alarm tests first sign a customer in through signIn, because
 * registration and the order lookup are made for that customer's id and token. setUp must run
 * AppHarness.start before naming the app class, and tearDown stops the harness after every test.
 */
package com.lorlalin.core.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.lorlalin.core.activities.LandingActivityTap2Eat;
import com.lorlalin.core.activities.SplashActivity;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.receivers.AlertReceiver;
import com.lorlalin.core.sdk.app.ExternalTacitApp;
import com.lorlalin.core.sdk.managers.CustomerExternalServiceManager;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push messages and the pickup alarm: a delivered message posts its notification whose tap opens
 * the landing, a refreshed token is registered for the signed-in customer, and the alarm's
 * receiver fetches the order before it notifies.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndAlarmTest {

    /** A brand that sends push notifications, as its TacitApp subclass would say. */
    public static class PushBrandApp extends ExternalTacitApp {
        /**
         * Turns push on for the brand the tests run as, so the messaging services get past
         * whatever checks that setting.
         */
        @Override
        protected void applyExtraSettings(Bundle settings) {
            super.applyExtraSettings(settings);
            // Written after the call to super, so it overrides any value the base settings put
            // under the same key.
            settings.putBoolean("SendPushNotifications", true);
        }
    }

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // The harness is started before the application is fetched and before the brand class is
        // named, so nameApp acts on a running harness.
        AppHarness.start();
        mApp = RuntimeEnvironment.getApplication();
        AppHarness.nameApp(PushBrandApp.class);
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void firebaseMessagePostsNotificationWhoseTapOpensLanding() throws Exception {
        Bundle data = new Bundle();
        data.putString("message", "Your order is ready");
        // The service is created through Robolectric so its lifecycle has run, then it is handed a
        // RemoteMessage built from a bundle whose "message" key carries the text expected on the
        // notification.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));

        Notification n = postedNotification();
        assertEquals("Your order is ready", shadowOf(n).getContentText().toString());
        // Under Robolectric, sending the PendingIntent records the activity start on the shadow
        // application instead of launching it, so the next line can read the intent back.
        n.contentIntent.send();
        Intent opened = shadowOf(mApp).getNextStartedActivity();
        // The expected class is read from the app instance rather than named, so the test follows
        // whatever landing the brand configures.
        assertEquals(TacitApp.getInstance(mApp).getLandingActivityClass().getName(), opened.getComponent().getClassName());
    }

    @Test
    public void gcmMessagePostsNotificationWhoseTapOpensTap2EatLanding() throws Exception {
        Bundle data = new Bundle();
        data.putString("message", "Table 4 is ready");
        Robolectric.setupService(MyGcmListenerService.class).onMessageReceived("sender", data);

        Notification n = postedNotification();
        assertEquals("Table 4 is ready", shadowOf(n).getContentText().toString());
        n.contentIntent.send();
        assertEquals(LandingActivityTap2Eat.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshedTokenIsRegisteredForSignedInCustomer() throws Exception {
        Customer customer = signIn();
        // Clears services started during sign-in, so the next started service can only come from
        // onTokenRefresh.
        shadowOf(mApp).clearStartedServices();
        Robolectric.setupService(MyInstanceIDListenerService.class).onTokenRefresh();
        Intent start = shadowOf(mApp).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), start.getComponent().getClassName());

        // Runs the registration service's work synchronously on the captured intent; the request
        // it sends may still finish later, which is why the check below polls.
        Robolectric.buildIntentService(RegistrationIntentService.class, start).create().handleIntent();
        String token = com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken();
        // the server knows the token once the request is through: removing it answers true
        assertTrue(AppHarness.idleUntil(() -> "true".equals(AppHarness.call("DELETE", "RestoLinkxCustomerService.svc/v2/customers/"
                + customer.getId() + "/devices/?token=" + token, customer.getToken(), null)), 10000));
    }

    @Test
    public void alarmReceiverFetchesOrderAndNotifies() throws Exception {
        Customer customer = signIn();
        String order = AppHarness.call("POST", "RestoLinkxOrderService.svc/v2/restaurants/1/customers/" + customer.getId() + "/takeoutorder.json",
                customer.getToken(), "{\"orderMenuItems\":[{\"MenuItemId\":10001,\"OrderItemQuantity\":1,\"Price\":{\"Id\":100011}}],"
                        + "\"paymentData\":{\"PaymentMethod\":\"CreditCard\"}}");
        // The order's server id is read from the POST response, so the receiver looks up an order
        // that really exists.
        int orderId = new org.json.JSONObject(order).getInt("Id");

        // onReceive is called directly with a bare receiver; the three extras are all the input it
        // gets.
        new AlertReceiver().onReceive(mApp, new Intent(mApp, AlertReceiver.class)
                .putExtra(AlertReceiver.MESSAGE_EXTRA, "Pick up your order in 5 minutes")
                .putExtra(AlertReceiver.RESTAURANT_ID_EXTRA, 1)
                .putExtra(AlertReceiver.ORDER_ID_EXTRA, orderId));

        Notification n = postedNotification();
        assertEquals("Pick up your order in 5 minutes", shadowOf(n).getContentText().toString());
        n.contentIntent.send();
        assertEquals(SplashActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    private Notification postedNotification() {
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to 10 s because posting may follow asynchronous work. Every test reads
        // notification id 0, so each test must post its notification under that id.
        assertTrue("no notification", AppHarness.idleUntil(() -> shadowOf(nm).getNotification(0) != null, 10000));
        return shadowOf(nm).getNotification(0);
    }

    /** The host's customer signed in through the SDK's external login. */
    private Customer signIn() {
        CustomerExternalServiceManager manager = (CustomerExternalServiceManager) TacitApp.getInstance(mApp).getCustomerManager();
        // A one-element array lets the callback lambda set a flag, since lambdas can only capture
        // effectively final locals.
        boolean[] done = new boolean[1];
        // done is set from hasResult, so a login that answers without a result leaves it false,
        // and the wait below times out on "login".
        manager.loginCustomer("host-token-demo", (rCtx, response) -> done[0] = response.hasResult());
        assertTrue("login", AppHarness.idleUntil(() -> done[0], 10000));
        Customer customer = manager.getCustomer();
        assertNotNull(customer.getToken());
        return customer;
    }
}
