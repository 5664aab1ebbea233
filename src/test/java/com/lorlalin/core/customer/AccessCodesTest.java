/*
 * Drives the access-code screens under Robolectric and checks the result on the server. A TacitApp
 * subclass turns access codes on with five-letter codes. Each test seeds one code through the
 * customer manager, types a second on the add screen and removes it from the list. The serverCodes
 * helper asks the server on every call, so each count is checked against stored codes rather than
 * against what a screen shows. AppHarness.stop runs after each test, pairing with the app start
 * inside it.
 */
package com.lorlalin.core.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.ellaza.asyncrequest.ExecutionStateListener;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.AccessCodesActivity;
import com.lorlalin.core.activities.AddAccessCodeActivity;
import com.lorlalin.core.api.model.AccessCode;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AccessCodesTest {
    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** A brand build that uses five-letter access codes (its own TacitApp adds the settings). */
    public static class AccessCodeBrand extends TacitApp {
        /**
         * Puts both access-code settings into the bundle first, then lets TacitApp apply the rest.
         * The length of 5 matches the five characters of BARN5 typed below.
         */
        @Override
        protected void applyExtraSettings(Bundle settings) {
            settings.putBoolean("UseAccessCodes", true);
            settings.putInt("AccessCodeLength", 5);
            super.applyExtraSettings(settings);
        }
    }

    /**
     * Blocks on AppHarness.result until the server answers the customer's stored codes. The lambda
     * wraps the listener it is handed in an ExecutionStateListener.
     */
    private static AccessCode[] serverCodes(TacitApp app) {
        return AppHarness.result(l -> app.getCustomerManager().getAccessCodes(new ExecutionStateListener<>(l)));
    }

    @Test
    public void accessCodeIsAddedAndRemoved() {
        TacitApp app = CustomerApp.startSignedIn(AccessCodeBrand.class);
        // The add has an empty callback, so waiting until the server counts 1 code is what shows
        // that FIRST was stored.
        app.getCustomerManager().addAccessCode("FIRST", (rCtx, response) -> { });
        AppHarness.idleUntil(() -> serverCodes(app).length == 1, 10000);

        // LandingActivityAFV opens the list for a signed-in customer
        ActivityController<AccessCodesActivity> listController = Robolectric.buildActivity(AccessCodesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccessCodesActivity.class)).setup();
        // The list keeps its controller so it can be paused and resumed later, as the system does
        // on return.
        AccessCodesActivity list = listController.get();
        list.findViewById(R.id.add_access_code_layout).performClick();
        // followStarted gives the activity that the list started when the add row was clicked.
        AddAccessCodeActivity add = (AddAccessCodeActivity) AppHarness.followStarted(list);
        RecyclerView boxes = add.findViewById(R.id.add_access_code_recycler_view);
        String code = "BARN5";
        // Each box in the recycler takes one character, so character i goes into child i: B, A, R,
        // N, 5.
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i).findViewById(R.id.access_code_item_text)).setText(code.substring(i, i + 1));
        }
        add.findViewById(R.id.btn_get_started).performClick();
        // The add screen finishing shows that the code was saved; the server then holds FIRST and
        // BARN5, two codes.
        assertTrue(AppHarness.idleUntil(add::isFinishing, 10000));
        assertEquals(2, serverCodes(app).length);

        // back on the list, as the system resumes it
        listController.pause().resume();
        RecyclerView rows = list.findViewById(R.id.access_code_recycler_view);
        // Waits on both the adapter count and the laid-out rows, because the click below needs
        // child view 1 to exist.
        assertTrue(AppHarness.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2
                && rows.getChildCount() == 2, 10000));
        // Row 1 is the second code, so removing it must leave only FIRST on the server.
        rows.getChildAt(1).findViewById(R.id.remove_access_code).performClick();
        assertTrue(AppHarness.idleUntil(() -> rows.getAdapter().getItemCount() == 1, 10000));
        AccessCode[] left = serverCodes(app);
        assertEquals(1, left.length);
        assertEquals("FIRST", left[0].getAccessCode());
    }
}
