/*
 * Exercises the card screens: reload, 3-D Secure, auto-reload settings, digital loyalty cards,
 * transfers, adding and renumbering cards, and removing a loyalty card. Each test builds an
 * activity with the extras its caller puts, clicks its views, then checks the result intent and
 * the server. The helpers cards, giftCard and balance ask the server afresh on every call through
 * AppHarness.result. Expected amounts are worked from the first gift card's balance before the
 * action. A TacitApp subclass turns on client-app scope for one test. CardsListener fails the test
 * on any card error.
 */
package com.lorlalin.core.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.GenerateLoyaltyCardClieantAppLevelActivity;
import com.lorlalin.core.activities.ReloadCardActivity;
import com.lorlalin.core.activities.RestaurantDetailActivity;
import com.lorlalin.core.activities.TransferFundsActivity;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.fragments.MembershipRestaurantFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragmentV2;
import com.lorlalin.core.new_arch.my_cards.MyCardsActivity;
import com.lorlalin.core.testing.AppHarness;
import com.lorlalin.core.testing.SecureForm;
import com.lorlalin.core.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    /**
     * Program id of gift cards; giftCard selects cards by it and the transfer test creates its
     * second card in it.
     */
    private static final int GIFT_PROGRAM = 2;

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** The customer's cards with balances as the server answers them now. */
    private static CustomerCard[] cards(TacitApp app) {
        // Passes the customer the manager holds now, so it can only be called after a sign-in.
        return AppHarness.result(l -> app.getCustomerManager().getCustomerCardsWithBalance(app.getCustomerManager().getCustomer(), l));
    }

    /**
     * Returns the first gift-program card whose number differs from notNumber. An empty string
     * skips only a card with an empty number, and a real number skips that card, which is how the
     * transfer test finds a second card. Throws AssertionError when nothing matches.
     */
    private static CustomerCard giftCard(TacitApp app, String notNumber) {
        for (CustomerCard card : cards(app)) {
            if (card.getPaymentCardProgram().getProgramId() == GIFT_PROGRAM && !card.getNumber().equals(notNumber)) {
                return card;
            }
        }
        throw new AssertionError("no gift card");
    }

    /**
     * On the cards screen (as ActivityNav.gotoPaymentCardsActivity opens it), at the given card's page, taps the
     * manage dialog's row and saves the number in the dialog it opens; returns once the screen starts itself again.
     */
    private static MyCardsActivity numberFromManageDialog(int page, int row, String number) {
        // Waits until the balance text is filled before paging, so the pager has its cards when a
        // page is chosen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCardsActivity.class);
        MyCardsActivity screen = Robolectric.buildActivity(MyCardsActivity.class, intent).setup().get();
        TextView balance = screen.findViewById(R.id.balance_text);
        assertTrue(AppHarness.idleUntil(() -> balance.getText().length() > 0, 10000));
        ((ViewPager) screen.findViewById(R.id.myviewpager)).setCurrentItem(page);
        // The page selects the card the manage dialog acts on; the short idles let each step's
        // dialog or page appear.
        AppHarness.idleFor(300);

        screen.findViewById(R.id.manage_cards_image).performClick();
        AppHarness.idleFor(300);
        // The manage dialog is the latest dialog shown, and row is the id of the item tapped in
        // it.
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        AppHarness.idleFor(300);
        // The filter accepts any fragment, so the first EditTextDialogFragment on the screen is
        // taken.
        EditTextDialogFragment numberDialog = AppHarness.fragment(screen, EditTextDialogFragment.class, f -> true);
        numberDialog.getEditText().setText(number);
        numberDialog.getDialog().findViewById(R.id.dlg_btn_positive).performClick();
        // Saving makes the screen finish; callers that need the screen started in its place follow
        // it with followStarted.
        assertTrue(AppHarness.idleUntil(screen::isFinishing, 10000));
        return screen;
    }

    /**
     * Returns the server's total for the card matched by number; fails if the customer has no card
     * with that number.
     */
    private static double balance(TacitApp app, String number) {
        for (CustomerCard card : cards(app)) {
            if (card.getNumber().equals(number)) {
                return card.getPaymentCardBalance().getTotalAmount();
            }
        }
        throw new AssertionError("no card " + number);
    }

    /** The reload screen as MyCardsActivity.openReloadActivity opens it (auto-reload from the manage dialog's item). */
    private static ReloadCardActivity reload(TacitApp app, CustomerCard card, boolean auto) {
        // The cast to Parcelable picks that putExtra overload for the card. isAutoReload is true
        // only for the settings test, which saves with save_auto_reload_settings_btn.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReloadCardActivity.class)
                .putExtra("customer", app.getCustomerManager().getCustomer())
                .putExtra("isAutoReload", auto)
                .putExtra("customerCard", (Parcelable) card);
        return Robolectric.buildActivity(ReloadCardActivity.class, intent).setup().get();
    }

    /** "Other", the amount typed and done, then the reload button. */
    private static void reloadOtherAmount(ReloadCardActivity screen, String typed) {
        // Sends the done action so the typed amount is taken before the reload button is pressed.
        screen.findViewById(R.id.other_balance_text).performClick();
        EditText amount = screen.findViewById(R.id.enter_amount);
        amount.setText(typed);
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        screen.findViewById(R.id.reload_card_btn).performClick();
    }

    @Test
    public void reloadAddsTheChosenAmountToTheCard() {
        TacitApp app = CustomerApp.startSignedIn();
        CustomerCard gift = giftCard(app, "");
        double before = gift.getPaymentCardBalance().getTotalAmount();
        ReloadCardActivity screen = reload(app, gift, false);
        // Picks the second preset amount and reloads; both the returned balance and the server
        // must then show the same raise.
        screen.findViewById(R.id.balace_2).performClick();
        screen.findViewById(R.id.reload_card_btn).performClick();
        assertTrue(AppHarness.idleUntil(screen::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        PaymentCardBalance shown = shadowOf(screen).getResultIntent().getParcelableExtra("transfered_balance");
        // the gift program's minimum is 10, so the second amount is 15
        assertEquals(before + 15, shown.getTotalAmount(), 0.001);
        // Checks the server too, so a raise shown on the screen but never stored would fail.
        assertEquals(before + 15, balance(app, gift.getNumber()), 0.001);
        // the customer's balances, which My Cards shows on return, hold the new one
        double held = -1;
        // Scans every balance held on the local customer; held stays at -1 if the number is
        // absent, and the assertion then fails.
        for (PaymentCardBalance b : app.getCustomerManager().getCustomer().getCustomerCardsBalance()) {
            if (gift.getNumber().equals(b.getNumber())) {
                held = b.getTotalAmount();
            }
        }
        assertEquals(before + 15, held, 0.001);
    }

    /** A reload the server refuses until the card is verified goes through the 3-D Secure form and is then taken. */
    @Test
    public void largeReloadPassesTheSecureFormAndIsTaken() throws Exception {
        TacitApp app = CustomerApp.startSignedIn();
        CustomerCard gift = giftCard(app, "");
        double before = gift.getPaymentCardBalance().getTotalAmount();
        ReloadCardActivity screen = reload(app, gift, false);
        // "Other", then $120 typed in
        reloadOtherAmount(screen, "120");

        // the server refuses with ERR137; the screen shows the form, the customer confirms it, 1244 goes back
        String html = SecureForm.confirm(screen);
        // The form's HTML must carry the typed amount, formatted as $120.00.
        assertTrue(html, html.contains("$120.00"));

        // the screen pays again and the reload is taken once
        assertTrue(AppHarness.idleUntil(screen::isFinishing, 10000));
        // After the confirmation the screen finishes with RESULT_OK, and the returned balance is
        // raised by 120 exactly once.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        PaymentCardBalance shown = shadowOf(screen).getResultIntent().getParcelableExtra("transfered_balance");
        assertEquals(before + 120, shown.getTotalAmount(), 0.001);
    }

    /** A lone decimal point typed as the other amount is refused; the reload then takes the amount chosen before. */
    @Test
    public void decimalPointAloneAsTheAmountIsRefused() {
        TacitApp app = CustomerApp.startSignedIn();
        CustomerCard gift = giftCard(app, "");
        double before = gift.getPaymentCardBalance().getTotalAmount();
        ReloadCardActivity screen = reload(app, gift, false);
        // No preset is chosen here, so after the dot is refused the reload uses the amount the
        // screen started with, and the server balance rises by 10.
        reloadOtherAmount(screen, ".");
        assertTrue(AppHarness.idleUntil(screen::isFinishing, 10000));
        // the gift program's minimum of 10
        assertEquals(before + 10, balance(app, gift.getNumber()), 0.001);
    }

    @Test
    public void autoReloadSettingsAreSaved() {
        TacitApp app = CustomerApp.startSignedIn();
        CustomerCard gift = giftCard(app, "");
        ReloadCardActivity screen = reload(app, gift, true);
        // Turns the switch on, then picks the third reload amount and the second threshold; the
        // saved values are read back from the server.
        screen.findViewById(R.id.auto_reload_switch).performClick();
        screen.findViewById(R.id.balace_3).performClick();
        screen.findViewById(R.id.under_balace_2).performClick();
        screen.findViewById(R.id.save_auto_reload_settings_btn).performClick();
        assertTrue(AppHarness.idleUntil(screen::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Only the server card with the same number as the gift card is checked.
        for (CustomerCard card : cards(app)) {
            if (card.getNumber().equals(gift.getNumber())) {
                assertTrue(card.getAutoReloadSettings().isAutoReloadEnabled());
                // the gift program's minimum is 10: third reload amount 20, second threshold 15
                assertEquals(20, card.getAutoReloadSettings().getReloadAmount(), 0.001);
                assertEquals(15, card.getAutoReloadSettings().getBalanceThreshold(), 0.001);
            }
        }
    }

    @Test
    public void electronicLoyaltyCardIsGeneratedForTheRestaurant() {
        TacitApp app = CustomerApp.startSignedIn();
        // Loads a restaurant's full detail from the server; its loyalty program id is the one the
        // new card must carry.
        Restaurant restaurant = AppHarness.result(l -> app.getRestaurantManager().loadRestaurantDetail(4, l));
        int before = cards(app).length;

        // as RestaurantDetailActivity.addLoyaltyCard puts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenerateLoyaltyCardClieantAppLevelActivity.class)
                .putExtra("restaurant", (Parcelable) restaurant);
        GenerateLoyaltyCardClieantAppLevelActivity screen = Robolectric.buildActivity(
                GenerateLoyaltyCardClieantAppLevelActivity.class, intent).setup().get();
        // Chooses the digital card, lets the form appear, then signs up; the screen closes with
        // result code 111 and the new card under the CustomerCard extra.
        screen.findViewById(R.id.create_digital_card).performClick();
        AppHarness.idleFor(300);
        screen.findViewById(R.id.btn_sign_up).performClick();
        assertTrue(AppHarness.idleUntil(screen::isFinishing, 10000));
        assertEquals(111, shadowOf(screen).getResultCode());
        CustomerCard card = shadowOf(screen).getResultIntent().getParcelableExtra("CustomerCard");
        assertEquals(restaurant.getLoyaltyProgram().getProgramId(), card.getPaymentCardProgram().getProgramId());
        // The customer's card count on the server must grow by exactly one.
        assertEquals(before + 1, cards(app).length);
    }

    @Test
    public void transferMovesTheOtherCardsBalance() {
        TacitApp app = CustomerApp.startSignedIn();
        CustomerCard source = giftCard(app, "");
        // The source's whole balance is the amount expected to move, so it must be above zero for
        // the transfer to show anything.
        double amount = source.getPaymentCardBalance().getTotalAmount();
        assertTrue(amount > 0);
        AtomicReference<CustomerCard> added = new AtomicReference<>();
        // Adds a second gift card through the manager; the card set by the callback marks that the
        // add finished, and an error fails through CardsListener.onError.
        app.getCustomerManager().addCard(new com.lorlalin.core.api.model.AddCustomerCard(false, "", "Gift"), GIFT_PROGRAM,
                new CardsListener() {
                    @Override
                    public void onUserCardsAdded(Customer customer, CustomerCard card) {
                        added.set(card);
                    }
                });
        assertTrue(AppHarness.idleUntil(() -> added.get() != null, 10000));
        // The first gift card other than the source serves as the transfer target.
        CustomerCard target = giftCard(app, source.getNumber());

        // MyCardsActivity looks the other card up by its number, then opens the transfer
        PaymentCardBalance lookup = AppHarness.result(l -> app.getCustomerManager().addCardForTransfer(GIFT_PROGRAM,
                app.getCustomerManager().getCustomer().getId(), target.getCardId(), source.getNumber(), l));
        // The lookup's answered balance for the source number goes in as cardBalance, alongside
        // the target as defaultCard.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferFundsActivity.class)
                .putExtra("customer", app.getCustomerManager().getCustomer())
                .putExtra("defaultCard", (Parcelable) target)
                .putExtra("cardBalance", (Parcelable) lookup);
        TransferFundsActivity screen = Robolectric.buildActivity(TransferFundsActivity.class, intent).setup().get();
        // Takes the first DialogFragment on the screen and presses its positive button to confirm
        // the transfer.
        AppHarness.fragment(screen, DialogFragment.class, f -> true).getDialog().findViewById(R.id.dlg_btn_positive).performClick();
        assertTrue(AppHarness.idleUntil(screen::isFinishing, 10000));
        PaymentCardBalance shown = shadowOf(screen).getResultIntent().getParcelableExtra(TransferFundsActivity.TRANSFERRED_BALANCE_KEY);
        assertEquals(amount, shown.getTotalAmount(), 0.001);
        // The target holds the whole amount and the source holds zero, so the full balance moved.
        assertEquals(amount, balance(app, target.getNumber()), 0.001);
        assertEquals(0, balance(app, source.getNumber()), 0.001);
    }

    /** A brand whose cards belong to the client app (Settings.isClientAppScope). */
    public static class ClientAppCards extends TacitApp {
        @Override
        protected void applyExtraSettings(android.os.Bundle settings) {
            // Sets client-app scope before TacitApp applies its own settings.
            settings.putBoolean("ClientAppScope", true);
            super.applyExtraSettings(settings);
        }
    }

    @Test
    public void cardAddedOnMyCardsShowsItsBalance() {
        TacitApp app = CustomerApp.startSignedIn(ClientAppCards.class);
        int before = cards(app).length;
        // as ActivityNav.gotoPaymentCardsActivity puts it
        MyCardsActivity screen = numberFromManageDialog(0, R.id.add_card_layout, "7002 0000 0000 4242");
        // Page 0 and the add-card row with a spaced number; saving makes the screen start again,
        // and followStarted gives the new one.
        MyCardsActivity again = (MyCardsActivity) AppHarness.followStarted(screen);
        // The server must then hold one more card than before.
        assertEquals(before + 1, cards(app).length);
        TextView shown = again.findViewById(R.id.balance_text);
        assertTrue(AppHarness.idleUntil(() -> shown.getText().length() > 0, 10000));
        // a page per card of the customer, the new one last
        ViewPager pager = again.findViewById(R.id.myviewpager);
        // The pager has one page per card, so its count equals the new total; on the last page the
        // new card's balance shows as 0 in the app's amount format.
        assertEquals(before + 1, pager.getAdapter().getCount());
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppHarness.idleFor(300);
        assertEquals("$" + Utils.getAmountDecimalFormat().format(0), shown.getText().toString());
    }

    /** A gift card's number edited from the cards screen's manage dialog is stored. */
    @Test
    public void giftCardNumberEditedOnMyCards() {
        TacitApp app = CustomerApp.startSignedIn();
        // The number is typed with spaces; giftCard's first match must hold it with the spaces
        // removed.
        numberFromManageDialog(1, R.id.edit_layout, "6001 0000 0000 9999");
        assertEquals("6001000000009999", giftCard(app, "").getNumber());
    }

    /** A reload amount of a lone "." is asked for again instead of stopping the app. */
    @Test
    public void reloadAmountOfALoneDotIsAskedAgain() {
        TacitApp app = CustomerApp.startSignedIn();
        // Searches restaurants by name on the server and opens the detail of the first match.
        Restaurant[] found = AppHarness.result(l -> app.getRestaurantManager().searchRestaurantsByName("Green Bowl", null, l));
        // as LandingActivityXA opens a restaurant
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestaurantDetailActivity.class)
                .putExtra("menuType", 0).putExtra("restaurant", (Parcelable) found[0]).putExtra("EXTRA_SHOW_PAY_ICON", false);
        RestaurantDetailActivity screen = Robolectric.buildActivity(RestaurantDetailActivity.class, intent).setup().get();
        // Waits for the full detail to load before onReload is called.
        assertTrue(AppHarness.idleUntil(() -> screen.getRestaurant().isAllInfoLoaded(), 10000));

        // as the vault listener calls it once the customer's card is stored
        screen.onReload();
        AppHarness.idleFor(300);
        // The amount dialog is an EditTextDialogFragmentV2; after a lone dot and the positive
        // button, a dialog of that class must still be showing.
        EditTextDialogFragmentV2 amount = AppHarness.fragment(screen, EditTextDialogFragmentV2.class, f -> true);
        amount.getEditText().setText(".");
        amount.getDialog().findViewById(R.id.dlg_btn_positive).performClick();
        AppHarness.idleFor(300);

        EditTextDialogFragmentV2 again = AppHarness.fragment(screen, EditTextDialogFragmentV2.class, f -> true);
        // The null check comes first, so a missing dialog fails the assertion instead of throwing.
        assertTrue(again != null && again.getDialog().isShowing());
    }

    /** A loyalty card removed while its membership fragment is shown hides the card and its footer. */
    @Test
    public void loyaltyCardRemovedOnTheMembershipFragmentHidesTheCard() {
        TacitApp app = CustomerApp.startSignedIn();
        CustomerCard loyalty = null;
        // Keeps the last card whose type string is exactly Loyalty.
        for (CustomerCard card : cards(app)) {
            if (card.getCardType().equals("Loyalty")) {
                loyalty = card;
            }
        }
        MyCardsActivity screen = Robolectric.buildActivity(MyCardsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyCardsActivity.class)).setup().get();
        // commitNow adds the fragment at once, so its views exist before the removal; the fragment
        // is also passed as the listener of removeCustomerCard.
        MembershipRestaurantFragment fragment = MembershipRestaurantFragment.newInstance(screen, loyalty,
                app.getCustomerManager().getCustomer(), null, false);
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // as deleteCard asks it
        app.getCustomerManager().removeCustomerCard(loyalty, fragment);
        View footer = fragment.getView().findViewById(R.id.footer_lay);
        // The wait is on the footer turning INVISIBLE; only then is the main loyalty layout
        // checked for GONE.
        assertTrue(AppHarness.idleUntil(() -> footer.getVisibility() == View.INVISIBLE, 10000));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.main_loyalty_lay).getVisibility());
    }

    /** The card manager's callbacks; a test overrides the one it waits for. */
    private abstract static class CardsListener implements com.lorlalin.core.ui.listeners.OnUserCardsChangedListener {
        /**
         * Empty callbacks let a test override only the one it waits for.
         */
        @Override
        public void onUserCardUpdated(CustomerCard card, PaymentCardBalance cardBalance) {
        }

        @Override
        public void onUserCardsAdded(Customer customer, CustomerCard addedCard) {
        }

        @Override
        public void onUserCardRemoved(CustomerCard card, PaymentCardBalance cardBalance, java.util.List<CustomerCard> deleted) {
        }

        @Override
        public void onUserCardsChanged(Customer customer) {
        }

        @Override
        public void onUserBalanceChanged(PaymentCardBalance balance) {
        }

        /**
         * Throws so that a failed request fails the test with the server's message instead of
         * leaving a wait to run out.
         */
        @Override
        public void onError(com.ellaza.asyncrequest.errors.ResponseError error) {
            throw new AssertionError(error.getMessage());
        }
    }
}
