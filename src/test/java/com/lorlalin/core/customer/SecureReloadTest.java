package com.lorlalin.core.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ellaza.asyncrequest.Response;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.ReloadCardActivity;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.testing.AppHarness;
import com.lorlalin.core.testing.SecureForm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

/** A reload the server refuses until the card is verified goes through the 3-D Secure form and is then taken. */
@RunWith(RobolectricTestRunner.class)
public class SecureReloadTest {

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void largeReloadPassesTheSecureFormAndIsTaken() throws Exception {
        TacitApp app = CustomerApp.startSignedIn();
        AtomicReference<Response<CustomerCard[]>> cards = new AtomicReference<>();
        app.getCustomerManager().getCustomerCardsWithBalance(app.getCustomerManager().getCustomer(),
                (rCtx, response) -> cards.set(response));
        assertTrue(AppHarness.idleUntil(() -> cards.get() != null, 10000));
        CustomerCard gift = null;
        for (CustomerCard card : cards.get().getResult()) {
            if (card.getPaymentCardProgram().getProgramId() == 2) {
                gift = card;
            }
        }
        assertNotNull(gift);
        double before = gift.getPaymentCardBalance().getTotalAmount();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReloadCardActivity.class)
                .putExtra("customer", app.getCustomerManager().getCustomer())
                .putExtra("isAutoReload", false)
                .putExtra("customerCard", (Parcelable) gift);
        ReloadCardActivity screen = Robolectric.buildActivity(ReloadCardActivity.class, intent).setup().get();
        // "Other", then $120 typed in
        screen.findViewById(R.id.other_balance_text).performClick();
        EditText amount = screen.findViewById(R.id.enter_amount);
        amount.setText("120");
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        screen.findViewById(R.id.reload_card_btn).performClick();

        // the server refuses with ERR137; the screen shows the form, the customer confirms it, 1244 goes back
        String html = SecureForm.confirm(screen);
        assertTrue(html, html.contains("$120.00"));

        // the screen pays again and the reload is taken once
        ShadowActivity shadow = shadowOf(screen);
        assertTrue(AppHarness.idleUntil(screen::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        PaymentCardBalance shown = shadow.getResultIntent().getParcelableExtra("transfered_balance");
        assertEquals(before + 120, shown.getTotalAmount(), 0.001);
    }
}
