/*
 * Checks that a signed-in customer can send restaurant feedback. The screen opens for restaurant
 * 1, text is typed, and done must close the screen and show the thank-you toast.
 */
package com.lorlalin.core.customer;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.FeedbackActivity;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void feedbackIsSent() {
        CustomerApp.startSignedIn();
        // as ActivityNav.gotoRestaurantFeedback puts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class).putExtra("RESTAURANT_ID", 1);
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        // The text field is found by type, as the first EditText under the root view, not by id.
        EditText text = (EditText) AppHarness.find(screen.findViewById(R.id.root), v -> v instanceof EditText);
        text.setText("Great burgers, slow service.");
        screen.findViewById(R.id.button_done).performClick();
        assertTrue(AppHarness.idleUntil(screen::isFinishing, 10000));
        // contains rather than equals, so the toast may hold more than the thank-you string.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(screen.getString(R.string.msg_thank_you)));
    }
}
