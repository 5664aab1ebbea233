/*
 * Runs the paged landing for the signed-in demo member. It checks that the first build opens
 * sign-in, then brings the landing back to resume as if returning from that screen. It waits for
 * the All page to show four restaurants in order, then moves to the offers page and waits for its
 * grid to show the member's first offer.
 */
package com.lorlalin.core.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.SignInActivity;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.new_arch.landing.LandingBetterActivity;
import com.lorlalin.core.new_arch.landing.pages.AllRestaurantsFragment;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class OffersPagingTest {

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /**
     * A signed-in member back on the landing from the sign-in screen of its first start sees the
     * restaurants on the All page, a row each; the offers page pages the loyalty program's offers
     * into its grid.
     */
    @Test
    public void offersPageFillsWithTheMembersOffers() {
        TacitApp app = AppHarness.startApp(TacitApp.class);
        AppHarness.signInDemo();

        ActivityController<LandingBetterActivity> controller = Robolectric.buildActivity(LandingBetterActivity.class).setup();
        LandingBetterActivity landing = controller.get();
        // The landing's first start opens SignInActivity even with a member signed in;
        // getNextStartedActivity also takes that intent off the queue.
        assertEquals(SignInActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        // This cycle replays the return from the sign-in screen, which the landing needs before it
        // lists restaurants.
        controller.pause().stop().restart().start().resume();
        RecyclerView list = AppHarness.fragment(landing, AllRestaurantsFragment.class, f -> true).getView().findViewById(R.id.restaurants_rv);
        // the list shows once its first pictures are fetched: the clock moves, as on a device
        assertTrue(AppHarness.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The alpha check requires the list to be fully visible, not just filled, before its
            // rows are counted.
            return list.getAlpha() == 1 && AppHarness.shownNames(list).size() == 4;
        }, 20000));
        assertEquals(Arrays.asList("Burger Barn Downtown", "Burger Barn Plateau", "Pasta Via Old Port", "Green Bowl Westmount"),
                AppHarness.shownNames(list));

        ViewPager pager = landing.findViewById(R.id.viewpager);
        // Pages count from zero, so item 3 is the fourth page, which holds the offers grid.
        pager.setCurrentItem(3);

        final RecyclerView grid = landing.findViewById(R.id.rv_offers);
        assertNotNull(grid);
        // The adapter count grows before layout adds child views, so the test waits for items
        // first and then, without asserting, for a first child.
        assertTrue(AppHarness.idleUntil(() -> grid.getAdapter().getItemCount() > 0, 20000));
        AppHarness.idleUntil(() -> grid.getChildCount() > 0, 5000);
        // Child 0 is the first laid-out cell, which must hold the first offer.
        TextView name = grid.getChildAt(0).findViewById(R.id.offer_name);
        assertEquals("Free fries", name.getText().toString());
    }
}
