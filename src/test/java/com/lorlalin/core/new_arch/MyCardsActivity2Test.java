/*
 * Robolectric tests of the cards screen. Each test builds MyCardsActivity2 after its own app
 * start, waits on the fragment's pager or empty view, and then checks the texts the screen shows.
 */
package com.lorlalin.core.new_arch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lorlalin.core.R;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.fragments.dialogs.BaseProgressFragment;
import com.lorlalin.core.new_arch.my_cards.MyCardsActivity2;
import com.lorlalin.core.new_arch.my_cards.MyCardsFragment;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cards screen that hosts MyCardsFragment: one carousel page per card of the customer, the shown card's balance. */
@RunWith(RobolectricTestRunner.class)
public class MyCardsActivity2Test {

    @After
    public void tearDown() {
        // Each test starts its own app, so stopping it after every test keeps one test's state out
        // of the next.
        AppHarness.stop();
    }

    @Test
    public void listsTheCustomersCards() {
        NewArchFlow.startAndSignIn();
        MyCardsActivity2 host = Robolectric.buildActivity(MyCardsActivity2.class).setup().get();
        MyCardsFragment cards = (MyCardsFragment) host.getSupportFragmentManager().findFragmentById(R.id.detail_fl);
        // The adapter is set only once the cards have loaded, so the pager is read after this
        // wait.
        assertTrue(AppHarness.idleUntil(() -> cards.mPagerAdapter != null, 15000));
        // There are two pages, one for each card of the signed-in demo customer.
        assertEquals(2, cards.mCardsPager.getAdapter().getCount());
        assertTrue(NewArchFlow.shows(host, "$0.00 / 350.00 Points"));

        // The second card's balance shows once the pager moves to its page.
        cards.mCardsPager.setCurrentItem(1);
        assertTrue(NewArchFlow.shows(host, "$25.00"));
    }

    /** A customer without cards, here the guest session, gets the no-cards message and no spinner left over it. */
    @Test
    public void guestGetsNoCardsAndNoSpinner() {
        AppHarness.startApp(TacitApp.class);
        MyCardsActivity2 host = Robolectric.buildActivity(MyCardsActivity2.class).setup().get();
        View empty = host.findViewById(R.id.empty_card_list);
        assertTrue(AppHarness.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 15000));
        // Idling a little after the message appears catches a spinner that is shown late or left
        // behind.
        AppHarness.idleFor(300);
        assertNull(AppHarness.fragment(host, BaseProgressFragment.class, f -> true));
    }
}
