package com.lorlalin.core.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellaza.asyncrequest.ExecutionStateListener;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.lorlalin.core.api.model.AddCustomerCard;
import com.lorlalin.core.api.model.Amount;
import com.lorlalin.core.api.model.CardHolderData;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.testing.AppHarness;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Gift card balances through the customer manager, as the reload and transfer screens call it. Seed: the demo
 * account's Barn Gift Card (program 2) holds 25.00 and a credit card is on file to pay loads.
 */
@RunWith(RobolectricTestRunner.class)
public class CardBalanceRulesTest {
    private static final int GIFT_PROGRAM = 2;

    private TacitApp app;
    private CustomerServiceManager customers;
    private Customer demo;

    /** Records what the manager tells the screens. */
    private static final class Events implements OnUserCardsChangedListener {
        final AtomicReference<PaymentCardBalance> balance = new AtomicReference<>();
        final AtomicReference<CustomerCard> added = new AtomicReference<>();
        final AtomicReference<Boolean> changed = new AtomicReference<>();
        final AtomicReference<ResponseError> error = new AtomicReference<>();

        public void onUserCardUpdated(CustomerCard card, PaymentCardBalance cardBalance) {
        }

        public void onUserCardsAdded(Customer customer, CustomerCard card) {
            added.set(card);
        }

        public void onUserCardRemoved(CustomerCard card, PaymentCardBalance cardBalance, List<CustomerCard> deleted) {
        }

        public void onUserCardsChanged(Customer customer) {
            changed.set(true);
        }

        public void onUserBalanceChanged(PaymentCardBalance cardBalance) {
            balance.set(cardBalance);
        }

        public void onError(ResponseError e) {
            error.set(e);
        }

        <T> T await(AtomicReference<T> ref) {
            assertTrue("no card event", AppHarness.idleUntil(() -> ref.get() != null || error.get() != null, 15000));
            if (error.get() != null) {
                throw new AssertionError("card call failed: " + error.get().getMessage());
            }
            return ref.get();
        }
    }

    @Before
    public void setUp() {
        app = AppHarness.startApp(TacitApp.class);
        customers = app.getCustomerManager();
        demo = AppHarness.signInDemo();
        Events events = new Events();
        customers.getCustomerCardsWithBalance(events, demo);
        events.await(events.changed);
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    private CustomerCard giftCard() {
        for (CustomerCard card : demo.getCustomerCards()) {
            if ("Gift".equals(card.getCardType())) {
                return card;
            }
        }
        throw new AssertionError("the demo account has no gift card");
    }

    private double balanceOf(CustomerCard card) {
        Events events = new Events();
        customers.getPaymentCardBalance(card, events);
        return events.await(events.balance).getTotalAmount();
    }

    @Test
    public void reloadAddsTheAmountToTheCardAndTheCustomersBalances() {
        CustomerCard gift = giftCard();
        assertEquals(25.00, balanceOf(gift), 0.001);

        Events events = new Events();
        customers.reloadCustomerCard(null, gift, new Amount(10), events);
        PaymentCardBalance after = events.await(events.balance);
        assertEquals(35.00, after.getTotalAmount(), 0.001);
        assertEquals(35.00, gift.getPaymentCardBalance().getTotalAmount(), 0.001);
        double held = -1;
        for (PaymentCardBalance b : demo.getCustomerCardsBalance()) {
            if (gift.getNumber().equals(b.getNumber())) {
                held = b.getTotalAmount();
            }
        }
        assertEquals(35.00, held, 0.001);
        assertEquals(35.00, balanceOf(gift), 0.001);
    }

    @Test
    public void transferMovesTheWholeBalanceOfTheOtherCard() {
        CustomerCard gift = giftCard();
        Events adding = new Events();
        customers.addCard(new AddCustomerCard(false, "Gift", new CardHolderData(AppHarness.DEMO_EMAIL), 15), GIFT_PROGRAM, adding);
        CustomerCard other = adding.await(adding.added);

        // the transfer screen looks the other card up by its number first
        PaymentCardBalance source = AppHarness.result(
                l -> customers.addCardForTransfer(GIFT_PROGRAM, demo.getId(), gift.getCardId(), other.getNumber(), l));
        assertEquals(15.00, source.getTotalAmount(), 0.001);

        PaymentCardBalance target = AppHarness.result(
                l -> customers.transferCardBalance(demo.getId(), gift.getCardId(), source.getNumber(),
                        new ExecutionStateListener<>(l)));
        assertEquals(gift.getNumber(), target.getNumber());
        assertEquals(25.00 + 15.00, target.getTotalAmount(), 0.001);
        assertEquals(0.00, balanceOf(other), 0.001);
        assertEquals(40.00, balanceOf(gift), 0.001);
    }
}
