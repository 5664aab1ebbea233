/*
 * A Robolectric test of the newer search screen: a name search groups a brand's restaurants, and a
 * tap on the group starts the newer detail screen carrying that restaurant and closes the search.
 */
package com.lorlalin.core.restaurants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.SearchRestaurantsActivityV2;
import com.lorlalin.core.adapters.RestaurantExpandableListAdapter;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.new_arch.details.DetailActivity;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestaurantListTest {

    @Before
    public void setUp() {
        // The returned app is not needed here, so it is not kept.
        Stand.start();
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** A name search lists a brand's restaurants under its nearest one; a tap opens that restaurant. */
    @Test
    public void brandRestaurantsListedAndOneOpens() {
        // Stand.search types the name on this screen, fires the search action and waits up to
        // 10000 ms for the list's adapter.
        SearchRestaurantsActivityV2 search = Stand.search(SearchRestaurantsActivityV2.class, "Burger");
        ExpandableListView list = search.findViewById(R.id.restaurantsListView);
        RestaurantExpandableListAdapter adapter = (RestaurantExpandableListAdapter) list.getExpandableListAdapter();
        // The search for Burger gives one group with one child, both of brand Burger Barn.
        assertEquals(1, adapter.getGroupCount());
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals("Burger Barn", adapter.getGroup(0).getCompanyBrand().getName());
        assertEquals("Burger Barn", adapter.getChild(0, 0).getCompanyBrand().getName());
        Restaurant first = adapter.getGroup(0);

        Stand.tapFirst(search);
        Intent next = shadowOf(search).getNextStartedActivity();
        // This screen starts new_arch's DetailActivity, not the RestaurantDetailNewActivity the
        // older search screen opens.
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        // The search screen finishes itself when it starts the detail.
        assertTrue(search.isFinishing());
        // The tapped group's restaurant is the one sent in the restaurant extra, compared by id.
        assertEquals(first.getId(), ((Restaurant) next.getParcelableExtra("restaurant")).getId());
    }
}
