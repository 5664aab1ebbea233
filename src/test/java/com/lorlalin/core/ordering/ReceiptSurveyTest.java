/*
 * Drives the receipt screen after a real take-out order. The app is started and signed in, one
 * item is put in restaurant 1's order and placed by card, and the receipt is launched with the
 * extras the ordering flow would pass. Backing out of the receipt should show the survey dialog
 * under the tag "ALERT". Tapping its first rating should then lead, after the thank-you delays, to
 * a start of the app's landing screen.
 */
package com.lorlalin.core.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.ReceiptActivity;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.TableOrder;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.fragments.dialogs.CustomerSurveyDialog;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ReceiptSurveyTest {
    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed, so each test begins with AppHarness
        // stopped.
        AppHarness.stop();
    }

    /** Leaving the receipt asks the restaurant's survey; a rating sends it and the app returns to its landing. */
    @Test
    public void closingTheReceiptAsksTheSurveyAndMovesOn() {
        TacitApp app = OrderingApp.start();
        OrderingApp.signIn(app);
        Restaurant burgers = OrderingApp.restaurant(app, 1);
        app.getOrderManager().addOrderItem(OrderingApp.item(app, burgers, 10004, 1, 0), burgers, 1);
        // The placed TableOrder is passed both whole and through its table check, as the receipt's
        // TABLE_ORDER and TABLE_CHECK extras.
        TableOrder placed = OrderingApp.placeTakeOut(app, burgers, 2.87);
        ReceiptActivity receipt = OrderingApp.launch(ReceiptActivity.class, "menuType", 1, "restaurant", burgers,
                "paymentType", Restaurant.PaymentType.CreditCard, "TABLE_ORDER", placed, "TABLE_CHECK", placed.getTableCheck(),
                "PAY_FOR_OWN_ITEMS", false, "ORDER_CLOSED", false);

        receipt.onBackPressed();
        // The survey appears asynchronously, so the looper is idled until the fragment tagged
        // "ALERT" is a CustomerSurveyDialog, not merely present.
        AppHarness.idleUntil(() -> receipt.getSupportFragmentManager().findFragmentByTag("ALERT") instanceof CustomerSurveyDialog, 10000);
        CustomerSurveyDialog survey = (CustomerSurveyDialog) receipt.getSupportFragmentManager().findFragmentByTag("ALERT");
        assertNotNull(survey);
        ViewGroup ratings = survey.getDialog().findViewById(R.id.grid_layout);
        ViewGroup first = (ViewGroup) ratings.getChildAt(0);
        // The first rating cell's second child must carry a non-empty label before it is tapped.
        assertEquals(false, ((TextView) first.getChildAt(1)).getText().toString().isEmpty());
        first.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3)); // the thank-you animation's delays

        // The landing screen is only known through the next started intent, whose component class
        // must equal app.getLandingActivityClass().
        AppHarness.idleUntil(() -> shadowOf(receipt).peekNextStartedActivity() != null, 10000);
        Intent next = shadowOf(receipt).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(app.getLandingActivityClass().getName(), next.getComponent().getClassName());
    }
}
