package com.lorlalin.core.restaurants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.SearchRestaurantsActivityV2;
import com.lorlalin.core.activities.restaurant_detail.RestaurantDetailNewActivity;
import com.lorlalin.core.adapters.RestaurantExpandableListAdapter;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestaurantListTest {

    @Before
    public void setUp() {
        Stand.start();
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** The name search lists a brand's restaurants under its nearest one; a tap opens the detail screen. */
    @Test
    public void brandRestaurantsListedAndOneOpens() {
        SearchRestaurantsActivityV2 search = Robolectric.buildActivity(SearchRestaurantsActivityV2.class).setup().get();
        EditText field = search.findViewById(R.id.search);
        field.setText("Burger");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        ExpandableListView list = search.findViewById(R.id.restaurantsListView);
        assertTrue(AppHarness.idleUntil(() -> list.getExpandableListAdapter() != null, 10000));
        RestaurantExpandableListAdapter adapter = (RestaurantExpandableListAdapter) list.getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        assertEquals(1, adapter.getChildrenCount(0));
        assertTrue(adapter.getGroup(0).getName().startsWith("Burger Barn"));
        assertTrue(adapter.getChild(0, 0).getName().startsWith("Burger Barn"));

        list.expandGroup(0);
        search.onChildClick(list, null, 0, 0, 0);
        Activity detail = AppHarness.followStarted(search);
        assertTrue(detail instanceof RestaurantDetailNewActivity);
        assertNotNull(detail);
    }
}
