/*
 * Checks the share-with-friends screen for a signed-in customer opened without a restaurant. A
 * promo code must appear, start with SHARE, and be part of the message offered when sharing by
 * text.
 */
package com.lorlalin.core.customer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.ShareWithFriendsActivity;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareWithFriendsTest {
    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void promoCodeIsShownAndSharedByText() {
        CustomerApp.startSignedIn();
        // ShareWithFriendsController from a screen without a restaurant (ActivityNav.gotoShareWithFriends)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareWithFriendsActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ShareWithFriendsActivity screen = Robolectric.buildActivity(ShareWithFriendsActivity.class, intent).setup().get();
        // The code is filled in after setup, so the view is polled until it holds text.
        assertTrue(AppHarness.idleUntil(() -> screen.findViewById(R.id.promo_code) != null
                && ((TextView) screen.findViewById(R.id.promo_code)).getText().length() > 0, 10000));
        String code = ((TextView) screen.findViewById(R.id.promo_code)).getText().toString();
        assertTrue(code, code.startsWith("SHARE"));

        screen.findViewById(R.id.btn_text).performClick();
        // The text button starts a chooser; the share intent itself is its EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertNotNull(chooser);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The message is read from sms_body when present, otherwise from EXTRA_TEXT, so either way
        // of building the text share passes.
        String body = share.hasExtra("sms_body") ? share.getStringExtra("sms_body") : share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains(code));
    }
}
