package com.lorlalin.core.new_arch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.lorlalin.core.R;

import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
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
        customer.setCustomerCards(Arrays.asList(AppHarness.result(l -> NewArchFlow.app().getCustomerManager().getCustomerCardsWithBalance(customer, l))));
        Activity payment = NewArchFlow.open(s -> ActivityNav.gotoPaymentForSwitch(s, Restaurant.PaymentType.CreditCard,
                Arrays.asList(Restaurant.PaymentType.CreditCard, Restaurant.PaymentType.GiftCard, Restaurant.PaymentType.Cash), null));
        assertTrue(payment instanceof PaymentActivity);
        assertTrue(NewArchFlow.shows(payment, "**** **** **** 1111", "12/30"));
        assertEquals(View.VISIBLE, payment.findViewById(R.id.gift_card_ll).getVisibility());

        payment.findViewById(R.id.pick_up_ll).performClick();
        assertTrue(payment.isFinishing());
        assertEquals(Restaurant.PaymentType.Cash, shadowOf(payment).getResultIntent()
                .getParcelableExtra(PaymentActivity.SELECTED_PAYMENT_TYPE_EXTRA));
    }
}
