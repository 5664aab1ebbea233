package com.lorlalin.core.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.OrderHistoryActivity;
import com.lorlalin.core.api.model.PaymentData;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.TableOrder;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OrderHistoryTest {
    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** The order placed by the order manager shows under its restaurant with its total and first item. */
    @Test
    public void historyListsThePlacedOrder() {
        TacitApp app = OrderingApp.start();
        OrderingApp.signIn(app);
        Restaurant burgers = OrderingApp.restaurant(app, 1);
        app.getOrderManager().addOrderItem(OrderingApp.item(app, burgers, 10002, 1, 0), burgers, 1);
        TableOrder placed = OrderingApp.await(l -> app.getOrderManager().placeOrder(null, 1, burgers,
                new ArrayList<>(app.getOrderManager().fetchAll(burgers, 1)), null,
                new PaymentData("Credit", "", 0, 11.5, null), null, null, null, l, null));
        assertNotNull(placed);

        OrderHistoryActivity history = OrderingApp.launch(OrderHistoryActivity.class, "restaurant", burgers);
        ExpandableListView list = history.findViewById(R.id.history_expandable_list);
        AppHarness.idleUntil(() -> list.getExpandableListAdapter() != null, 10000);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, new FrameLayout(history));
        assertEquals("1 x Veggie Burger", ((TextView) row.findViewById(R.id.history_first_item_lbl)).getText().toString());
        assertEquals("$11.50", ((TextView) row.findViewById(R.id.history_price_value)).getText().toString());
    }
}
