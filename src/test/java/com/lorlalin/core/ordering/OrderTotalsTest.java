/*
 * Robolectric tests of the order screen's discounts. Each test adds one line through the order
 * manager, opens OrderActivity, and reads the discount text.
 */
package com.lorlalin.core.ordering;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.asyncrequest.ResponseListener;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.order.OrderActivity;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.OrderMenuItem;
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
public class OrderTotalsTest {
    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** Three Bolognese with meatballs (3 x 17.50) pass the restaurant's 15% discount minimum of $40. */
    @Test
    public void orderScreenShowsOptionPricesAndTheOrderDiscount() {
        TacitApp app = OrderingApp.start();
        Restaurant pasta = OrderingApp.restaurant(app, 3);
        app.getOrderManager().addOrderItem(OrderingApp.item(app, pasta, 20001, 3, 60102), pasta, 1);

        // The launch comes after the line is added, so the screen opens with the order already
        // holding it.
        OrderActivity order = OrderingApp.launch(OrderActivity.class, "menuType", 1, "restaurant", pasta);

        // 3 x 17.50 is 52.50, which passes the $40 minimum; 15% of that is 7.875, shown rounded as
        // -$7.88.
        assertEquals("-$7.88", ((TextView) order.findViewById(R.id.footer_discount_amount)).getText().toString());
        // 52.50 less 7.88 leaves the $44.62 subtotal.
        assertEquals("$44.62", ((TextView) order.findViewById(R.id.footer_subtotal_price)).getText().toString());
    }

    /** The restaurant's item discount (20% off fries) goes on the fries line: 20% of a large, 4.75. */
    @Test
    public void orderScreenShowsTheItemDiscountOnItsLine() {
        TacitApp app = OrderingApp.start();
        Restaurant burgers = OrderingApp.restaurant(app, 1);
        // as the menu search lists it
        MenuItem fries = OrderingApp.await((ResponseListener<MenuItem[]> l) -> app.getRestaurantManager().searchMenuItems(burgers, "Fries", 1, null, l))[0];
        OrderMenuItem large = new OrderMenuItem(fries, 1);
        // The second of the fries' prices is the large one, 4.75.
        large.setPrice(fries.getPrices().get(1));
        app.getOrderManager().addOrderItem(large, burgers, 1);

        OrderActivity order = OrderingApp.launch(OrderActivity.class, "menuType", 1, "restaurant", burgers);

        ListView lines = order.findViewById(R.id.my_queue_listview);
        // The line's view is built straight from the adapter; 20% of 4.75 is 0.95, shown as
        // -$0.95.
        View line = lines.getAdapter().getView(0, null, lines);
        assertEquals("-$0.95", ((TextView) line.findViewById(R.id.discount_amount)).getText().toString());
    }
}
