/*
 * Tests the payment methods and card entry screens with the demo account. They cover adding a
 * typed card and removing it, and recovering from a vault card deleted on the server through the
 * error alert or the reload prompt. They also cover opening card entry just once from an order,
 * card entry's own input checks, and opening PayPal in a brand that takes it. Screens are launched
 * with OrderingApp.launch, and screens they start are built with AppHarness.followStarted. Results
 * go back through receiveResult, matched to the starting intent. Most tests assert idleUntil's
 * boolean result, so a timeout fails the test.
 */
package com.lorlalin.core.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ellaza.asyncrequest.Response;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.PaymentActivity;
import com.lorlalin.core.activities.RestaurantDetailActivity;
import com.lorlalin.core.activities.cardio.DataEntryActivity;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.MaskedCard;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragmentV2;
import com.lorlalin.core.managers.errors.ApiError;
import com.lorlalin.core.testing.AppHarness;
import com.paypal.android.sdk.payments.PayPalProfileSharingActivity;
import com.paypal.android.sdk.payments.PayPalService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import io.card.payment.CardIOActivity;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, instrumentedPackages = "io.card.payment") // card.io was built for dex: no stack map frames the JVM verifier needs
public class VaultCardTest {
    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** Payment methods: a new card typed in the card screen replaces the vault card, then is removed; no PayPal account, no removing one. */
    @Test
    public void vaultCardIsAddedThenRemoved() {
        TacitApp app = OrderingApp.start();
        OrderingApp.signIn(app);
        // The screen is launched with no extras and loads the customer's card itself; a number
        // ending in 1111 is the demo account's vault card.
        PaymentActivity payment = OrderingApp.launch(PaymentActivity.class);
        TextView number = payment.findViewById(R.id.credit_card_number);
        assertTrue(AppHarness.idleUntil(() -> number.getText().toString().endsWith("1111"), 10000));
        // the customer has no PayPal account: no row offers to remove one
        assertFalse(payment.findViewById(R.id.delete_paypal_account).isShown());

        // Add card starts card entry for a result, and the started intent is kept so the result
        // can be delivered against it later.
        payment.findViewById(R.id.add_card_lay).performClick();
        ShadowActivity.IntentForResult started = shadowOf(payment).peekNextStartedActivityForResult();
        assertNotNull("card entry opened", started);
        Activity entry = AppHarness.followStarted(payment);
        assertTrue(entry instanceof DataEntryActivity);
        // its scan button opens card.io, which can't scan on this processor and leaves the card to be typed
        entry.findViewById(R.id.data_entry_scan).performClick();
        Activity scanner = AppHarness.followStarted(entry);
        assertTrue(scanner instanceof CardIOActivity);
        assertTrue(scanner.isFinishing());
        // fillCard types a number ending in 4444 and an expiry; that ending is what the payment
        // screen must show once the result arrives.
        AppHarness.fillCard(entry, "5555555555554444", "12/30");
        entry.findViewById(R.id.data_entry_done).performClick();
        // Done stores the card asynchronously, and card entry finishing is the sign that its
        // result code and data are set.
        assertTrue(AppHarness.idleUntil(entry::isFinishing, 10000));
        // The entry screen's result is handed to the payment screen by hand, matched to the intent
        // that started card entry.
        shadowOf(payment).receiveResult(started.intent, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        assertTrue(AppHarness.idleUntil(() -> number.getText().toString().endsWith("4444"), 10000));

        payment.findViewById(R.id.remove_card).performClick();
        // Removal is waited on through the customer's hasCardInVaultFlag, and only then is the
        // remove button required to be gone.
        assertTrue(AppHarness.idleUntil(() -> !app.getCustomerManager().getCustomer().hasCardInVaultFlag(), 10000));
        assertEquals(View.GONE, payment.findViewById(R.id.remove_card).getVisibility());
        // AppHarness.await returns the whole Response, unlike OrderingApp.await, so its error can
        // be read; ERR100 is expected once the customer has no card.
        Response<MaskedCard[]> left = AppHarness.await(l -> app.getPaymentManager().getMaskedCardByCustomerId(
                app.getCustomerManager().getCustomer().getId(), l));
        assertEquals("ERR100", ((ApiError) left.getError()).getCode());
    }

    /** The vault card was removed elsewhere: the alert's Scan new card opens card entry, and the card typed there is shown on this screen. */
    @Test
    public void cardScannedFromErrorAlertIsShown() throws Exception {
        OrderingApp.start();
        Customer customer = AppHarness.signInDemo();
        // The demo customer's card profile is deleted on the server with the customer's own token,
        // outside the app, before the payment screen opens.
        AppHarness.call("DELETE", "RestoLinkxPaymentService.svc/v2/customers/" + customer.getId() + "/profile.json/remove",
                customer.getToken(), null);
        PaymentActivity payment = OrderingApp.launch(PaymentActivity.class);
        // The failed card fetch shows an AlertFragment, so the wait is for that fragment's dialog
        // to exist; the fragment is then looked up again to read it.
        assertTrue(AppHarness.idleUntil(() -> AppHarness.fragment(payment, AlertFragment.class, f -> f.getDialog() != null) != null, 10000));
        Dialog alert = AppHarness.fragment(payment, AlertFragment.class, f -> true).getDialog();
        assertEquals("Scan new card", ((TextView) alert.findViewById(R.id.dlg_btn_positive)).getText().toString());
        alert.findViewById(R.id.dlg_btn_positive).performClick();
        // The positive button must leave the payment screen open, since card entry is started from
        // it for a result.
        assertFalse(payment.isFinishing());

        ShadowActivity.IntentForResult started = shadowOf(payment).peekNextStartedActivityForResult();
        Activity entry = AppHarness.followStarted(payment);
        assertTrue(entry instanceof DataEntryActivity);
        entry.findViewById(R.id.data_entry_scan).performClick();
        // Whatever the scanner does is not checked here; only the typed card matters.
        AppHarness.followStarted(entry);
        AppHarness.fillCard(entry, "5555555555554444", "12/30");
        entry.findViewById(R.id.data_entry_done).performClick();
        assertTrue(AppHarness.idleUntil(entry::isFinishing, 10000));
        shadowOf(payment).receiveResult(started.intent, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        TextView number = payment.findViewById(R.id.credit_card_number);
        assertTrue(AppHarness.idleUntil(() -> number.getText().toString().endsWith("4444"), 10000));
    }

    /** No card on file: the reload prompt's Add new card opens card entry, and the card stored there brings the prompt back to pay with it. */
    @Test
    public void cardAddedFromTheReloadPromptReopensIt() throws Exception {
        TacitApp app = OrderingApp.start();
        Customer customer = AppHarness.signInDemo();
        AppHarness.call("DELETE", "RestoLinkxPaymentService.svc/v2/customers/" + customer.getId() + "/profile.json/remove",
                customer.getToken(), null);
        // The demo sign-in is repeated after the server-side delete, before any screen is opened.
        AppHarness.signInDemo();
        // Restaurant 4 is loaded through OrderingApp. onReload is called only after the detail
        // screen reports all info loaded, hence the wait.
        RestaurantDetailActivity detail = OrderingApp.launch(RestaurantDetailActivity.class, "menuType", 0,
                "restaurant", OrderingApp.restaurant(app, 4), "EXTRA_SHOW_PAY_ICON", false);
        assertTrue(AppHarness.idleUntil(() -> detail.getRestaurant().isAllInfoLoaded(), 10000));
        // onReload shows an EditTextDialogFragmentV2, whose add_starbucs_card view is the Add new
        // card button tapped next.
        detail.onReload();
        AppHarness.idleFor(300);
        AppHarness.fragment(detail, EditTextDialogFragmentV2.class, f -> true).getDialog().findViewById(R.id.add_starbucs_card).performClick();

        ShadowActivity.IntentForResult started = shadowOf(detail).peekNextStartedActivityForResult();
        Activity entry = AppHarness.followStarted(detail);
        AppHarness.fillCard(entry, "5555555555554444", "12/30");
        entry.findViewById(R.id.data_entry_done).performClick();
        assertTrue(AppHarness.idleUntil(entry::isFinishing, 10000));
        shadowOf(detail).receiveResult(started.intent, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        // A one-element array holds the fragment the lambda finds, because a lambda can only
        // capture effectively final locals.
        EditTextDialogFragmentV2[] prompt = new EditTextDialogFragmentV2[1];
        assertTrue(AppHarness.idleUntil(() -> (prompt[0] = AppHarness.fragment(detail, EditTextDialogFragmentV2.class,
                f -> f.getDialog() != null && f.getDialog().isShowing())) != null, 5000));
        // With a card now stored, the prompt that comes back must show its pay-with button.
        assertEquals(View.VISIBLE, prompt[0].getDialog().findViewById(R.id.btn_pay_with).getVisibility());
    }

    /** An earlier card fetch failed, so the screen goes straight to card entry; the order's "add a card" opens it just once. */
    @Test
    public void addCardFromOrderOpensOneCardEntry() {
        TacitApp app = OrderingApp.start();
        OrderingApp.signIn(app);
        // The preference and the two extras all point the screen at card entry. The loop below
        // drains every started intent and counts those for DataEntryActivity, which must be
        // exactly one.
        app.getAppPreferences().setCardIsRequested(true);
        PaymentActivity payment = OrderingApp.launch(PaymentActivity.class, "extra_need_add_card", true, "fromOrder", true);
        int entries = 0;
        // getNextStartedActivity removes each intent it returns, so the loop ends at null after
        // every started intent has been seen once.
        for (Intent started; (started = shadowOf(payment).getNextStartedActivity()) != null; ) {
            entries += DataEntryActivity.class.getName().equals(started.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, entries);
    }

    /** The card screen's own check: an empty number or a past expiry month sends nothing and stays open. */
    @Test
    public void emptyOrExpiredCardIsRefused() {
        TacitApp app = OrderingApp.start();
        OrderingApp.signIn(app);
        // Card entry is built directly, not from the payment screen, with card.io extras that
        // require expiry, CVV, postal code and cardholder name.
        Intent intent = new Intent(app.getAppContext(), DataEntryActivity.class)
                .putExtra("io.card.payment.requireExpiry", true)
                .putExtra("io.card.payment.requireCVV", true)
                .putExtra("io.card.payment.requirePostalCode", true)
                .putExtra("io.card.payment.requireCardholderName", true);
        DataEntryActivity entry = org.robolectric.Robolectric.buildActivity(DataEntryActivity.class, intent).setup().get();

        // An empty number with a valid expiry must be refused.
        AppHarness.fillCard(entry, "", "12/30");
        entry.findViewById(R.id.data_entry_done).performClick();
        AppHarness.idleFor(300);
        assertFalse(entry.isFinishing());

        // A valid number with expiry 01/20, a past month, must also be refused.
        AppHarness.fillCard(entry, "5555555555554444", "01/20");
        entry.findViewById(R.id.data_entry_done).performClick();
        AppHarness.idleFor(300);
        assertFalse(entry.isFinishing());
        // The stored card still ends in 1111, so neither refused attempt replaced it on the
        // server.
        MaskedCard[] cards = OrderingApp.await(l -> app.getPaymentManager().getMaskedCardByCustomerId(
                app.getCustomerManager().getCustomer().getId(), l));
        assertTrue(cards[0].getMaskedPan().endsWith("1111"));
    }

    /** A brand build that takes PayPal. */
    public static class PayPalBrand extends TacitApp {
        @Override
        protected void applyExtraSettings(Bundle settings) {
            // The flag is put into the bundle before the call to super, so it is already there
            // when TacitApp's own applyExtraSettings receives the bundle.
            settings.putBoolean("AcceptPayPalPayments", true);
            super.applyExtraSettings(settings);
        }
    }

    /** Payment methods in a brand that takes PayPal: its button opens PayPal's screen, which then checks the device with PayPal's host. */
    @Test
    public void payPalScreenOpens() {
        // Starting the PayPalBrand subclass instead of TacitApp is what makes the PayPal row
        // appear.
        TacitApp app = AppHarness.startApp(PayPalBrand.class);
        OrderingApp.signIn(app);
        PaymentActivity payment = OrderingApp.launch(PaymentActivity.class);
        View addPayPal = payment.findViewById(R.id.add_payPal_lay);
        // The PayPal row shows only after the screen has loaded, so the test waits for it to be
        // shown before tapping.
        assertTrue(AppHarness.idleUntil(addPayPal::isShown, 10000));
        addPayPal.performClick();
        ShadowActivity.IntentForResult started = shadowOf(payment).peekNextStartedActivityForResult();
        assertEquals(PayPalProfileSharingActivity.class.getName(), started.intent.getComponent().getClassName());
        // the system creates the SDK's service that the screen binds
        Application context = RuntimeEnvironment.getApplication();
        // PayPalService is created with the started intent, and its binder is registered for that
        // component, so the screen's bindService receives it.
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, PayPalService.class),
                Robolectric.buildService(PayPalService.class, started.intent).create().get().onBind(started.intent));
        Activity payPal = AppHarness.followStarted(payment);
        // The idle gives the screen time for its check with PayPal's host; it must still be open
        // afterwards.
        AppHarness.idleFor(1000);
        assertTrue(payPal instanceof PayPalProfileSharingActivity);
        assertFalse(payPal.isFinishing());
    }
}
