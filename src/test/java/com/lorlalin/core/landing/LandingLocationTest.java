/*
 * Drives the location button of the postal field on two landing screens and checks that the field
 * fills with the code the local server returns for the device's position. On the paged landing it
 * also checks that the delivery list narrows to one restaurant. Each test first waits for a guest
 * customer that has a token, before any landing is built. It then idles the main looper until the
 * screen reaches the expected state. setUp starts the harness, names the app class and places the
 * device, and tearDown stops the harness so the next test starts over.
 */
package com.lorlalin.core.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.LandingActivityMaegan;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.new_arch.landing.LandingBetterActivity;
import com.lorlalin.core.new_arch.landing.pages.DeliveryRestaurantsFragment;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * A landing's delivery tab: its location button fills the postal field with the postal code of
 * where the device is (Google's reverse geocoding, here the server stand-in's), and on the landing
 * with pages that code filters the delivery list.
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
        // Both the customer and its token must be present within 10 seconds of idling; a customer
        // without a token does not count as a session.
        assertTrue("guest session", AppHarness.idleUntil(() -> tacitApp.getCustomerManager().getCustomer() != null
                && tacitApp.getCustomerManager().getCustomer().getToken() != null, 10000));
        Activity landing = Robolectric.buildActivity(LandingActivityMaegan.class,
                new Intent(RuntimeEnvironment.getApplication(), LandingActivityMaegan.class)).setup().get();
        View decor = landing.getWindow().getDecorView();
        // The tab is found by its label text, so a changed label fails here, before any location
        // step.
        assertTrue("no delivery tab; shown: " + AppHarness.texts(decor),
                AppHarness.idleUntil(() -> AppHarness.textView(decor, "Delivery") != null, 15000));
        AppHarness.textView(decor, "Delivery").performClick();
        View locate = landing.findViewById(R.id.postal_location);
        // The click waits until the button shows, so the switch to the delivery tab has taken
        // effect first.
        assertTrue("no location button", AppHarness.idleUntil(locate::isShown, 5000));
        locate.performClick();
        TextView postal = landing.findViewById(R.id.enter_postal_code_edit_text);
        // The field fills only after the lookup returns, so the test waits on its text instead of
        // reading it right after the click.
        assertTrue("postal field: " + postal.getText(),
                AppHarness.idleUntil(() -> "H2W 1Z3".contentEquals(postal.getText()), 10000));
    }

    /** On the landing's delivery page, the postal code found for the location filters the list. */
    @Test
    public void locationButtonFiltersTheDeliveryList() {
        TacitApp tacitApp = TacitApp.getInstance(RuntimeEnvironment.getApplication());
        assertTrue("guest session", AppHarness.idleUntil(() -> tacitApp.getCustomerManager().getCustomer() != null
                && tacitApp.getCustomerManager().getCustomer().getToken() != null, 10000));
        // setup() runs create, start and resume; the cycle below moves the activity through pause
        // and stop and back to resume.
        ActivityController<LandingBetterActivity> controller = Robolectric.buildActivity(LandingBetterActivity.class).setup();
        LandingBetterActivity landing = controller.get();
        // back from the sign-in screen of the first start
        controller.pause().stop().restart().start().resume();
        ((ViewPager) landing.findViewById(R.id.viewpager)).setCurrentItem(2);
        // The always-true predicate accepts any DeliveryRestaurantsFragment, and its view holds
        // the list and the postal controls.
        View page = AppHarness.fragment(landing, DeliveryRestaurantsFragment.class, f -> true).getView();
        RecyclerView list = page.findViewById(R.id.restaurants_rv);
        // Three rows must show before any filter; the 20-second limit covers fetching the list and
        // laying it out.
        assertTrue("delivery list: " + shownNames(list), AppHarness.idleUntil(() -> shownNames(list).size() == 3, 20000));

        page.findViewById(R.id.postal_location).performClick();
        TextView postal = page.findViewById(R.id.enter_postal_code_edit_text);
        assertTrue("postal field: " + postal.getText(),
                AppHarness.idleUntil(() -> "H2W 1Z3".contentEquals(postal.getText()), 10000));
        // This wait is not asserted; the equality check below fails with the names actually shown,
        // which gives a clearer message.
        AppHarness.idleUntil(() -> shownNames(list).size() == 1, 5000);
        assertEquals(Collections.singletonList("Burger Barn Plateau"), shownNames(list));
    }

    /** The restaurant names of the rows that show within the list (the clock moves, as on a device). */
    private static List<String> shownNames(RecyclerView list) {
        // Each call moves the main looper's clock on by 100 ms, so repeated checks inside
        // idleUntil also let posts delayed by that much run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return AppHarness.shownNames(list);
    }
}
