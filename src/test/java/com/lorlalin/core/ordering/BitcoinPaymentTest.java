/*
 * Robolectric test of paying a table check in Bitcoin, from the table screen through the payment
 * picker to the order summary. The test drives the UI step by step, following each started
 * activity with AppHarness and finding dialogs by fragment class. Between two confirms it changes
 * the Coinbase order the server holds, so the first confirm sees no payment and the second sees it
 * completed.
 */
package com.lorlalin.core.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.ReceiptActivity;
import com.lorlalin.core.activities.TableOrderActivity;
import com.lorlalin.core.activities.TableOrderSummaryActivity;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.TableOrder;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.BitcoinPaymentFragment;
import com.lorlalin.core.fragments.dialogs.PaymentTypePickerFragmentV2;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BitcoinPaymentTest {
    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /**
     * At the table, Bitcoin chosen in the payment picker and confirmed shows the check's total in BTC and the address
     * to pay; while Coinbase has no payment the app awaits it, once the order is paid the check is closed and the
     * receipt shown.
     */
    @Test
    public void tableCheckIsPaidWithBitcoin() {
        TacitApp app = OrderingApp.start();
        OrderingApp.signIn(app);
        Restaurant pasta = OrderingApp.restaurant(app, 3);
        OrderServiceManager orders = app.getOrderManager();
        // The check is seated at the pasta restaurant with one line, so its total is known before
        // paying.
        TableOrder check = OrderingApp.seatedWithOneLine(app, pasta);

        TableOrderActivity table = OrderingApp.launch(TableOrderActivity.class, "restaurant", pasta, "menuType", 3,
                "TABLE_ORDER", check);
        table.findViewById(R.id.btn_all_items).performClick();
        table.findViewById(R.id.btn_proceed_to_payment).performClick();
        // The picker is a dialog fragment, so the loop is idled before its button is looked up.
        AppHarness.idleFor(100);
        AppHarness.fragment(table, PaymentTypePickerFragmentV2.class, f -> true).getDialog()
                .findViewById(R.id.btn_pay_wth_bitcoin).performClick();
        AppHarness.idleUntil(() -> shadowOf(table).peekNextStartedActivity() != null, 15000);
        TableOrderSummaryActivity summary = (TableOrderSummaryActivity) AppHarness.followStarted(table);

        summary.findViewById(R.id.btn_confirm_order).performClick();
        assertTrue("Bitcoin payment shown", AppHarness.idleUntil(() -> bitcoin(summary) != null, 15000));
        View payment = bitcoin(summary).getDialog().getWindow().getDecorView();
        String sendExactly = ((TextView) payment.findViewById(R.id.txt_msg)).getText().toString();
        // Only digits and dots are kept, so the message must hold no number but the amount. A text
        // reading 0.0005 BTC gives 0.0005, which at 80000 a bitcoin is 40.00.
        String btc = sendExactly.replaceAll("[^0-9.]", "");
        // the check's total at the Coinbase stand-in's rate, 80,000 CAD to the bitcoin
        assertEquals(check.getTableCheck().getOutAmount(), Double.parseDouble(btc) * 80000, 0.01);
        // This takes the first order the server recorded, so it relies on the confirm having
        // created only one.
        JsonObject coinbaseOrder = AppHarness.server().coinbaseOrders().values().iterator().next();
        String address = ((TextView) payment.findViewById(R.id.txt_bitcoin_address)).getText().toString();
        assertEquals(coinbaseOrder.get("receive_address").getAsString(), address);

        payment.findViewById(R.id.btn_confirm_payment).performClick();
        assertTrue("awaiting receipt", AppHarness.idleUntil(() -> AppHarness.fragment(summary, AlertFragment.class, f -> true) != null, 15000));
        View alert = AppHarness.fragment(summary, AlertFragment.class, f -> true).getDialog().getWindow().getDecorView();
        // The awaiting message is formatted from the same amount and address the payment dialog
        // showed.
        assertNotNull(AppHarness.textView(alert, summary.getString(R.string.msg_we_are_awaiting_receipt, btc, address)));
        alert.findViewById(R.id.dlg_btn_positive).performClick();
        // Dismissing the alert leaves the payment dialog up for the second confirm.
        AppHarness.idleFor(100);

        // The status is changed on the object held in the server's map, before the second confirm
        // asks about the order again.
        coinbaseOrder.addProperty("status", "completed"); // the customer's bitcoins have reached Coinbase
        payment.findViewById(R.id.btn_confirm_payment).performClick();
        AppHarness.idleUntil(() -> shadowOf(summary).peekNextStartedActivity() != null, 15000);
        Activity receipt = AppHarness.followStarted(summary);
        assertTrue("receipt: " + receipt, receipt instanceof ReceiptActivity);
        // The check is read back through the order manager to prove it was closed, not just that
        // the receipt opened.
        assertTrue(OrderingApp.<TableOrder>await(l -> orders.getOrderInfo(pasta.getId(), check.getId(), l)).isClosed());
    }

    /**
     * Looks up the Bitcoin payment dialog fragment on the summary by class alone; the test waits
     * for it to be non-null before using it.
     */
    private static BitcoinPaymentFragment bitcoin(TableOrderSummaryActivity summary) {
        return AppHarness.fragment(summary, BitcoinPaymentFragment.class, f -> true);
    }
}
