package com.lorlalin.core.landing;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.LandingActivityMaegan;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A landing's delivery tab: its location button fills the postal field with the postal code of
 * where the device is (Google's reverse geocoding, here the server stand-in's).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LandingLocationTest {

    @Before
    public void setUp() {
        AppHarness.start();
        AppHarness.nameApp(TacitApp.class);
        // the device is at Burger Barn Plateau
        AppHarness.locate(45.5205, -73.585);
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void locationButtonFillsThePostalCode() {
        TacitApp tacitApp = TacitApp.getInstance(RuntimeEnvironment.getApplication());
        assertTrue("guest session", AppHarness.idleUntil(() -> tacitApp.getCustomerManager().getCustomer() != null
                && tacitApp.getCustomerManager().getCustomer().getToken() != null, 10000));
        Activity landing = Robolectric.buildActivity(LandingActivityMaegan.class,
                new Intent(RuntimeEnvironment.getApplication(), LandingActivityMaegan.class)).setup().get();
        View decor = landing.getWindow().getDecorView();
        assertTrue("no delivery tab; shown: " + AppHarness.texts(decor),
                AppHarness.idleUntil(() -> AppHarness.textView(decor, "Delivery") != null, 15000));
        AppHarness.textView(decor, "Delivery").performClick();
        View locate = landing.findViewById(R.id.postal_location);
        assertTrue("no location button", AppHarness.idleUntil(locate::isShown, 5000));
        locate.performClick();
        TextView postal = landing.findViewById(R.id.enter_postal_code_edit_text);
        assertTrue("postal field: " + postal.getText(),
                AppHarness.idleUntil(() -> "H2W 1Z3".contentEquals(postal.getText()), 10000));
    }
}
