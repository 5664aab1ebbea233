package com.lorlalin.core.landing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlalin.core.activities.LandingActivity;
import com.lorlalin.core.activities.LandingActivityMaegan;
import com.lorlalin.core.activities.LandingActivityTap2Eat;
import com.lorlalin.core.activities.LandingActivityXA;
import com.lorlalin.core.activities.SDKSampleActivity;
import com.lorlalin.core.activities.landing.afv.LandingActivityAFV;
import com.lorlalin.core.activities.landing.bonapp.LandingActivityBonapp;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.sdk.SdkTestSupport;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The brand landings, each as a brand's TacitApp would name it: started on the standalone app,
 * it lists the restaurants that the server has.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BrandLandingTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> landings() {
        return Arrays.asList(new Object[][] {
                {LandingActivity.class},
                {LandingActivityTap2Eat.class},
                {LandingActivityXA.class},
                {LandingActivityMaegan.class},
                {LandingActivityAFV.class},
                {LandingActivityBonapp.class},
                {SDKSampleActivity.class},
        });
    }

    private final Class<? extends Activity> mLanding;

    public BrandLandingTest(Class<? extends Activity> landing) {
        mLanding = landing;
    }

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppHarness.start();
        SdkTestSupport.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.lorlalin.core.tacitApp", TacitApp.class.getName());
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void landingListsRestaurants() {
        // the app's guest session comes first, as the splash screen waits for it
        TacitApp tacitApp = TacitApp.getInstance(RuntimeEnvironment.getApplication());
        assertTrue("guest session", AppHarness.idleUntil(() -> tacitApp.getCustomerManager().getCustomer() != null
                && tacitApp.getCustomerManager().getCustomer().getToken() != null, 10000));
        Activity landing = Robolectric.buildActivity(mLanding).setup().get();
        assertTrue("no restaurant listed", AppHarness.idleUntil(() -> shows(landing.getWindow().getDecorView(), "Burger Barn Downtown"), 15000));
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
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
