package com.lorlalin.core.landing;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorlalin.core.activities.LandingActivity;
import com.lorlalin.core.activities.LandingActivityMaegan;
import com.lorlalin.core.activities.LandingActivityTap2Eat;
import com.lorlalin.core.activities.LandingActivityXA;
import com.lorlalin.core.activities.SDKSampleActivity;
import com.lorlalin.core.activities.landing.afv.LandingActivityAFV;
import com.lorlalin.core.activities.landing.bonapp.LandingActivityBonapp;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The brand landings, each as a brand's TacitApp would name it: started on the standalone app
 * with its guest session, it lists the restaurants that the server has, each row with its distance
 * from the device's location, and a tapped row opens the restaurant. (LandingActivityAFV opens on
 * its offers and asks a guest to sign in first, so it starts with the demo account signed in and
 * shows its offers too.)
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class BrandLandingTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> landings() {
        return Arrays.asList(new Object[][] {
                {LandingActivity.class},
                {LandingActivityTap2Eat.class},
                {LandingActivityXA.class},
                {LandingActivityMaegan.class},
                {LandingActivityBonapp.class},
                {SDKSampleActivity.class},
                {LandingActivityAFV.class},
        });
    }

    private final Class<? extends Activity> mLanding;

    public BrandLandingTest(Class<? extends Activity> landing) {
        mLanding = landing;
    }

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
        AppHarness.nameApp(TacitApp.class);
        // the device knows where it is: 1 km north of Burger Barn Downtown
        AppHarness.locate(45.5107, -73.5673);
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void landingListsRestaurantsAndOpensOne() {
        // the app's guest session comes first, as the splash screen waits for it
        TacitApp tacitApp = TacitApp.getInstance(RuntimeEnvironment.getApplication());
        assertTrue("guest session", AppHarness.idleUntil(() -> tacitApp.getCustomerManager().getCustomer() != null
                && tacitApp.getCustomerManager().getCustomer().getToken() != null, 10000));
        if (mLanding == LandingActivityAFV.class) {
            AppHarness.signInDemo();
        }
        // the SDK sample is started with the environment it shows
        Activity landing = Robolectric.buildActivity(mLanding, new android.content.Intent(RuntimeEnvironment.getApplication(), mLanding)
                .putExtra("MGN_ENVIRONMENT", "alpha")).setup().get();
        View decor = landing.getWindow().getDecorView();
        boolean listed = AppHarness.idleUntil(() -> shows(decor, "Burger Barn Downtown"), 15000);
        assertTrue("no restaurant listed; shown: " + AppHarness.texts(decor), listed);
        assertTrue("no distance shown: " + AppHarness.texts(decor), AppHarness.texts(decor).toString().contains("1.0 km"));
        if (mLanding == LandingActivityAFV.class) {
            assertTrue("offers; shown: " + AppHarness.texts(decor),
                    AppHarness.idleUntil(() -> shows(decor, "Free fries"), 10000));
        }

        // the row is tapped (a device's window has the status bar the landing adds as a shared element)
        View statusBar = new View(landing);
        statusBar.setId(android.R.id.statusBarBackground);
        statusBar.setTransitionName(Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME);
        ((ViewGroup) decor).addView(statusBar);
        assertTrue("no row made", AppHarness.idleUntil(() -> AppHarness.textView(decor, "Burger Barn Downtown") != null, 10000));
        View row = AppHarness.textView(decor, "Burger Barn Downtown");
        while (!row.hasOnClickListeners() && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        Activity detail = AppHarness.followStarted(landing);
        assertTrue("no detail screen", detail != null);
        assertTrue("detail of " + detail, AppHarness.idleUntil(() -> shows(detail.getWindow().getDecorView(), "Burger Barn Downtown"), 10000));
    }

    /** The restaurant is in a shown row, or among the items of a shown list (rows out of the small screen are not made). */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof AdapterView && view.isShown()) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                if (list.getItemAtPosition(i) instanceof Restaurant && text.equals(((Restaurant) list.getItemAtPosition(i)).getName())) {
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
