package com.lorlalin.core.new_arch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.new_arch.my_cards.MyCardsActivity;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cards screen that sign-up and the landing open: one carousel page per card of the customer. */
@RunWith(RobolectricTestRunner.class)
public class MyCardsActivityTest {

    @Before
    public void setUp() {
        AppHarness.start();
    }

    @After
    public void tearDown() {
        AppHarness.stop();
        AppHarness.newProcess();
    }

    @Test
    public void listsTheCustomersCards() {
        NewArchFlow.startAndSignIn();
        MyCardsActivity cards = (MyCardsActivity) NewArchFlow.open(ActivityNav::gotoPaymentCardsActivity);
        assertTrue(AppHarness.idleUntil(() -> cards.mPagerAdapter != null, 15000));
        assertEquals(2, cards.mCardsPager.getAdapter().getCount());
    }
}
