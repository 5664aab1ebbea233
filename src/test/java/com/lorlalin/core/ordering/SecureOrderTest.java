package com.lorlalin.core.ordering;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.ReceiptActivity;
import com.lorlalin.core.activities.order.OrderActivity;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.testing.AppHarness;
import com.lorlalin.core.testing.SecureForm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SecureOrderTest {
    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** A $110 take-out order on the card is refused (ERR137) until the 3-D Secure form is confirmed; then it is placed and its receipt shown. */
    @Test
    public void largeCardOrderPassesTheSecureFormAndIsPlaced() throws Exception {
        TacitApp app = OrderingApp.start();
        OrderingApp.signIn(app);
        Restaurant burgers = OrderingApp.restaurant(app, 1);
        app.getOrderManager().addOrderItem(OrderingApp.item(app, burgers, 10002, 10, 50101), burgers, 1);
        OrderActivity order = OrderingApp.launch(OrderActivity.class, "menuType", 1, "restaurant", burgers);
        order.findViewById(R.id.order_activity_place_order_btn).performClick();
        AppHarness.idleUntil(() -> shadowOf(order).peekNextStartedActivity() != null, 15000);
        Activity summary = AppHarness.followStarted(order);
        assertNotNull("summary opened", summary);

        summary.findViewById(R.id.confirm_place_my_order_btn).performClick();
        String html = SecureForm.confirm(summary);
        assertTrue(html, html.contains("$110.00"));

        AppHarness.idleUntil(() -> shadowOf(summary).peekNextStartedActivity() != null, 15000);
        Activity receipt = AppHarness.followStarted(summary);
        assertTrue("receipt opened: " + receipt, receipt instanceof ReceiptActivity);
    }
}
