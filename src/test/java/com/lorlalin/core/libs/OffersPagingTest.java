package com.lorlalin.core.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.new_arch.landing.LandingBetterActivity;
import com.lorlalin.core.new_arch.landing.LandingFragment;
import com.lorlalin.core.new_arch.landing.pages.AllRestaurantsFragment;
import com.lorlalin.core.new_arch.landing.pages.OffersFragment;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OffersPagingTest {

    /** A brand's landing screen that shows the offers page, as a brand build names its pages. */
    public static class OffersLandingActivity extends LandingBetterActivity {
        @Override
        protected List<Class<? extends LandingFragment>> getPages() {
            List<Class<? extends LandingFragment>> pages = new ArrayList<>();
            pages.add(AllRestaurantsFragment.class);
            pages.add(OffersFragment.class);
            return pages;
        }
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** For a signed-in member the offers page pages the loyalty program's offers into its grid. */
    @Test
    public void offersPageFillsWithTheMembersOffers() {
        TacitApp app = AppHarness.startApp(TacitApp.class);
        AppHarness.signInDemo();

        ActivityInfo info = new ActivityInfo();
        info.name = OffersLandingActivity.class.getName();
        info.packageName = RuntimeEnvironment.getApplication().getPackageName();
        info.theme = R.style.AppTheme_NoActionBar;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
        LandingBetterActivity landing = Robolectric.buildActivity(OffersLandingActivity.class).setup().get();
        ViewPager pager = landing.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);

        final RecyclerView grid = landing.findViewById(R.id.rv_offers);
        assertNotNull(grid);
        assertTrue(AppHarness.idleUntil(() -> grid.getAdapter().getItemCount() > 0, 20000));
        AppHarness.idleUntil(() -> grid.getChildCount() > 0, 5000);
        TextView name = grid.getChildAt(0).findViewById(R.id.offer_name);
        assertEquals("Free fries", name.getText().toString());
    }
}
