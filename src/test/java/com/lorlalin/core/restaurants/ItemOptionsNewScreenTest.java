package com.lorlalin.core.restaurants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AdapterView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.restaurant_detail.RestaurantDetailNewActivity;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.options.MenuItemOptionsNewActivity;
import com.lorlalin.core.testing.AppHarness;
import com.lorlalin.core.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ItemOptionsNewScreenTest {

    @Before
    public void setUp() {
        Stand.start();
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    private static void tap(MenuItemOptionsNewActivity options, int listId, int position) {
        AdapterView<?> list = options.getOptionsDialog().getView().findViewById(listId);
        list.performItemClick(null, position, 0);
        AppHarness.idleFor(100);
    }

    /** The select-dialog options screen (old size and option pages) returns the chosen size and options priced. */
    @Test
    public void sizeAndOptionChosenOnSelectDialogScreen() {
        RestaurantDetailNewActivity restaurant = Stand.openDetail("Downtown");
        AtomicReference<MenuItemDetails> details = new AtomicReference<>();
        restaurant.getRestaurantManager().loadMenuItemDetails(restaurant.getRestaurant(), 10001, (rCtx, response) -> details.set(response.getResult()));
        assertTrue(AppHarness.idleUntil(() -> details.get() != null, 10000));
        ActivityNav.gotoMenuItemOptions(restaurant, 8, restaurant.getRestaurant(), 1, details.get(), null, null,
                new OrderMenuItem(details.get(), 1), 0, MenuItemOptionsNewActivity.class);
        MenuItemOptionsNewActivity options = (MenuItemOptionsNewActivity) AppHarness.followStarted(restaurant);

        tap(options, R.id.list, 1);                    // size Double, 12.50
        tap(options, R.id.fragment_list_view, 0);      // cheese Cheddar, 1.00
        options.getOptionsDialog().getView().findViewById(R.id.next_button).performClick();
        AppHarness.idleFor(300);
        tap(options, R.id.fragment_list_view, 0);      // topping Bacon, 2.00
        options.getOptionsDialog().getView().findViewById(R.id.done_btn).performClick();
        AppHarness.idleFor(300);

        assertTrue(options.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
        OrderMenuItem line = restaurant.getCacheManager().getExtraOrderMenuItem();
        assertEquals("Double", line.getPrice().getSize());
        assertEquals(15.5f, Utils.getSubtotal(line), 0.001f);
    }
}
