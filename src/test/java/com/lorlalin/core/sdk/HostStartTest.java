/*
 * Robolectric tests of the SDK's start from a host app. The first follows the example host to
 * PrepareSDKActivity and on to LandingSDKActivity, then checks the listed restaurant names and the
 * order-type tab titles. The second starts the SDK from a bare Activity with some customer fields
 * left null and checks that the landing still opens. Each screen is taken from the one before with
 * AppHarness.followStarted, and the landing is polled for because prepare starts it only after its
 * own work.
 */
package com.lorlalin.core.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.sdk.landing.LandingSDKActivity;
import com.lorlalin.core.sdk.prepare.PrepareSDKActivity;
import com.lorlalin.core.testing.AppHarness;
import com.lorlalin.example.ExampleHostActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The host-app start: the example host opens the SDK, which logs in and lists the brand's restaurants. */
@RunWith(RobolectricTestRunner.class)
public class HostStartTest {

    @Before
    public void setUp() {
        // Only the harness is started here; the app state comes from the SDK's own initialisation
        // in each test.
        AppHarness.start();
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void hostPathListsTheBrandsRestaurants() {
        Activity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        // The example host starts the prepare screen during its own setup.
        Activity prepare = AppHarness.followStarted(host);
        assertTrue(String.valueOf(prepare), prepare instanceof PrepareSDKActivity);
        final Activity[] landing = new Activity[1];
        // followStarted gives null until prepare has started the next screen, so it is polled for
        // up to 20000 ms and the result is kept in the array.
        assertTrue(AppHarness.idleUntil(() -> (landing[0] = AppHarness.followStarted(prepare)) != null, 20000));
        assertTrue(String.valueOf(landing[0]), landing[0] instanceof LandingSDKActivity);
        ListView list = landing[0].findViewById(R.id.list);
        // The list fills after the restaurants arrive, so this waits until it has at least one
        // name.
        assertTrue(AppHarness.idleUntil(() -> !names(list).isEmpty(), 20000));
        List<String> expected = new ArrayList<>();
        expected.add("Burger Barn Downtown");
        expected.add("Burger Barn Plateau");
        // Exact order: Downtown before Plateau.
        assertEquals(expected, names(list));
        // the order-type tabs lie side by side in the tab bar
        TabWidget tabs = ((TabHost) landing[0].findViewById(android.R.id.tabhost)).getTabWidget();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab's view is cast straight to TextView, so every tab must be a plain text
            // view.
            titles.add(((TextView) tabs.getChildTabViewAt(i)).getText().toString());
        }
        // Four tabs, in this order; their count comes from the tab widget itself.
        assertEquals(Arrays.asList("All places", "Take out", "Delivery", "Dine in"), titles);
    }

    /**
     * Gathers the names of the Restaurant rows only, skipping items of any other type; a missing
     * adapter gives an empty list, which the wait above treats as not ready.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Restaurant) {
                names.add(((Restaurant) item).getName());
            }
        }
        return names;
    }

    @Test
    public void hostLeavingOptionalCustomerFieldsNullStillOpensTheList() {
        // A plain Activity stands as the host, so nothing of the example host's code runs.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The fifth to seventh fields are bare nulls, where SdkPresentTest's host passes
        // MGNDataExchangeObject(null, false).
        MGNCustomerInfo customer = new MGNCustomerInfo(
                new MGNDataExchangeObject("host-42", true), new MGNDataExchangeObject(AppHarness.DEMO_EMAIL, true),
                new MGNDataExchangeObject("Dana", false), new MGNDataExchangeObject("Demo", false),
                null, null, null, new ArrayList<MGNAddressInfo>(), false);
        // The SDK must be initialised before getInstance and the present call below.
        MaeganSDK.initialize(new MaeganConfig.Builder(host)
                .appConfig(new CustomerAppConfig("alpha", "host-token-demo", "Lorlalin"))
                .additionalCustomerInfo(customer)
                .build());
        MaeganSDK.getInstance().presentRestaurantList(host, 1, 1);
        Activity prepare = AppHarness.followStarted(host);
        final Activity[] landing = new Activity[1];
        // As in the first test, the landing is polled for up to 20000 ms.
        assertTrue(AppHarness.idleUntil(() -> (landing[0] = AppHarness.followStarted(prepare)) != null, 20000));
        assertTrue(String.valueOf(landing[0]), landing[0] instanceof LandingSDKActivity);
    }
}
