/*
 * Covers the profile area for a signed-in demo customer: name and phone, a dietary preference, the
 * password, the text-message switch, and delivery addresses on the profile's second tab. Each test
 * drives the real screens and waits for the screen to finish or the customer to change. It then
 * reads CustomerApp.serverCustomer() to check that the change reached the server. addressesTab,
 * addAddress and row are shared by the address tests, and addAddress needs the profile already on
 * its addresses tab.
 */
package com.lorlalin.core.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.ChangePasswordActivity;
import com.lorlalin.core.activities.DeliveryAddressesActivity;
import com.lorlalin.core.activities.DietaryFilterActivity;
import com.lorlalin.core.activities.MyPreferencesActivity;
import com.lorlalin.core.activities.ProfileActivity;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerFact;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void profileEditIsSaved() {
        CustomerApp.startSignedIn();
        // the drawer's profile item puts no extras
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)).setup().get();
        // The wait's result is not asserted; if the field never appears, the cast below fails
        // instead.
        AppHarness.idleUntil(() -> screen.findViewById(R.id.profile_first_name) != null, 5000);
        ((EditText) screen.findViewById(R.id.profile_first_name)).setText("Dina");
        // typed as a user would: the field groups the digits 3-3-4, as saving needs, and drops other characters
        EditText phone = screen.findViewById(R.id.profile_phone);
        // Characters are appended one by one so the field's formatting sees each keystroke;
        // setText would hand over the whole string in a single change.
        phone.getText().clear();
        for (char c : "(514) 555-0111".toCharArray()) {
            phone.getText().append(c);
        }
        screen.findViewById(R.id.saveButton).performClick();
        assertTrue(AppHarness.idleUntil(screen::isFinishing, 10000));
        assertEquals("Dina", CustomerApp.serverCustomer().getFirst());
        assertEquals("514-555-0111", CustomerApp.serverCustomer().getPhone());
    }

    @Test
    public void dietaryFilterTurnedOnIsSaved() {
        CustomerApp.startSignedIn();
        DietaryFilterActivity screen = Robolectric.buildActivity(DietaryFilterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DietaryFilterActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.dietary_filter_list);
        assertTrue(list.getCount() > 0);
        // performItemClick goes through the list's item-click listener, as a tap would. The test
        // expects this to turn the first preference on, so it must start off.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        screen.findViewById(R.id.dietary_filter_save).performClick();
        assertTrue(AppHarness.idleUntil(screen::isFinishing, 10000));
        List<CustomerFact> saved = CustomerApp.serverCustomer().getDietaryProfile().getPreferences();
        // Assumes the saved preferences keep the list's order, with the clicked entry first.
        assertTrue(saved.get(0).getValue());
    }

    @Test
    public void passwordChangedFromTheProfileSignsInWithTheNewOne() {
        TacitApp app = CustomerApp.startSignedIn();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)).setup().get();
        profile.findViewById(R.id.profile_change_password_text).performClick();
        ChangePasswordActivity screen = (ChangePasswordActivity) AppHarness.followStarted(profile);
        ((EditText) screen.findViewById(R.id.change_password_old)).setText("demo123");
        ((EditText) screen.findViewById(R.id.change_password_new)).setText("fresh456");
        ((EditText) screen.findViewById(R.id.change_password_re_enter)).setText("fresh456");
        screen.findViewById(R.id.change_password_save).performClick();
        assertTrue(AppHarness.idleUntil(screen::isFinishing, 10000));

        Customer again = new Customer();
        again.setEmail("demo@lorlalin.example");
        again.setPassword("fresh456");
        // Signs in afresh through the customer manager with the new password; the test passes only
        // if the answer carries a result.
        assertTrue(AppHarness.<Customer>await(l -> app.getCustomerManager().loginCustomer(again, l)).hasResult());
    }

    @Test
    public void textMessagesSwitchIsSavedOnTheAccount() {
        CustomerApp.startSignedIn();
        // A missing value on the server counts as off, so after one tap the expected value is its
        // opposite.
        boolean before = Boolean.TRUE.equals(CustomerApp.serverCustomer().getReceiveTexts());
        MyPreferencesActivity screen = Robolectric.buildActivity(MyPreferencesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyPreferencesActivity.class)).setup().get();
        screen.findViewById(R.id.checkbox_my_sms).performClick();
        // The wait is not asserted itself; the assertEquals after it reports the value if it never
        // changed.
        AppHarness.idleUntil(() -> Boolean.valueOf(!before).equals(CustomerApp.serverCustomer().getReceiveTexts()), 10000);
        assertEquals(!before, CustomerApp.serverCustomer().getReceiveTexts());
    }

    @Test
    public void deliveryAddressIsAddedFromTheAddressesTab() {
        CustomerApp.startSignedIn();
        ProfileActivity profile = addressesTab();
        ListView list = profile.findViewById(R.id.list);
        int before = list.getAdapter().getCount();
        // The unit "12" is given, so the saved first line is expected as "12 - 100 Main St".
        addAddress(profile, "12");

        assertEquals(before + 1, ((ListView) profile.findViewById(R.id.list)).getAdapter().getCount());
        List<Address> saved = CustomerApp.serverCustomer().getDeliveryAddresses();
        assertEquals(before + 1, saved.size());
        assertEquals("12 - 100 Main St", saved.get(saved.size() - 1).getAddressLine1());
    }

    @Test
    public void addressesTabOpensTheAddressesPage() {
        CustomerApp.startSignedIn();
        // the drawer's profile item puts no extras; delivery orders are enabled, so both tabs show
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)).setup().get();
        ViewPager pager = profile.findViewById(R.id.pager);
        // Without a tab_index extra the pager opens on its first tab.
        assertEquals(0, pager.getCurrentItem());
        profile.findViewById(R.id.right_tab).performClick();
        AppHarness.idleFor(100);
        // Clicking the right tab moves the pager to index 1 once the looper has run.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void addressRemovedAfterAnotherWasMadeDefault() {
        TacitApp app = CustomerApp.startSignedIn();
        ProfileActivity profile = addressesTab();
        addAddress(profile, null);
        ListView list = profile.findViewById(R.id.list);
        // One address the demo customer already has, plus the one just added without a unit.
        assertEquals(2, list.getAdapter().getCount());

        // the user taps the new address to make it the default, then removes the other one
        Customer before = app.getCustomerManager().getCustomer();
        row(list, "100 Main St").performClick();
        // The test relies on the manager holding a new Customer object after each update, so
        // identity, not equality, shows that the answer has arrived.
        assertTrue(AppHarness.idleUntil(() -> app.getCustomerManager().getCustomer() != before, 10000));
        Customer beforeRemove = app.getCustomerManager().getCustomer();
        row(list, "1250 Rue Peel").findViewById(R.id.remove).performClick();
        assertTrue(AppHarness.idleUntil(() -> app.getCustomerManager().getCustomer() != beforeRemove, 10000));
        // Lets the list refresh from the updated customer before its count is read.
        AppHarness.idleFor(100);

        assertEquals(1, ((ListView) profile.findViewById(R.id.list)).getAdapter().getCount());
        List<Address> saved = CustomerApp.serverCustomer().getDeliveryAddresses();
        assertEquals(1, saved.size());
        assertEquals("100 Main St", saved.get(0).getAddressLine1());
    }

    /** The profile on its addresses tab, as ActivityNav.gotoDeliveryAddressesFragment opens it. */
    private static ProfileActivity addressesTab() {
        // CLEAR_TOP with tab_index 1 opens the profile straight on the addresses tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("tab_index", 1);
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    /** 100 Main St, Toronto, M5V 2T6 (in this unit, when one is given) added through the tab's add screen. */
    private static void addAddress(ProfileActivity profile, String unit) {
        profile.findViewById(R.id.add_delivery_address).performClick();
        // Captured before followStarted so the add screen's result can be delivered back below.
        ShadowActivity.IntentForResult request = shadowOf(profile).peekNextStartedActivityForResult();
        DeliveryAddressesActivity add = (DeliveryAddressesActivity) AppHarness.followStarted(profile);
        ((EditText) add.findViewById(R.id.delivery_address_line)).setText("100 Main St");
        if (unit != null) {
            ((EditText) add.findViewById(R.id.delivery_address_unit)).setText(unit);
        }
        ((EditText) add.findViewById(R.id.delivery_address_city)).setText("Toronto");
        ((EditText) add.findViewById(R.id.delivery_address_postal_code)).setText("M5V 2T6");
        add.findViewById(R.id.delivery_address_save).performClick();
        assertTrue(AppHarness.idleUntil(add::isFinishing, 10000));
        // The add screen's own result code is passed on unchanged, so the profile sees whatever
        // the save produced.
        shadowOf(profile).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        AppHarness.idleFor(100);
    }

    /** The list's row that shows this address line. */
    private static View row(ListView list, String addressLine) {
        // Measuring and laying out at 1080x1920 makes the list create its row views; without a
        // layout, getChildCount can be zero. Only rows that fit in that height are searched.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHarness.textView(list.getChildAt(i), addressLine) != null) {
                return list.getChildAt(i);
            }
        }
        // Fails with the missing address line instead of a later null pointer.
        throw new AssertionError("no row shows " + addressLine);
    }
}
