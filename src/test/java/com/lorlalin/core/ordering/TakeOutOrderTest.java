/*
 * Runs one take-out order end to end at restaurant 1. Two lines are added, the drink's option is
 * changed on its options screen, and that result is handed back to the order screen by hand. The
 * test waits for the restaurant's check of the lines and requires both lines to stay. It then
 * places the order through the summary. On the receipt it checks the restaurant name, the pick-up
 * time, a single scheduled alarm, and the share icon. The row helper builds list rows straight
 * from the adapter.
 */
package com.lorlalin.core.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.ReceiptActivity;
import com.lorlalin.core.activities.ShareWithFriendsActivity;
import com.lorlalin.core.activities.order.OrderActivity;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.options.tile.MenuItemOptionsTileActivity;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TakeOutOrderTest {
    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /**
     * A line changed on the order screen (the drink's flavour) has the restaurant check the lines again, and both stay;
     * Place order opens the summary (the card on file); confirming places it, the receipt shows the pick-up time and
     * sets the pick-up alarm; its share icon opens sharing with friends.
     */
    @Test
    public void takeOutOrderIsPlacedAndItsReceiptShown() {
        TacitApp app = OrderingApp.start();
        OrderingApp.signIn(app);
        Restaurant burgers = OrderingApp.restaurant(app, 1);
        // Two of item 10002 with option 50101 become row 0, and one of 10004 with option 50301
        // becomes row 1, the drink whose "Cola" text is tapped below.
        app.getOrderManager().addOrderItem(OrderingApp.item(app, burgers, 10002, 2, 50101), burgers, 1);
        app.getOrderManager().addOrderItem(OrderingApp.item(app, burgers, 10004, 1, 50301), burgers, 1);
        OrderActivity order = OrderingApp.launch(OrderActivity.class, "menuType", 1, "restaurant", burgers);
        ListView lines = order.findViewById(R.id.my_queue_listview);

        AppHarness.textView(row(lines, 1), "Cola").performClick();
        // The options screen is started from the order screen, and followStarted builds it from
        // that intent so its dialog can be driven.
        MenuItemOptionsTileActivity options = (MenuItemOptionsTileActivity) AppHarness.followStarted(order);
        View page = options.getOptionsDialog().getView();
        ((AdapterView<?>) page.findViewById(R.id.fragment_list_view)).performItemClick(null, 1, 0);   // Lemon-lime
        // Short idles let the selection and then the Done handling run on the main looper before
        // the result is read.
        AppHarness.idleFor(100);
        page.findViewById(R.id.done_btn).performClick();
        AppHarness.idleFor(300);
        // The options screen's result code and data are delivered to the order screen through
        // receiveResult, matched to the intent that started it.
        shadowOf(order).receiveResult(options.getIntent(), shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
        AppHarness.idleFor(100);
        AtomicBoolean checked = new AtomicBoolean();
        // waitForValidatedItems runs the callback once the lines are checked; the AtomicBoolean
        // lets the lambda flag this for idleUntil to poll.
        order.waitForValidatedItems(() -> checked.set(true));
        assertTrue("lines checked", AppHarness.idleUntil(checked::get, 10000));
        // A hidden remove marker on both rows means the check kept both lines.
        for (int i = 0; i < 2; i++) {
            assertEquals(View.GONE, row(lines, i).findViewById(R.id.my_queue_list_item_to_remove).getVisibility());
        }
        View placeOrder = order.findViewById(R.id.order_activity_place_order_btn);
        assertTrue(placeOrder.isEnabled());

        placeOrder.performClick();
        AppHarness.idleUntil(() -> shadowOf(order).peekNextStartedActivity() != null, 15000);
        Activity summary = AppHarness.followStarted(order);
        assertNotNull("summary opened", summary);
        // The summary's pick-up text is kept so the receipt can be compared with it; the receipt
        // side drops any trailing parenthesised zone name.
        String pickUp = ((TextView) summary.findViewById(R.id.time)).getText().toString();

        summary.findViewById(R.id.confirm_place_my_order_btn).performClick();
        AppHarness.idleUntil(() -> shadowOf(summary).peekNextStartedActivity() != null, 15000);
        Activity receipt = AppHarness.followStarted(summary);
        assertTrue("receipt opened: " + receipt, receipt instanceof ReceiptActivity);
        assertEquals("Burger Barn Downtown", ((ReceiptActivity) receipt).getRestaurant().getName());
        // the time the summary showed, in the restaurant's zone (there with the zone's name when the device is elsewhere)
        assertEquals(pickUp.replaceFirst("\\(.*\\)$", ""),
                ((TextView) receipt.findViewById(R.id.receipt_header_pick_up_time_value)).getText().toString());
        // the pick-up reminder (AlertReceiver) is set for the order
        assertEquals(1, shadowOf((android.app.AlarmManager) receipt.getSystemService(android.content.Context.ALARM_SERVICE))
                .getScheduledAlarms().size());

        // the receipt's share icon opens sharing with friends
        receipt.findViewById(R.id.icon_share_with_friends).performClick();
        // The share tap is seen only as the next started intent, whose component must be
        // ShareWithFriendsActivity.
        assertEquals(ShareWithFriendsActivity.class.getName(),
                shadowOf(receipt).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds a new row for the position from the list's adapter, with no recycled view, rather
     * than reading the ListView's children.
     */
    private static View row(ListView lines, int position) {
        return lines.getAdapter().getView(position, null, lines);
    }
}
