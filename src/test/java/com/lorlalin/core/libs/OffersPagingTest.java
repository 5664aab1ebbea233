package com.lorlalin.core.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.new_arch.landing.LandingBetterActivity;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OffersPagingTest {

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** For a signed-in member the offers page pages the loyalty program's offers into its grid. */
    @Test
    public void offersPageFillsWithTheMembersOffers() {
        TacitApp app = AppHarness.startApp(TacitApp.class);
        AppHarness.signInDemo();

        LandingBetterActivity landing = Robolectric.buildActivity(LandingBetterActivity.class).setup().get();
        ViewPager pager = landing.findViewById(R.id.viewpager);
        pager.setCurrentItem(3);

        final RecyclerView grid = landing.findViewById(R.id.rv_offers);
        assertNotNull(grid);
        assertTrue(AppHarness.idleUntil(() -> grid.getAdapter().getItemCount() > 0, 20000));
        AppHarness.idleUntil(() -> grid.getChildCount() > 0, 5000);
        TextView name = grid.getChildAt(0).findViewById(R.id.offer_name);
        assertEquals("Free fries", name.getText().toString());
    }
}
