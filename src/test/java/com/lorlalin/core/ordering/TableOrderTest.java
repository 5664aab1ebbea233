/*
 * Two dine-in tests at restaurant 3. The first sets up the state the table-number dialog leaves
 * and adds one line. It places the order from the dine-in screen and waits until the manager has a
 * table order id and the server's first seating holds items. It then pays all items by card
 * through the table screen and summary, and checks that the order is closed. The second test seats
 * a guest with one line and shows a payment picker that offers only the loyalty card. It expects
 * the picker to move on to the summary unaided.
 */
package com.lorlalin.core.ordering;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.DineInOrderActivity;
import com.lorlalin.core.activities.ReceiptActivity;
import com.lorlalin.core.activities.TableOrderActivity;
import com.lorlalin.core.activities.TableOrderSummaryActivity;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.TableOrder;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.fragments.dialogs.PaymentTypePickerFragmentV2;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TableOrderTest {
    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** Checked in at table 12, the dine-in screen seats the guest and sends the items; the check is paid and closed. */
    @Test
    public void tableIsSeatedItemsAddedAndCheckClosed() {
        TacitApp app = OrderingApp.start();
        OrderingApp.signIn(app);
        Restaurant pasta = OrderingApp.restaurant(app, 3);
        OrderServiceManager orders = app.getOrderManager();
        // The -1 table order id and seating id mean none yet; placing from the dine-in screen
        // creates them, and the wait below polls for getTableOrderId() to leave -1.
        orders.setupTableSeating(pasta, -1, "12", "1", -1); // what the table-number dialog leaves
        orders.addOrderItem(OrderingApp.item(app, pasta, 20002, 2, 60101), pasta, 3);

        DineInOrderActivity dineIn = OrderingApp.launch(DineInOrderActivity.class, "menuType", 3, "restaurant", pasta);
        dineIn.findViewById(R.id.btn_place_order).performClick();
        // The boolean that idleUntil returns is asserted, so a timeout fails here with "seated"
        // instead of going on with id -1.
        assertTrue("seated", AppHarness.idleUntil(() -> orders.getTableOrderId() != -1, 15000));
        // Items reach the table order after seating, so each poll fetches the order again from the
        // server until its first seating has lines.
        assertTrue(AppHarness.idleUntil(() -> !OrderingApp.<TableOrder>await(l -> orders.getTableOrder(pasta, orders.getTableOrderId(), l))
                .getCustomerSeatings().get(0).getOrderMenuItems().isEmpty(), 15000));
        // This server copy, holding the sent items, becomes the table screen's TABLE_ORDER.
        TableOrder withItems = OrderingApp.await(l -> orders.getTableOrder(pasta, orders.getTableOrderId(), l));

        TableOrderActivity table = OrderingApp.launch(TableOrderActivity.class, "restaurant", pasta, "menuType", 3,
                "TABLE_ORDER", withItems);
        table.findViewById(R.id.btn_all_items).performClick();
        // The picker dialog is skipped by calling its callback directly with the card type and a
        // masked number.
        table.onPaymentTypeChosen(null, Restaurant.PaymentType.CreditCard, "**** 1111"); // the payment picker's answer
        AppHarness.idleUntil(() -> shadowOf(table).peekNextStartedActivity() != null, 15000);
        Activity summary = AppHarness.followStarted(table);
        assertTrue("summary: " + summary, summary instanceof TableOrderSummaryActivity);

        summary.findViewById(R.id.btn_confirm_order).performClick();
        AppHarness.idleUntil(() -> shadowOf(summary).peekNextStartedActivity() != null, 15000);
        Activity receipt = AppHarness.followStarted(summary);
        assertTrue("receipt: " + receipt, receipt instanceof ReceiptActivity);
        // Closure is checked on a fresh copy fetched by getOrderInfo with the same id, because
        // withItems was fetched before payment.
        assertTrue(OrderingApp.<TableOrder>await(l -> orders.getOrderInfo(pasta.getId(), withItems.getId(), l)).isClosed());
    }

    /**
     * With the loyalty card as the only payment type, the payment picker (as the summary opens it, with the card's
     * points) chooses it by itself, and the check goes on to the summary.
     */
    @Test
    public void onlyLoyaltyCardIsChosenByThePicker() {
        TacitApp app = OrderingApp.start();
        OrderingApp.signIn(app);
        Restaurant pasta = OrderingApp.restaurant(app, 3);
        TableOrder check = OrderingApp.seatedWithOneLine(app, pasta);

        TableOrderActivity table = OrderingApp.launch(TableOrderActivity.class, "restaurant", pasta, "menuType", 3,
                "TABLE_ORDER", check);
        table.findViewById(R.id.btn_all_items).performClick();
        // The list holds only LoyaltyCard, and no tap follows show(): the picker must choose the
        // single option by itself for the summary to start.
        PaymentTypePickerFragmentV2.newInstance(3, new ArrayList<>(Collections.singletonList(Restaurant.PaymentType.LoyaltyCard)),
                false, "7.0", "", "Via Card", "Via Card", "").show(table);
        // The summary is started by the table screen once the picker has answered, so it is
        // followed from the table screen.
        AppHarness.idleUntil(() -> shadowOf(table).peekNextStartedActivity() != null, 15000);
        Activity summary = AppHarness.followStarted(table);
        assertTrue("summary: " + summary, summary instanceof TableOrderSummaryActivity);
    }
}
