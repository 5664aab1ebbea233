/*
 * Tests sign-in for the demo customer from a guest start: right and wrong passwords, the
 * forgotten-password flow, and Facebook sign-in when Facebook is out of reach. openSignIn follows
 * the chooser's sign-in button to the form and fills the e-mail, and signIn adds a password and
 * sends it. The Facebook test uses FacebookBrand so the chooser offers that button. It hands the
 * SDK screen's result back to the chooser by hand.
 */
package com.lorlalin.core.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.facebook.FacebookActivity;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.ChangePasswordActivity;
import com.lorlalin.core.activities.SignInActivity;
import com.lorlalin.core.activities.SigninActivityFirstScreen;
import com.lorlalin.core.app.FragmentTags;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** The sign-in form as the sign-in chooser opens it, the demo e-mail typed in. */
    private SigninActivityFirstScreen openSignIn() {
        // No intent is given, so Robolectric builds the activity's default one.
        SignInActivity chooser = Robolectric.buildActivity(SignInActivity.class).setup().get();
        chooser.findViewById(R.id.btn_sign_in).performClick();
        SigninActivityFirstScreen screen = (SigninActivityFirstScreen) AppHarness.followStarted(chooser);
        ((EditText) screen.findViewById(R.id.sign_in_email_text)).setText("demo@lorlalin.example");
        return screen;
    }

    /** The demo e-mail and this password sent from the sign-in form. */
    private SigninActivityFirstScreen signIn(String password) {
        SigninActivityFirstScreen screen = openSignIn();
        ((EditText) screen.findViewById(R.id.sign_in_password_text)).setText(password);
        screen.findViewById(R.id.btn_sign_in).performClick();
        return screen;
    }

    @Test
    public void signInWithRightPasswordLogsTheCustomerIn() {
        TacitApp app = CustomerApp.start();
        // CustomerApp.start, unlike startSignedIn, leaves a guest customer, so the switch to a
        // signed-in one can be seen.
        assertTrue(app.getCustomerManager().getCustomer().isGuest());
        SigninActivityFirstScreen screen = signIn("demo123");
        assertTrue(AppHarness.idleUntil(screen::isFinishing, 10000));
        assertFalse(app.getCustomerManager().getCustomer().isGuest());
        assertEquals("demo@lorlalin.example", app.getCustomerManager().getCustomer().getEmail());
    }

    @Test
    public void signInWithWrongPasswordIsRefused() {
        TacitApp app = CustomerApp.start();
        // The guest token is kept to show below that the failed attempt leaves the same guest
        // session.
        String guestToken = app.getCustomerManager().getCustomer().getToken();
        SigninActivityFirstScreen screen = signIn("wrong-pass");
        // alertMessage returns null while no alert with that tag is shown, so this waits for the
        // error alert to appear.
        assertTrue(AppHarness.idleUntil(() -> CustomerApp.alertMessage(screen, FragmentTags.FTAG_ERROR_ALERT) != null, 10000));
        assertFalse(screen.isFinishing());
        assertTrue(app.getCustomerManager().getCustomer().isGuest());
        // the same guest session: a wrong password is no invalid-key error, which would start a new guest
        AppHarness.idleFor(300);
        assertEquals(guestToken, app.getCustomerManager().getCustomer().getToken());
    }

    @Test
    public void forgottenPasswordIsResetAndTheChangeScreenOpens() {
        CustomerApp.start();
        SigninActivityFirstScreen screen = openSignIn();
        screen.findViewById(R.id.forgot_password_text).performClick();
        AppHarness.idleFor(200);
        // The e-mail dialog is found by its tag. Nothing is typed into it, and the expected extra
        // below shows it carries the address already in the form.
        EditTextDialogFragment dialog = (EditTextDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("EMAIL");
        dialog.getDialog().findViewById(R.id.dlg_btn_positive).performClick();
        AtomicReference<Intent> next = new AtomicReference<>();
        // getNextStartedActivity removes each intent it returns, so other started screens are
        // skipped and polling goes on until the password-change screen starts.
        assertTrue(AppHarness.idleUntil(() -> {
            Intent started = shadowOf(screen).getNextStartedActivity();
            if (started != null && ChangePasswordActivity.class.getName().equals(started.getComponent().getClassName())) {
                next.set(started);
            }
            return next.get() != null;
        }, 10000));
        assertEquals("demo@lorlalin.example", next.get().getStringExtra("CUSTOMER_EMAIL"));
        // the old password is gone
        SigninActivityFirstScreen again = signIn("demo123");
        assertTrue(AppHarness.idleUntil(() -> CustomerApp.alertMessage(again, FragmentTags.FTAG_ERROR_ALERT) != null, 10000));
    }

    /** A brand build that offers Facebook sign-in. */
    public static class FacebookBrand extends TacitApp {
        @Override
        protected void applyExtraSettings(Bundle settings) {
            // The Facebook flag is added to the settings before the base class applies them.
            settings.putBoolean("DisplayFacebookEnabled", true);
            super.applyExtraSettings(settings);
        }
    }

    /** Facebook sign-in opens the SDK's login page; Facebook can't be reached from here, and the app shows the error. */
    @Test
    public void facebookSignInOutOfReachShowsTheError() {
        TacitApp app = CustomerApp.start(FacebookBrand.class);
        SignInActivity chooser = Robolectric.buildActivity(SignInActivity.class).setup().get();
        chooser.findViewById(R.id.btn_sign_in_with_fb).performClick();
        // The SDK screen is launched for a result, which Robolectric records instead of starting
        // it.
        ShadowActivity.IntentForResult started = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        // started for a result, as the system does: the SDK reads who called it
        ActivityController<FacebookActivity> controller = Robolectric.buildActivity(FacebookActivity.class, started.intent);
        // Set before setup() creates the activity, since the SDK reads its caller then.
        shadowOf(controller.get()).setCallingActivity(chooser.getComponentName());
        FacebookActivity login = controller.setup().get();
        DialogFragment page = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("FacebookDialogFragment");
        // The login page is in a dialog, so the WebView is searched under the dialog window's
        // decor view.
        WebView web = (WebView) AppHarness.find(page.getDialog().getWindow().getDecorView(), v -> v instanceof WebView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://m.facebook.com/"));
        // Robolectric's WebView loads nothing: the browser's answer here, where Facebook's host can't be found
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        assertTrue(login.isFinishing());
        // The SDK's result code and data go back to the chooser by hand; the chooser must show the
        // same error text in its alert.
        shadowOf(chooser).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertTrue(AppHarness.idleUntil(() -> "net::ERR_NAME_NOT_RESOLVED".equals(CustomerApp.alertMessage(chooser, FragmentTags.FTAG_ALERT)), 5000));
        assertTrue(app.getCustomerManager().getCustomer().isGuest());
    }
}
