/*
 * Robolectric tests of the payment picker, opened from a plain activity through ActivityNav after
 * a fresh start and demo sign-in. One test loads the customer's cards, checks the vault card and
 * accepted types are listed, and checks that a pick comes back as the result. The other removes
 * the vault profile on the server first and drives the alert that follows.
 */
package com.lorlalin.core.new_arch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.lorlalin.core.R;

import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.new_arch.payment.PaymentActivity;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The payment picker the order summary opens: the vault card and the other ways the restaurant takes (the gift card on file); a pick returns it. */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void listsVaultCardAndPaymentTypes() {
        NewArchFlow.startAndSignIn();
        // the customer's cards, as the landing screen loads them
        Customer customer = NewArchFlow.app().getCustomerManager().getCustomer();
        // The cards arrive through a callback that AppHarness.result waits on; the array is
        // wrapped as a list and set on the customer before the picker opens.
        customer.setCustomerCards(Arrays.asList(AppHarness.result(l -> NewArchFlow.app().getCustomerManager().getCustomerCardsWithBalance(customer, l))));
        // CreditCard is the current choice, and CreditCard, GiftCard and Cash are the types the
        // restaurant takes.
        Activity payment = NewArchFlow.open(s -> ActivityNav.gotoPaymentForSwitch(s, Restaurant.PaymentType.CreditCard,
                Arrays.asList(Restaurant.PaymentType.CreditCard, Restaurant.PaymentType.GiftCard, Restaurant.PaymentType.Cash), null));
        assertTrue(payment instanceof PaymentActivity);
        assertTrue(NewArchFlow.shows(payment, "**** **** **** 1111", "12/30"));
        assertEquals(View.VISIBLE, payment.findViewById(R.id.gift_card_ll).getVisibility());

        payment.findViewById(R.id.pick_up_ll).performClick();
        assertTrue(payment.isFinishing());
        // Tapping the pick-up row chose Cash: the screen finished at once with that type in its
        // result intent.
        assertEquals(Restaurant.PaymentType.Cash, shadowOf(payment).getResultIntent()
                .getParcelableExtra(PaymentActivity.SELECTED_PAYMENT_TYPE_EXTRA));
    }

    /** The vault card was removed elsewhere: the alert offers to scan a new card, and its OK closes the screen. */
    @Test
    public void removedVaultCardAlertOffersScanAndOkCloses() throws Exception {
        Customer customer = NewArchFlow.startAndSignIn();
        // The server's vault profile for this customer is removed, using the customer's token,
        // before the picker opens.
        AppHarness.call("DELETE", "RestoLinkxPaymentService.svc/v2/customers/" + customer.getId() + "/profile.json/remove",
                customer.getToken(), null);
        Activity payment = NewArchFlow.open(ActivityNav::gotoPaymentForResult);
        // The fragment can be found before its dialog exists, so the wait also requires the
        // dialog.
        assertTrue(AppHarness.idleUntil(() -> AppHarness.fragment((FragmentActivity) payment, AlertFragment.class, f -> f.getDialog() != null) != null, 10000));
        Dialog alert = AppHarness.fragment((FragmentActivity) payment, AlertFragment.class, f -> true).getDialog();
        assertEquals("Scan new card", ((TextView) alert.findViewById(R.id.dlg_btn_positive)).getText().toString());
        // The OK is the negative button; the positive one carries the scan label.
        alert.findViewById(R.id.dlg_btn_negative).performClick();
        assertTrue(payment.isFinishing());
    }
}
