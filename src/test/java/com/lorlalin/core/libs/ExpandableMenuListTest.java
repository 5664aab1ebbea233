package com.lorlalin.core.libs;

import com.lorlalin.core.app.TacitApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.LandingActivity;
import com.lorlalin.core.activities.MenuItemsActivity;
import com.lorlalin.core.api.model.MenuItemGroup;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpandableMenuListTest {

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** The restaurant's menu list opens with its menu expanded; tapping a group row opens that group's items. */
    @Test
    public void menuGroupsExpandAndOpenTheirItems() {
        AppHarness.startApp(TacitApp.class);
        final LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        assertTrue(AppHarness.idleUntil(() -> !landing.getRestaurants().isEmpty(), 20000));
        Restaurant restaurant = landing.getRestaurants().get(0);
        ActivityNav.gotoRestaurantMenu(landing, restaurant, 1);
        Activity menus = AppHarness.followStarted(landing);
        assertNotNull(menus);

        final ExpandableListView list = menus.findViewById(R.id.menu_list);
        assertTrue(AppHarness.idleUntil(() -> list.getExpandableListAdapter() != null
                && list.getExpandableListAdapter().getGroupCount() > 0, 20000));
        int last = list.getExpandableListAdapter().getGroupCount() - 1;
        assertTrue(list.isGroupExpanded(last));
        // a row for the arrow, then one per menu group
        int children = list.getExpandableListAdapter().getChildrenCount(last);
        assertTrue(children > 2);
        assertEquals(last + 1 + children, list.getAdapter().getCount());

        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(last, 2));
        list.performItemClick(null, flat, 0);
        Intent next = shadowOf(menus).getNextStartedActivity();
        assertEquals(MenuItemsActivity.class.getName(), next.getComponent().getClassName());
        MenuItemGroup group = next.getParcelableExtra("menuGroup");
        assertEquals("Sides", group.getName());
    }
}
