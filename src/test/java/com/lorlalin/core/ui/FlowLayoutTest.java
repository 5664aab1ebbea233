package com.lorlalin.core.ui;

import com.lorlalin.core.app.TacitApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.LandingActivity;
import com.lorlalin.core.activities.order.OrderActivity;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.MenuItemGroup;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.managers.DataManager;
import com.lorlalin.core.managers.datasource.MenuItemsDataSource;
import com.lorlalin.core.managers.datasource.MenusDataSource;
import com.lorlalin.core.testing.AppHarness;
import com.lorlalin.core.ui.widgets.FlowLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** In the order, an item's option bubbles fill a line left to right and wrap onto the next. */
    @Test
    public void orderItemOptionsWrapOntoNewLines() {
        AppHarness.startApp(TacitApp.class);
        final LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        assertTrue(AppHarness.idleUntil(() -> !landing.getRestaurants().isEmpty(), 20000));
        Restaurant restaurant = landing.getRestaurants().get(0);

        // the first item of the restaurant's first menu group, as the menu screens load it
        DataManager data = landing.getDataManager();
        final MenusDataSource menus = data.getMenusDataSource(restaurant, 1, null);
        assertTrue(AppHarness.idleUntil(() -> menus.getData() != null && menus.getData().length > 0, 20000));
        Menu menu = menus.getData()[0];
        MenuItemGroup group = menu.getMenuItemGroups().get(0);
        final MenuItemsDataSource items = data.getMenuItemsDataSource(restaurant, 1, menu, group.getId(), group);
        assertTrue(AppHarness.idleUntil(() -> items.getData() != null && items.getData().length > 0, 20000));
        MenuItem burger = items.getData()[0];

        OrderMenuItem line = new OrderMenuItem(burger, 1);
        line.setPrice(burger.getPrices().get(1));
        line.setSpecialInstructions("No pickles, extra sauce on the side");
        line.setMembershipCode("BARN-2024-7781");
        landing.getOrderManager().addOrderItem(line, restaurant, 1);
        ActivityNav.gotoOrder(landing, restaurant, 1, false, false, OrderActivity.class);
        Activity order = AppHarness.followStarted(landing);
        assertNotNull(order);
        AppHarness.idleFor(200);

        FlowLayout bubbles = order.findViewById(R.id.optionsFlowLayout);
        assertEquals(View.VISIBLE, bubbles.getVisibility());
        assertEquals("a wide row holds every bubble on one line", 1, lines(bubbles, 3000));
        int widest = 0;
        for (int i = 0; i < bubbles.getChildCount(); i++) {
            widest = Math.max(widest, bubbles.getChildAt(i).getMeasuredWidth());
        }
        assertTrue("a narrow row wraps them", lines(bubbles, widest + 10) > 1);
    }

    /** Lays the bubbles out at the given width, checks how they sit and returns the number of lines. */
    private static int lines(FlowLayout bubbles, int width) {
        bubbles.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bubbles.layout(0, 0, width, bubbles.getMeasuredHeight());

        int lines = 1;
        View previous = null;
        for (int i = 0; i < bubbles.getChildCount(); i++) {
            View bubble = bubbles.getChildAt(i);
            if (bubble.getVisibility() == View.GONE) {
                continue;
            }
            assertTrue("bubble " + i + " inside the line", bubble.getRight() <= width - bubbles.getPaddingRight());
            if (previous != null) {
                if (bubble.getTop() > previous.getTop()) {
                    lines++;
                    assertEquals("a new line starts at the left", bubbles.getPaddingLeft() + ((ViewGroup.MarginLayoutParams) bubble.getLayoutParams()).leftMargin, bubble.getLeft());
                    assertTrue("below the line before", bubble.getTop() >= previous.getBottom());
                } else {
                    assertEquals(previous.getTop(), bubble.getTop());
                    assertTrue("left to right", bubble.getLeft() >= previous.getRight());
                }
            }
            previous = bubble;
        }
        assertTrue("the layout is as tall as its lines", bubbles.getMeasuredHeight() >= previous.getBottom());
        return lines;
    }
}
