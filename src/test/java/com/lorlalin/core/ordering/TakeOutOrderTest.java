package com.lorlalin.core.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorlalin.core.activities.ReceiptActivity;
import com.lorlalin.core.activities.ShareWithFriendsActivity;
import com.lorlalin.core.activities.order.OrderActivity;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TakeOutOrderTest {
    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** Place order on the order screen opens the summary (the card on file); confirming places it, the receipt opens and sets the pick-up alarm; its share icon opens sharing with friends. */
    @Test
    public void takeOutOrderIsPlacedAndItsReceiptShown() {
        TacitApp app = OrderingApp.start();
        OrderingApp.signIn(app);
        Restaurant burgers = OrderingApp.restaurant(app, 1);
        app.getOrderManager().addOrderItem(OrderingApp.item(app, burgers, 10002, 2, 50101), burgers, 1);
        OrderActivity order = OrderingApp.launch(OrderActivity.class, "menuType", 1, "restaurant", burgers);

        order.findViewById(com.lorlalin.core.R.id.order_activity_place_order_btn).performClick();
        AppHarness.idleUntil(() -> org.robolectric.Shadows.shadowOf(order).peekNextStartedActivity() != null, 15000);
        Activity summary = AppHarness.followStarted(order);
        assertNotNull("summary opened", summary);

        summary.findViewById(com.lorlalin.core.R.id.confirm_place_my_order_btn).performClick();
        AppHarness.idleUntil(() -> org.robolectric.Shadows.shadowOf(summary).peekNextStartedActivity() != null, 15000);
        Activity receipt = AppHarness.followStarted(summary);
        assertTrue("receipt opened: " + receipt, receipt instanceof ReceiptActivity);
        assertEquals("Burger Barn Downtown", ((ReceiptActivity) receipt).getRestaurant().getName());
        // the pick-up reminder (AlertReceiver) is set for the order
        assertEquals(1, org.robolectric.Shadows.shadowOf((android.app.AlarmManager) receipt.getSystemService(android.content.Context.ALARM_SERVICE))
                .getScheduledAlarms().size());

        // the receipt's share icon opens sharing with friends
        receipt.findViewById(com.lorlalin.core.R.id.icon_share_with_friends).performClick();
        assertEquals(ShareWithFriendsActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(receipt).getNextStartedActivity().getComponent().getClassName());
    }
}

