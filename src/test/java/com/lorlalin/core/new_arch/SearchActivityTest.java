package com.lorlalin.core.new_arch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.lorlalin.core.R;
import com.lorlalin.core.new_arch.details.DetailActivity;
import com.lorlalin.core.new_arch.search.SearchActivity;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/**
 * The map search: the restaurants near the customer, narrowed by the name typed in; a card opens the new restaurant
 * detail (IsNewSearchBrowsing) with the restaurant as the server gives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SearchActivityTest {

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void searchByNameShowsItsRestaurants() {
        NewArchFlow.startAndSignIn();
        NewArchFlow.app().IsNewSearchBrowsing = true;
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // the device finds where it is: by Green Bowl Westmount, the nearest card first
        AppHarness.locate(45.4850, -73.5990);
        RecyclerView cards = search.findViewById(R.id.search_cards_rv);
        assertTrue(AppHarness.idleUntil(() -> cards.getChildCount() > 1
                && AppHarness.texts(cards.getChildAt(0)).containsAll(Arrays.asList("Green Bowl Westmount", "0.1 km")), 15000));
        // the map holds a marker for each restaurant
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) search.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        AppHarness.idleFor(100);
        List<?> markers = ReflectionHelpers.getField(map[0], "mMarkers");
        assertEquals(cards.getAdapter().getItemCount(), markers.size());

        ((EditText) search.findViewById(R.id.search_et)).setText("pasta");
        assertTrue(NewArchFlow.shows(search, "Pasta Via Old Port"));
        assertEquals(1, cards.getAdapter().getItemCount());
        assertEquals(1, markers.size());

        cards.getChildAt(0).performClick();
        Activity detail = AppHarness.followStarted(search);
        assertTrue(detail instanceof DetailActivity);
        assertTrue(NewArchFlow.shows(detail, "Pasta Via Old Port", "A family trattoria by the river.",
                "200 Rue Saint-Paul O", "Pasta night every Tuesday.", "Take out", "Delivery", "Dine in"));
    }
}
