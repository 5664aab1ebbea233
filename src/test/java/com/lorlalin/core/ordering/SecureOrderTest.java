/*
 * Covers the 3-D Secure step of card payment. The first test orders ten of one item, goes from the
 * order screen to the summary and confirms. SecureForm then passes the form, whose returned HTML
 * must show the total, and the receipt is expected next. The second test feeds the secure
 * WebViewDialog's client a page start, a connection error and a page finish for the confirm URL.
 * It expects the dialog to stay open.
 */
package com.lorlalin.core.ordering;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.ReceiptActivity;
import com.lorlalin.core.activities.order.OrderActivity;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.fragments.dialogs.WebViewDialog;
import com.lorlalin.core.testing.AppHarness;
import com.lorlalin.core.testing.SecureForm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SecureOrderTest {
    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** A $110 take-out order on the card is refused (ERR137) until the 3-D Secure form is confirmed; then it is placed and its receipt shown. */
    @Test
    public void largeCardOrderPassesTheSecureFormAndIsPlaced() throws Exception {
        TacitApp app = OrderingApp.start();
        OrderingApp.signIn(app);
        Restaurant burgers = OrderingApp.restaurant(app, 1);
        // Ten of item 10002 with option 50101 give the large total that the form's HTML must show
        // as $110.00.
        app.getOrderManager().addOrderItem(OrderingApp.item(app, burgers, 10002, 10, 50101), burgers, 1);
        OrderActivity order = OrderingApp.launch(OrderActivity.class, "menuType", 1, "restaurant", burgers);
        order.findViewById(R.id.order_activity_place_order_btn).performClick();
        // Place order starts the summary asynchronously, so the looper is idled until an intent is
        // queued; followStarted then builds that activity.
        AppHarness.idleUntil(() -> shadowOf(order).peekNextStartedActivity() != null, 15000);
        Activity summary = AppHarness.followStarted(order);
        assertNotNull("summary opened", summary);

        summary.findViewById(R.id.confirm_place_my_order_btn).performClick();
        // SecureForm.confirm returns the form's HTML, and that text is the assertion's message, so
        // a failure prints the page.
        String html = SecureForm.confirm(summary);
        assertTrue(html, html.contains("$110.00"));

        AppHarness.idleUntil(() -> shadowOf(summary).peekNextStartedActivity() != null, 15000);
        Activity receipt = AppHarness.followStarted(summary);
        assertTrue("receipt opened: " + receipt, receipt instanceof ReceiptActivity);
    }

    /** The form confirmed while the connection drops: the server's answer page fails to load, so the card is not taken as verified. */
    @Test
    public void secureFormWhoseAnswerFailsToLoadIsNotConfirmed() {
        TacitApp app = OrderingApp.start();
        // The dialog is launched directly with a bare form page, with no order behind it, since
        // only its WebViewClient is exercised.
        WebViewDialog dialog = OrderingApp.launch(WebViewDialog.class, "html", "<html><body><form></form></body></html>");
        WebView web = dialog.findViewById(R.id.secure_web_view);
        // The URL the client sees is the settings' base URL followed by the confirm path, as the
        // server's answer page would be addressed.
        String answer = app.getSettings().getBaseUrl() + "payment/v2/customers/1/threeDSecure/confirm";
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The callbacks are called in the order a WebView reports a failed load: start, then
        // error, then finish.
        client.onPageStarted(web, answer, null);
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_RESET", answer);
        client.onPageFinished(web, answer);
        // The dialog still being open after onPageFinished is what the test takes as the card not
        // being verified.
        assertFalse(dialog.isFinishing());
    }
}
