package com.lorlalin.core.new_arch;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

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

/** The new restaurant detail that the map search opens (IsNewSearchBrowsing): the restaurant as the server gives it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class DetailActivityTest {

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void showsTheRestaurantFromTheServer() {
        NewArchFlow.startAndSignIn();
        NewArchFlow.app().IsNewSearchBrowsing = true;
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView cards = search.findViewById(R.id.search_cards_rv);
        ((EditText) search.findViewById(R.id.search_et)).setText("downtown");
        assertTrue(AppHarness.idleUntil(() -> cards.getAdapter().getItemCount() == 1 && cards.getChildCount() == 1, 15000));

        cards.getChildAt(0).performClick();
        Activity detail = AppHarness.followStarted(search);
        assertTrue(detail instanceof DetailActivity);
        assertTrue(NewArchFlow.shows(detail, "Burger Barn Downtown", "Serving downtown since 2009.",
                "1000 Rue Sainte-Catherine O", "Try the new double cheddar!", "Take out", "Delivery", "Dine in"));
    }
}
