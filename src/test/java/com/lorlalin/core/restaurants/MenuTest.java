/*
 * Covers the menu screens reached from a restaurant detail: the take-out menu and one of its
 * groups, the delivery menu behind a postal-code dialog, the item search, and a browse-only item
 * detail. Each test opens the detail through Stand, issues a menu command or an ActivityNav call,
 * and follows the started activity with AppHarness. It then waits for server-backed adapters to
 * fill before asserting. names reduces a list adapter to item names, so the tests can compare
 * plain lists.
 */
package com.lorlalin.core.restaurants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseRestaurantActivity;
import com.lorlalin.core.activities.MenuActivity;
import com.lorlalin.core.activities.MenuItemDetailActivity;
import com.lorlalin.core.activities.MenuItemSearchActivity;
import com.lorlalin.core.activities.MenuItemsActivity;
import com.lorlalin.core.activities.restaurant_detail.RestaurantDetailNewActivity;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void setUp() {
        Stand.start();
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /**
     * Entries that aren't MenuItem are skipped, so the result lists item names only, in adapter
     * order.
     */
    static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object o = adapter.getItem(i);
            if (o instanceof MenuItem) {
                names.add(((MenuItem) o).getName());
            }
        }
        return names;
    }

    /** The take-out menu of a restaurant lists its groups; a group opens on its items from the server. */
    @Test
    public void menuGroupItemsListed() {
        RestaurantDetailNewActivity detail = Stand.openDetail("Downtown");
        // Command argument 1 opens the take-out menu. The delivery test passes 2 and then finds 2
        // as the menu's "menuType" extra.
        detail.performMenuCommand(new BaseRestaurantActivity.ViewMenuCommand(1));
        Activity menu = AppHarness.followStarted(detail);
        assertTrue(menu instanceof MenuActivity);

        ExpandableListView groups = menu.findViewById(R.id.menu_list);
        assertTrue(AppHarness.idleUntil(() -> groups.getExpandableListAdapter() != null, 10000));
        // the menu opens expanded: child 0 is its header row, the groups follow
        assertTrue(groups.isGroupExpanded(0));
        // 4 children means the header row plus three groups. Child 1 below is therefore the first
        // group.
        assertEquals(4, groups.getExpandableListAdapter().getChildrenCount(0));
        // The child's packed position is turned into a flat list position, because
        // performItemClick works on flat positions in the expanded list.
        groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        Activity items = AppHarness.followStarted(menu);
        assertTrue(items instanceof MenuItemsActivity);

        ListView list = items.findViewById(R.id.menuItemsList);
        assertTrue(AppHarness.idleUntil(() -> list.getAdapter() != null && !names(list.getAdapter()).isEmpty(), 10000));
        assertEquals(List.of("Classic Burger", "Veggie Burger"), names(list.getAdapter()));
    }

    /** The delivery menu, asked for on a restaurant's detail, opens once a postal code in its delivery area is typed. */
    @Test
    public void deliveryMenuOpensForAPostalCodeInTheArea() {
        RestaurantDetailNewActivity detail = Stand.openDetail("Plateau");
        detail.performMenuCommand(new BaseRestaurantActivity.ViewMenuCommand(2));
        AppHarness.idleFor(200);
        // The delivery command opens a dialog instead of the menu; it is found by its
        // "POSTAL_CODE" tag after the short idle lets the fragment transaction run.
        EditTextDialogFragment postal = (EditTextDialogFragment) detail.getSupportFragmentManager().findFragmentByTag("POSTAL_CODE");
        postal.getEditText().setText("H2T 1S6");
        postal.getDialog().findViewById(R.id.dlg_btn_positive).performClick();
        // Waits up to 10 s for a started activity, because the menu opens only after the typed
        // postal code is accepted.
        assertTrue(AppHarness.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null, 10000));
        Activity menu = AppHarness.followStarted(detail);
        assertTrue(menu instanceof MenuActivity);
        assertEquals(2, menu.getIntent().getIntExtra("menuType", 0));
    }

    private static void type(EditText field, String text) {
        field.setText(text);
        // the screen searches once typing has paused for 1.5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    /** The menu search of a restaurant lists the items that match, and says so when none does. */
    @Test
    public void menuSearchWithResultsAndWithNone() {
        RestaurantDetailNewActivity detail = Stand.openDetail("Downtown");
        detail.performMenuCommand(new BaseRestaurantActivity.SearchMenuCommand(1));
        Activity search = AppHarness.followStarted(detail);
        assertTrue(search instanceof MenuItemSearchActivity);
        EditText field = search.findViewById(R.id.search_item);
        ListView list = search.findViewById(R.id.itemSearchListView);
        View none = search.findViewById(R.id.item_search_empty);

        type(field, "burger");
        assertTrue(AppHarness.idleUntil(() -> list.getAdapter() != null, 10000));
        assertEquals(List.of("Classic Burger", "Veggie Burger"), names(list.getAdapter()));
        assertEquals(View.GONE, none.getVisibility());

        type(field, "lobster");
        assertTrue(AppHarness.idleUntil(() -> none.getVisibility() == View.VISIBLE, 10000));
        // With no match the adapter is taken away altogether, not left empty, so the check is for
        // null.
        assertNull(list.getAdapter());
    }

    /** An item opened browse-only offers no add to order, and still offers none once its screen is recreated. */
    @Test
    public void browseOnlyItemStaysBrowseOnlyWhenRecreated() {
        RestaurantDetailNewActivity detail = Stand.openDetail("Downtown");
        ActivityNav.gotoMenuItemDetail(detail, null, 10001, detail.getRestaurant(), 1, true, false);
        ActivityController<MenuItemDetailActivity> controller = Robolectric.buildActivity(MenuItemDetailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        // Pass 0 checks the first screen and pass 1 the recreated one. The recreate at the end of
        // pass 1 is never checked.
        for (int pass = 0; pass < 2; pass++) {
            MenuItemDetailActivity item = controller.get();
            TextView name = item.findViewById(R.id.menu_item_name);
            // The name is waited for first, so the hidden add control is checked on a loaded
            // screen, not one that hasn't filled in yet.
            assertTrue(AppHarness.idleUntil(() -> "Classic Burger".contentEquals(name.getText()), 10000));
            assertEquals(View.GONE, item.findViewById(R.id.floating_layout).getVisibility());
            controller.recreate();
        }
    }
}
