package com.lorlalin.core.ui;

import static org.junit.Assert.assertEquals;

import android.text.Editable;
import android.widget.EditText;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.ProfileActivity;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberFieldTest {

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** The profile's phone field groups digits 3-3-4 as typed, drops other characters and stops at ten digits. */
    @Test
    public void profilePhoneIsFormattedAsTyped() {
        TacitApp app = AppHarness.startApp(TacitApp.class);
        AppHarness.signInDemo();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        AppHarness.idleFor(200);
        EditText phone = profile.findViewById(R.id.profile_phone);
        phone.requestFocus();
        Editable text = phone.getText();
        text.clear();

        for (char c : "(416) 555-0199 77".toCharArray()) {
            text.append(c);
        }
        assertEquals("416-555-0199", text.toString());

        // deleting the last group also removes the separator before it; it comes back with a digit
        text.delete(8, text.length());
        assertEquals("416-555", text.toString());
        text.append('0');
        assertEquals("416-555-0", text.toString());
    }
}
