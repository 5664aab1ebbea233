/*
 * Tests the sign-up form opened from the sign-in chooser. A full form creates and signs in the
 * account, and an empty e-mail is stopped by the form. A loyalty brand leads through the
 * digital-card pages, and the e-mail check refuses the demo address. openFilledForm fills the same
 * name, password and phone each time, so each test varies only the e-mail. LoyaltySignUpBrand
 * turns on the loyalty program and loyalty sign-up settings.
 */
package com.lorlalin.core.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.SignInActivity;
import com.lorlalin.core.activities.signup.SignUpActivity;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.fragments.FillLoyaltyCardFieldsFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragmentV2;
import com.lorlalin.core.testing.AppHarness;
import com.lorlalin.core.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** The sign-up form as the sign-in chooser opens it, filled in. */
    private SignUpActivity openFilledForm(String email) {
        SignInActivity chooser = Robolectric.buildActivity(SignInActivity.class).setup().get();
        chooser.findViewById(R.id.btn_sign_up).performClick();
        SignUpActivity screen = (SignUpActivity) AppHarness.followStarted(chooser);
        // The wait is not asserted; if the form never shows, set fails on a missing field.
        AppHarness.idleUntil(() -> screen.findViewById(R.id.sign_up_email) != null, 5000);
        set(screen, R.id.sign_up_first_name, "Sam");
        set(screen, R.id.sign_up_last_name, "Signup");
        set(screen, R.id.sign_up_email, email);
        set(screen, R.id.sign_up_password, "secret1");
        set(screen, R.id.sign_up_re_enter_password, "secret1");
        set(screen, R.id.sign_up_phone, "514-555-0199");
        return screen;
    }

    /**
     * Throws ClassCastException if the id is not an EditText, or NullPointerException if it is not
     * on screen.
     */
    private static void set(SignUpActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void signUpCreatesTheAccountAndSignsIn() {
        TacitApp app = CustomerApp.start();
        SignUpActivity screen = openFilledForm("sam@lorlalin.example");
        screen.findViewById(R.id.next).performClick();
        assertTrue(AppHarness.idleUntil(screen::isFinishing, 10000));
        Customer customer = app.getCustomerManager().getCustomer();
        assertFalse(customer.isGuest());
        assertEquals("sam@lorlalin.example", customer.getEmail());
        assertEquals("Sam", customer.getFirst());
    }

    @Test
    public void signUpWithEmptyEmailIsRefusedByTheForm() {
        TacitApp app = CustomerApp.start();
        SignUpActivity screen = openFilledForm("");
        screen.findViewById(R.id.next).performClick();
        // A fixed idle rather than a wait, since nothing should finish; the screen must still be
        // open afterwards.
        AppHarness.idleFor(500);
        assertFalse(screen.isFinishing());
        // The form shows its error area, and the customer stays a guest.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.error_layout).getVisibility());
        assertTrue(app.getCustomerManager().getCustomer().isGuest());
    }

    /** A brand that signs new customers up with its loyalty program's card. */
    public static class LoyaltySignUpBrand extends TacitApp {
        @Override
        protected void applyExtraSettings(Bundle settings) {
            settings.putBoolean("ClientAppLoyaltyProgram", true);
            settings.putBoolean("SignUpWithLoyalty", true);
            super.applyExtraSettings(settings);
        }
    }

    @Test
    public void signUpThroughTheLoyaltyCardPages() {
        TacitApp app = CustomerApp.start(LoyaltySignUpBrand.class);
        SignUpActivity screen = openFilledForm("lou@lorlalin.example");
        screen.findViewById(R.id.next).performClick();
        // Fixed idles let each loyalty page appear: Next leads to the card choice, then
        // create_digital_card leads to the page with the postal-code field.
        AppHarness.idleFor(300);
        screen.findViewById(R.id.create_digital_card).performClick();
        AppHarness.idleFor(300);
        set(screen, R.id.sign_up_postal_code_new, "H2X 1Y4");
        screen.findViewById(R.id.get_my_card).performClick();
        // Completion is judged by the customer no longer being a guest; whether the screen closes
        // is not checked.
        assertTrue(AppHarness.idleUntil(() -> !app.getCustomerManager().getCustomer().isGuest(), 10000));
        assertEquals("lou@lorlalin.example", app.getCustomerManager().getCustomer().getEmail());
    }

    @Test
    public void dialogPositiveOnTheLoyaltyCardEditorWithoutACardDialogDoesNotCrash() {
        CustomerApp.start(LoyaltySignUpBrand.class);
        // A blank restaurant is saved as the sample restaurant before the screen is built.
        Utils.saveSampleRestaurant(RuntimeEnvironment.getApplication(), new Restaurant());
        // The extras open the sign-up screen with a card number and an empty card, and the wait
        // below expects the loyalty-card fields page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class)
                .putExtra("orderCount", true)
                .putExtra("card_number", "6000111122223333")
                .putExtra("loyalty_card", (Parcelable) new CustomerCard());
        SignUpActivity screen = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        assertTrue(AppHarness.idleUntil(() -> AppHarness.fragment(screen, FillLoyaltyCardFieldsFragment.class, Fragment::isAdded) != null, 10000));
        // A null dialog goes to the positive callback; the screen must neither throw nor finish.
        screen.onPositiveChosen((EditTextDialogFragmentV2) null);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void loyaltySignUpWithAnAlreadyUsedEmailKeepsNextDisabled() {
        CustomerApp.start(LoyaltySignUpBrand.class);
        SignUpActivity screen = openFilledForm(AppHarness.DEMO_EMAIL);
        ((EditText) screen.findViewById(R.id.sign_up_email)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // The IME_ACTION_NEXT sent to the e-mail field starts the e-mail check, and the
        // check-e-mail text is hidden once it is done.
        assertTrue(AppHarness.idleUntil(() -> screen.findViewById(R.id.check_email_txt).getVisibility() == View.GONE, 10000));
        assertTrue(((TextView) screen.findViewById(R.id.error_text_field)).getText().toString().contains("already registered"));
        // Next stays disabled while the e-mail is already registered.
        assertFalse(screen.findViewById(R.id.next).isEnabled());
    }
}
