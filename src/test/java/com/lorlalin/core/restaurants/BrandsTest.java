/*
 * Checks that both brand pickers, BrandsActivity and BrandsNewActivity, accept the same extras and
 * behave the same. Each is given the app's brands with nothing selected; tapping "show all" and
 * then Done must finish it with RESULT_OK and every brand in the "selected_campuses" extra. setUp
 * goes through Stand and tearDown stops AppHarness.
 */
package com.lorlalin.core.restaurants;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BrandsActivity;
import com.lorlalin.core.activities.BrandsNewActivity;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.managers.datasource.CompassDataWrapper;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrandsTest {
    @Before
    public void setUp() {
        Stand.start();
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** The brand pickers show the app's brands; "show all" then Done returns every enabled brand to the landing. */
    @Test
    public void allBrandsPicked() {
        List<CompanyBrand> brands = Stand.brands();
        // The count of 3 pins the seeded data; the picked-count check below expects this same
        // number.
        assertEquals(3, brands.size());

        // as the Bonapp landing starts the one, the AFV landing the other: all brands, none picked yet
        for (Class<? extends Activity> screen : List.of(BrandsActivity.class, BrandsNewActivity.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("campuses", new CompassDataWrapper(brands))
                    .putExtra("selected_campuses", new CompassDataWrapper(new ArrayList<>()));
            // setup() drives the activity through create, start and resume, so its views exist and
            // take clicks.
            Activity picker = Robolectric.buildActivity(screen, intent).setup().get();
            picker.findViewById(R.id.show_all).performClick();
            picker.findViewById(R.id.button_done).performClick();

            // The screen's simple name is the assertion message, so a failure says which of the
            // two pickers broke.
            assertEquals(screen.getSimpleName(), Activity.RESULT_OK, shadowOf(picker).getResultCode());
            List<?> picked = (List<?>) shadowOf(picker).getResultIntent().getSerializableExtra("selected_campuses");
            assertEquals(screen.getSimpleName(), 3, picked.size());
        }
    }
}
