/*
 * Runs the item-options screens end to end on a seeded burger and a smoothie. The helpers share
 * one path: openClassicBurger or ActivityNav opens an options screen, chooseDoubleCheddarBacon
 * taps through its dialog, and the result is checked. That result is the finishing state, the
 * result code and the priced line (12.50 size + 1.00 cheese + 2.00 topping = 15.50). All four
 * screen classes are driven through the same view ids, found through dialogView. The membership
 * test checks that Done refuses to finish while no size is chosen and sends the pager back to page
 * 0.
 */
package com.lorlalin.core.restaurants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.MenuItemDetailActivity;
import com.lorlalin.core.activities.restaurant_detail.RestaurantDetailNewActivity;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.options.MenuItemOptionsNewActivity;
import com.lorlalin.core.options.newer.MenuItemOptionsNewerActivity;
import com.lorlalin.core.options.old.MenuItemOptionsActivity;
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

    private static View dialogView(Activity options) {
        try {
            // getOptionsDialog is looked up by name, so one helper serves every options screen
            // class. A screen without that method, or one whose call throws, fails the test with
            // an AssertionError.
            return ((Fragment) options.getClass().getMethod("getOptionsDialog").invoke(options)).getView();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void tap(Activity options, int gridId, int position) {
        AdapterView<?> grid = dialogView(options).findViewById(gridId);
        // The view argument is null and the id is 0: only the position reaches the grid's
        // listener. The short idle lets any work posted by the click run before the next tap.
        grid.performItemClick(null, position, 0);
        AppHarness.idleFor(100);
    }

    /** Size Double, cheese Cheddar, then topping Bacon, and done. */
    private static void chooseDoubleCheddarBacon(Activity options) {
        // Done is offered on the last page only: before it, the dialog shows Next
        assertEquals(View.GONE, dialogView(options).findViewById(R.id.done_btn_full).getVisibility());
        tap(options, R.id.list, 1);                    // size Double, 12.50
        tap(options, R.id.fragment_list_view, 0);      // cheese Cheddar, 1.00
        // Next moves the pager to the topping page. The 300 ms idle lets the page change settle
        // before the next tap lands on the new page's list.
        dialogView(options).findViewById(R.id.next_button).performClick();
        AppHarness.idleFor(300);
        tap(options, R.id.fragment_list_view, 0);      // topping Bacon, 2.00
        // With all three choices made, Done should finish the screen with RESULT_OK, which the
        // callers assert.
        dialogView(options).findViewById(R.id.done_btn).performClick();
        AppHarness.idleFor(300);
    }

    private static MenuItemDetailActivity openClassicBurger() {
        RestaurantDetailNewActivity restaurant = Stand.openDetail("Downtown");
        // Opens item 10001 from the Downtown detail with the first flag false. The browse-only
        // test in MenuTest passes true there and expects no add control.
        ActivityNav.gotoMenuItemDetail(restaurant, null, 10001, restaurant.getRestaurant(), 1, false, false);
        MenuItemDetailActivity item = (MenuItemDetailActivity) AppHarness.followStarted(restaurant);
        // The add control is clicked only once it has a listener; performClick on a view without
        // one does nothing, and followStarted would find no options screen.
        assertTrue(AppHarness.idleUntil(() -> item.findViewById(R.id.floating_layout).hasOnClickListeners(), 10000));
        return item;
    }

    /** Adding an item with sizes and options opens its options; the chosen ones price the order line. */
    @Test
    public void itemOptionsChosenAndPriced() {
        MenuItemDetailActivity item = openClassicBurger();
        item.findViewById(R.id.floating_layout).performClick();
        MenuItemOptionsTileActivity options = (MenuItemOptionsTileActivity) AppHarness.followStarted(item);
        chooseDoubleCheddarBacon(options);

        assertTrue(options.isFinishing());
        ShadowActivity shadow = shadowOf(options);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Robolectric does not return results on its own, so the options screen's result is handed
        // to the item screen as onActivityResult would be.
        shadowOf(item).receiveResult(options.getIntent(), shadow.getResultCode(), shadow.getResultIntent());

        // the line joins the order when the add animation into the bubble ends
        assertTrue(AppHarness.idleUntil(() -> item.getOrderManager().getOrderItemsCount() == 1, 5000));
        List<OrderMenuItem> lines = item.getOrderManager().getOrderedItems().getValue();
        assertEquals("Double", lines.get(0).getPrice().getSize());
        // 12.50 + 1.00 + 2.00 = 15.50; the 0.001 tolerance absorbs float rounding in the subtotal.
        assertEquals(15.5f, Utils.getSubtotal(lines.get(0)), 0.001f);
    }

    /** The other options screens (old, newer, select-dialog), given the same item and choices, return the same priced line. */
    @Test
    public void otherOptionsScreensPriceTheSameChoice() {
        MenuItemDetailActivity item = openClassicBurger();
        for (Class<?> screen : new Class<?>[] {MenuItemOptionsActivity.class, MenuItemOptionsNewerActivity.class,
                MenuItemOptionsNewActivity.class}) {
            // Details and a fresh OrderMenuItem are made on each pass, so one screen's choices
            // never carry into the next.
            MenuItemDetails details = AppHarness.result(l -> item.getRestaurantManager().loadMenuItemDetails(item.getRestaurant(), 10001, l));
            ActivityNav.gotoMenuItemOptions(item, 8, item.getRestaurant(), 1, details, null, null, new OrderMenuItem(details, 1), 0, screen);
            Activity options = AppHarness.followStarted(item);
            chooseDoubleCheddarBacon(options);

            assertTrue(screen.getSimpleName(), options.isFinishing());
            assertEquals(screen.getSimpleName(), Activity.RESULT_OK, shadowOf(options).getResultCode());
            OrderMenuItem line = shadowOf(options).getResultIntent().getParcelableExtra("orderItem");
            // Some screens return the line in the "orderItem" extra, and the others leave it in
            // the cache manager; the subtotal check below accepts either source.
            if (line == null) {
                line = item.getCacheManager().getExtraOrderMenuItem();
            }
            assertEquals(screen.getSimpleName(), 15.5f, Utils.getSubtotal(line), 0.001f);
        }
    }

    /** With the restaurant's membership code asked, a code typed on the last page does not stand in for the size. */
    @Test
    public void membershipCodeTypedWithoutSizeIsNotDone() {
        RestaurantDetailNewActivity restaurant = Stand.openDetail("Green Bowl");
        // Sets the restaurant's membership code before any screen opens, so every screen in the
        // loop asks for it.
        restaurant.getOrderManager().setMembershipCode(restaurant.getRestaurant(), "77889900", false);
        for (Class<?> screen : new Class<?>[] {MenuItemOptionsTileActivity.class, MenuItemOptionsActivity.class,
                MenuItemOptionsNewerActivity.class, MenuItemOptionsNewActivity.class}) {
            // Green Smoothie: size, special instructions, membership code
            MenuItemDetails details = AppHarness.result(l -> restaurant.getRestaurantManager().loadMenuItemDetails(restaurant.getRestaurant(), 30003, l));
            ActivityNav.gotoMenuItemOptions(restaurant, 8, restaurant.getRestaurant(), 1, details, null, null, new OrderMenuItem(details, 1), 0, screen);
            Activity options = AppHarness.followStarted(restaurant);
            ViewPager pager = dialogView(options).findViewById(R.id.pager);
            // Jumps straight to the last page, skipping the size page, so Done is pressed with no
            // size chosen.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            AppHarness.idleFor(300);
            ((EditText) dialogView(options).findViewById(R.id.txt_mnum)).setText("77889900");
            dialogView(options).findViewById(R.id.done_btn).performClick();
            AppHarness.idleFor(300);

            assertFalse(screen.getSimpleName(), options.isFinishing());
            // Besides not finishing, the screen must turn the pager back to page 0, where the size
            // is asked.
            assertEquals(screen.getSimpleName(), 0, pager.getCurrentItem());
            // Done left the screen open, so it is closed here before the next screen in the loop
            // is started.
            options.finish();
        }
    }
}
