/*
 * Checks the take-out gate on the seeded "Green Bowl" restaurant: clicking take-out must raise an
 * alert and start nothing. The alert's message is the version-too-old string formatted with the
 * restaurant's full name, the take-out label and "2.0". Its positive button must then open the
 * store page for this app's own package through ACTION_VIEW on a market URI.
 */
package com.lorlalin.core.restaurants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.restaurant_detail.RestaurantDetailNewActivity;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A restaurant whose take-out needs a newer app (2.0, seeded; the app is 1.0) sends the customer to the store. */
@RunWith(RobolectricTestRunner.class)
public class ObsoleteAppVerTest {

    @Before
    public void setUp() {
        Stand.start();
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void takeOutFromRestaurantNeedingNewerAppOffersTheStore() {
        RestaurantDetailNewActivity detail = Stand.openDetail("Green Bowl");
        detail.findViewById(R.id.take_out_layout).performClick();
        // The 500 ms idle lets the click's work run, so the alert exists before ShadowDialog is
        // asked for the latest one.
        AppHarness.idleFor(500);

        Dialog alert = ShadowDialog.getLatestDialog();
        assertNotNull("no alert", alert);
        assertEquals(detail.getString(R.string.msg_old_app_version_for_flow, "Green Bowl Westmount", detail.getString(R.string.label_take_out), "2.0"),
                ((TextView) alert.findViewById(R.id.dlg_msg)).getText().toString());
        // No activity may start before the customer answers, so the take-out flow is held back by
        // the alert.
        assertTrue(shadowOf(detail).peekNextStartedActivity() == null);

        alert.findViewById(R.id.dlg_btn_positive).performClick();
        Intent store = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The package name is read from the activity, so the expected URI matches whatever app id
        // the test build has.
        assertEquals("market://details?id=" + detail.getPackageName(), store.getDataString());
    }
}
