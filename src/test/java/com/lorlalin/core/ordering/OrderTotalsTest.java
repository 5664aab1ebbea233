package com.lorlalin.core.ordering;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.lorlalin.core.R;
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

        OrderActivity order = OrderingApp.launch(OrderActivity.class, "menuType", 1, "restaurant", pasta);

        assertEquals("-$7.88", ((TextView) order.findViewById(R.id.footer_discount_amount)).getText().toString());
        assertEquals("$44.62", ((TextView) order.findViewById(R.id.footer_subtotal_price)).getText().toString());
    }
}
