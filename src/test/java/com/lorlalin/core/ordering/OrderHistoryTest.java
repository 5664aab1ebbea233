/*
 * Robolectric test of order history and reordering. One take-out order is placed through the order
 * manager, and the test then walks the history, receipt, order and options screens in turn. Each
 * activity result is handed back to its caller by hand with receiveResult, and the order manager's
 * item count is checked after each re-order.
 */
package com.lorlalin.core.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.OrderHistoryActivity;
import com.lorlalin.core.activities.ReceiptActivity;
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
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OrderHistoryTest {
    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** The order placed by the order manager shows under its restaurant with its total and first item, and can be ordered again. */
    @Test
    public void historyListsThePlacedOrderAndReordersIt() {
        TacitApp app = OrderingApp.start();
        OrderingApp.signIn(app);
        Restaurant burgers = OrderingApp.restaurant(app, 1);
        app.getOrderManager().addOrderItem(OrderingApp.item(app, burgers, 10002, 1, 0), burgers, 1);
        // The 11.5 placed here is the total the history row shows as $11.50.
        assertNotNull(OrderingApp.placeTakeOut(app, burgers, 11.5));

        OrderHistoryActivity history = OrderingApp.launch(OrderHistoryActivity.class, "restaurant", burgers);
        ExpandableListView list = history.findViewById(R.id.history_expandable_list);
        AppHarness.idleUntil(() -> list.getExpandableListAdapter() != null, 10000);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        // The row is built straight from the adapter, so its views can be read and clicked without
        // the list drawing it.
        View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, new FrameLayout(history));
        assertEquals("1 x Veggie Burger", ((TextView) row.findViewById(R.id.history_first_item_lbl)).getText().toString());
        assertEquals("$11.50", ((TextView) row.findViewById(R.id.history_price_value)).getText().toString());

        // re-order: the row opens the order's receipt, whose re-order button brings its items back to the order screen
        row.findViewById(R.id.history_layout).performClick();
        AppHarness.idleUntil(() -> shadowOf(history).peekNextStartedActivityForResult() != null, 10000);
        // This is kept so the receipt's result can be returned against the same intent.
        ShadowActivity.IntentForResult opened = shadowOf(history).peekNextStartedActivityForResult();
        Activity receipt = AppHarness.followStarted(history);
        assertTrue("receipt: " + receipt, receipt instanceof ReceiptActivity);
        receipt.findViewById(R.id.btn_reorder).performClick();
        ((ReceiptActivity) receipt).onOrderTypeChosen(null, 1); // the order-type picker's answer: take-out
        assertTrue(receipt.isFinishing());
        // Robolectric does not pass a finished activity's result back by itself, so it is
        // delivered to the history screen here.
        shadowOf(history).receiveResult(opened.intent, shadowOf(receipt).getResultCode(), shadowOf(receipt).getResultIntent());
        AppHarness.idleUntil(() -> shadowOf(history).peekNextStartedActivity() != null, 10000);
        Activity order = AppHarness.followStarted(history);
        assertTrue("order: " + order, order instanceof OrderActivity);
        // Only the one re-ordered line is counted, not that line plus the one added before
        // placing.
        assertEquals(1, app.getOrderManager().getOrderItemsCount(burgers));

        // the line's own re-order asks for its cheese (none: Next, then Done) and adds one more
        ListView lines = order.findViewById(R.id.my_queue_listview);
        // This builds a fresh view of the first line, whose re-order button opens the options
        // screen.
        lines.getAdapter().getView(0, null, lines).findViewById(R.id.my_queue_list_item_reorder).performClick();
        MenuItemOptionsTileActivity options = (MenuItemOptionsTileActivity) AppHarness.followStarted(order);
        View dialog = options.getOptionsDialog().getView();
        dialog.findViewById(R.id.next_button).performClick();
        // Idling lets the options dialog move to its next step before Done is pressed.
        AppHarness.idleFor(300);
        dialog.findViewById(R.id.done_btn).performClick();
        assertTrue(options.isFinishing());
        // As with the receipt, the options result reaches the order screen only through this call,
        // and the line is added then.
        shadowOf(order).receiveResult(options.getIntent(), shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
        assertEquals(2, app.getOrderManager().getOrderItemsCount(burgers));
    }
}
