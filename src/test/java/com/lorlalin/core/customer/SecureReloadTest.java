package com.lorlalin.core.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.ellaza.asyncrequest.Response;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.ReloadCardActivity;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.fragments.dialogs.WebViewDialog;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A reload the server refuses until the card is verified goes through the 3-D Secure form and is then taken. */
@RunWith(RobolectricTestRunner.class)
public class SecureReloadTest {

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** What the browser does with the form: posts it to its action, answering the HTTP status. */
    private static int submit(String html) throws Exception {
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
        Matcher token = Pattern.compile("name=\"token\" value=\"([^\"]*)\"").matcher(html);
        assertTrue(action.find() && token.find());
        HttpURLConnection http = (HttpURLConnection) new URL(action.group(1)).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(("token=" + token.group(1)).getBytes(StandardCharsets.UTF_8));
        }
        int status = http.getResponseCode();
        http.disconnect();
        return status;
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

        // the server refuses with ERR137; the screen asks for the form and shows it
        ShadowActivity shadow = shadowOf(screen);
        assertTrue(AppHarness.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null, 10000));
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(WebViewDialog.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2300, started.requestCode);
        WebViewDialog dialog = Robolectric.buildActivity(WebViewDialog.class, started.intent).setup().get();
        WebView web = dialog.findViewById(R.id.secure_web_view);
        ShadowWebView shadowWeb = shadowOf(web);
        String html = shadowWeb.getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("$120.00"));

        // the customer confirms: the form is posted and the server's confirm page loads
        assertEquals(200, submit(html));
        String confirmUrl = html.replaceFirst("(?s).*action=\"([^\"]+)\".*", "$1");
        shadowWeb.getWebViewClient().onPageStarted(web, confirmUrl, null);
        shadowWeb.getWebViewClient().onPageFinished(web, confirmUrl);
        assertTrue(dialog.isFinishing());
        assertEquals(WebViewDialog.RESULT_SECURE_CONFIRMED, shadowOf(dialog).getResultCode());

        // 1244 back: the screen pays again and the reload is taken once
        shadow.receiveResult(started.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertTrue(AppHarness.idleUntil(screen::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        PaymentCardBalance shown = shadow.getResultIntent().getParcelableExtra("transfered_balance");
        assertEquals(before + 120, shown.getTotalAmount(), 0.001);
    }
}
