/*
 * Exercises the membership card on a restaurant's detail screen. The restaurant is found by name
 * and opened with the extras the landing screen uses. A membership number is entered through a
 * text dialog and later removed from the card's action dialog. Each change is checked both on the
 * app's cached customer and on the server's customer record.
 */
package com.lorlalin.core.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.RestaurantDetailActivity;
import com.lorlalin.core.api.model.Card;
import com.lorlalin.core.api.model.CustomerMembership;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.fragments.CardFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MembershipTest {
    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /**
     * Looked up again on each call rather than kept, since the page exists only once the
     * restaurant has loaded; returns null until then.
     */
    private static CardFragment membershipPage(RestaurantDetailActivity detail) {
        return AppHarness.fragment(detail, CardFragment.class, f -> Card.CardType.MemberShip.name().equals(f.getCardType()));
    }

    /** The membership number is added from the card page of the restaurant that takes memberships, then removed there. */
    @Test
    public void membershipAddedThenRemoved() {
        TacitApp app = CustomerApp.startSignedIn();
        // AppHarness.result waits for the listener's answer; found[0] is used as the restaurant,
        // so the search must return it first.
        Restaurant[] found = AppHarness.result(l -> app.getRestaurantManager().searchRestaurantsByName("Green Bowl", null, l));
        // as LandingActivityXA opens a restaurant
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestaurantDetailActivity.class)
                .putExtra("menuType", 0).putExtra("restaurant", (Parcelable) found[0]).putExtra("EXTRA_SHOW_PAY_ICON", false);
        RestaurantDetailActivity detail = Robolectric.buildActivity(RestaurantDetailActivity.class, intent).setup().get();
        // Both must hold: the full restaurant info has loaded, and a card page of the membership
        // type exists.
        assertTrue(AppHarness.idleUntil(() -> detail.getRestaurant().isAllInfoLoaded() && membershipPage(detail) != null, 10000));

        membershipPage(detail).getView().findViewById(R.id.card_loyalty_add_text).performClick();
        // A short idle lets the dialog fragment be added before it is looked up.
        AppHarness.idleFor(100);
        EditTextDialogFragment entry = AppHarness.fragment(detail, EditTextDialogFragment.class, f -> true);
        entry.getEditText().setText("7788 9900");
        // The positive choice goes straight to the fragment's click handler instead of through a
        // button tap.
        entry.onClick(entry.getDialog(), DialogInterface.BUTTON_POSITIVE);
        // The app's own customer is polled first; the server copy is read only after the
        // membership has reached the app.
        assertTrue(AppHarness.idleUntil(() -> !app.getCustomerManager().getCustomer().getCustomerMemberships().isEmpty(), 10000));
        List<CustomerMembership> held = CustomerApp.serverCustomer().getCustomerMemberships();
        // The space typed in the number is not kept: "7788 9900" is stored as "77889900".
        assertEquals("77889900", held.get(0).getMembershipCode());
        assertEquals(found[0].getId(), held.get(0).getRestaurantId());

        membershipPage(detail).getView().findViewById(R.id.edit_card).performClick();
        // The edit button shows a plain dialog, so it is read from ShadowDialog rather than from
        // the fragment manager.
        Dialog actions = ShadowDialog.getLatestDialog();
        assertNotNull(actions);
        actions.findViewById(R.id.card_remove).performClick();
        assertTrue(AppHarness.idleUntil(() -> app.getCustomerManager().getCustomer().getCustomerMemberships().isEmpty(), 10000));
        assertTrue(CustomerApp.serverCustomer().getCustomerMemberships().isEmpty());
    }
}
