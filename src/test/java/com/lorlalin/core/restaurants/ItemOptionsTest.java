package com.lorlalin.core.restaurants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.MenuItemDetailActivity;
import com.lorlalin.core.activities.restaurant_detail.RestaurantDetailNewActivity;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.options.tile.MenuItemOptionsTileActivity;
import com.lorlalin.core.testing.AppHarness;
import com.lorlalin.core.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemOptionsTest {

    @Before
    public void setUp() {
        Stand.start();
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    private static void tap(MenuItemOptionsTileActivity options, int gridId, int position) {
        AdapterView<?> grid = options.getOptionsDialog().getView().findViewById(gridId);
        grid.performItemClick(null, position, 0);
        AppHarness.idleFor(100);
    }

    /** Adding an item with sizes and options opens its options; the chosen ones price the order line. */
    @Test
    public void itemOptionsChosenAndPriced() {
        RestaurantDetailNewActivity restaurant = Stand.openDetail("Downtown");
        ActivityNav.gotoMenuItemDetail(restaurant, null, 10001, restaurant.getRestaurant(), 1, false, false);
        MenuItemDetailActivity item = (MenuItemDetailActivity) AppHarness.followStarted(restaurant);
        View add = item.findViewById(R.id.floating_layout);
        assertTrue(AppHarness.idleUntil(add::hasOnClickListeners, 10000));
        add.performClick();
        MenuItemOptionsTileActivity options = (MenuItemOptionsTileActivity) AppHarness.followStarted(item);

        tap(options, R.id.list, 1);                    // size Double, 12.50
        tap(options, R.id.fragment_list_view, 0);      // cheese Cheddar, 1.00
        options.getOptionsDialog().getView().findViewById(R.id.next_button).performClick();
        AppHarness.idleFor(300);
        tap(options, R.id.fragment_list_view, 0);      // topping Bacon, 2.00
        options.getOptionsDialog().getView().findViewById(R.id.done_btn).performClick();
        AppHarness.idleFor(300);

        assertTrue(options.isFinishing());
        ShadowActivity shadow = shadowOf(options);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        shadowOf(item).receiveResult(options.getIntent(), shadow.getResultCode(), shadow.getResultIntent());

        // the line joins the order when the add animation into the bubble ends
        assertTrue(AppHarness.idleUntil(() -> item.getOrderManager().getOrderItemsCount() == 1, 5000));
        List<OrderMenuItem> lines = item.getOrderManager().getOrderedItems().getValue();
        assertEquals("Double", lines.get(0).getPrice().getSize());
        assertEquals(15.5f, Utils.getSubtotal(lines.get(0)), 0.001f);
    }
}
