/*
 * Parameterised Robolectric test of the SDK's five present calls, one run per row of calls().
 * HostActivity initialises the SDK and makes the call chosen by its intent; the test then builds
 * PrepareSDKActivity and each following screen by hand from the intents they start. Results are
 * passed back with receiveResult, as Robolectric does not route them. A null screen marks the
 * barcode call, which goes through card entry and ends on a dialog over prepare. Each run must end
 * with exactly one cancelled result under CALLBACK at the host.
 */
package com.lorlalin.core.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.OrdersActivity;
import com.lorlalin.core.activities.PaymentActivity;
import com.lorlalin.core.activities.cardio.DataEntryActivity;
import com.lorlalin.core.activities.restaurant_detail.RestaurantDetailNewActivity;
import com.lorlalin.core.api.model.MaskedCard;
import com.lorlalin.core.fragments.dialogs.BarcodeDialog;
import com.lorlalin.core.new_arch.my_cards.MyCardsActivity;
import com.lorlalin.core.sdk.prepare.PrepareSDKActivity;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's present calls 1 to 5: each goes through PrepareSDKActivity's external login to its
 * screen, and what the screen ends with comes back to the host's onActivityResult.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(instrumentedPackages = "io.card.payment") // card.io was built for dex: no stack map frames the JVM verifier needs
public class SdkPresentTest {

    /** A host app's screen, as example/ExampleHostActivity: initialize, then one present call. */
    public static class HostActivity extends Activity {
        /**
         * The request code the host passes on every present call; the test checks it both on
         * prepare's start and on the returned result.
         */
        static final int CALLBACK = 77;
        int presentCall;
        /**
         * Each onActivityResult adds one request code and result code pair.
         */
        final List<int[]> results = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without an email extra the host uses the demo address.
            String email = getIntent().getStringExtra("email");
            MGNCustomerInfo customer = new MGNCustomerInfo(
                    new MGNDataExchangeObject("host-42", true), new MGNDataExchangeObject(email != null ? email : "demo@lorlalin.example", true),
                    new MGNDataExchangeObject("Dana", false), new MGNDataExchangeObject("Host", false),
                    new MGNDataExchangeObject(null, false), new MGNDataExchangeObject(null, false),
                    new MGNDataExchangeObject(null, false), new ArrayList<MGNAddressInfo>(), false);
            // The token comes from the start intent, so each run picks its customer by token.
            MaeganSDK.initialize(new MaeganConfig.Builder(this)
                    .appConfig(new CustomerAppConfig("alpha", getIntent().getStringExtra("token"), "Lorlalin"))
                    .additionalCustomerInfo(customer)
                    .build());
            MaeganSDK sdk = MaeganSDK.getInstance();
            // A call number outside 1 to 5 presents nothing.
            switch (getIntent().getIntExtra("call", 0)) {
                case 1: sdk.presentRestaurant(this, 1, 0, 1, CALLBACK); break;
                case 2: sdk.presentOrderHistory(this, 1, CALLBACK); break;
                case 3: sdk.presentCreditCardSelect(this, 1, CALLBACK); break;
                case 4: sdk.presentBarcode(this, 1, CALLBACK); break;
                case 5: sdk.presentGiftCards(this, 1, CALLBACK); break;
                default: break;
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only the two codes are kept; the result intent is ignored.
            results.add(new int[] {requestCode, resultCode});
        }
    }

    /**
     * Each row is a call number and the screen prepare should start; the barcode call has null
     * because it starts card entry and shows a dialog instead.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "type {0}")
    public static List<Object[]> calls() {
        return Arrays.asList(new Object[][] {
                {1, RestaurantDetailNewActivity.class},
                {2, OrdersActivity.class},
                {3, PaymentActivity.class},
                {4, null},
                {5, MyCardsActivity.class},
        });
    }

    private final int mCall;
    private final Class<? extends Activity> mScreen;

    /**
     * The runner builds one instance per row of calls(), passing that row's two values.
     */
    public SdkPresentTest(int call, Class<? extends Activity> screen) {
        mCall = call;
        mScreen = screen;
    }

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void presentCallReachesItsScreenAndReturnsItsResult() {
        // the barcode's customer is new to the server, with no card on file
        Intent start = mScreen != null ? new Intent().putExtra("token", "host-token-demo")
                : new Intent().putExtra("token", "host-token-new").putExtra("email", "new@host.example");
        // The call number goes in the intent, and the host's onCreate makes the present call
        // during setup.
        HostActivity host = Robolectric.buildActivity(HostActivity.class, start.putExtra("call", mCall)).setup().get();
        // The present call starts prepare for a result, taken here from the host's shadow.
        ShadowActivity.IntentForResult toPrepare = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(HostActivity.CALLBACK, toPrepare.requestCode);
        // Prepare receives the call number under NAVIGATION_TYPE_KEY; -1 is the default if the
        // extra is absent.
        assertEquals(mCall, toPrepare.intent.getIntExtra(PrepareSDKActivity.NAVIGATION_TYPE_KEY, -1));
        // Prepare is built from the host's intent, since Robolectric does not start it by itself.
        PrepareSDKActivity prepare = Robolectric.buildActivity(PrepareSDKActivity.class, toPrepare.intent).setup().get();

        if (mScreen == null) {
            // the card entry opens first; the card typed there is stored
            ShadowActivity.IntentForResult[] toEntry = new ShadowActivity.IntentForResult[1];
            assertTrue("card entry not started", AppHarness.idleUntil(
                    () -> (toEntry[0] = shadowOf(prepare).getNextStartedActivityForResult()) != null, 10000));
            DataEntryActivity entry = Robolectric.buildActivity(DataEntryActivity.class, toEntry[0].intent).setup().get();
            // The card number ends in 4444, which the check on the stored card looks for.
            AppHarness.fillCard(entry, "5555555555554444", "12/30");
            entry.findViewById(R.id.data_entry_done).performClick();
            assertTrue(AppHarness.idleUntil(entry::isFinishing, 10000));
            // The entry screen's result is passed back to prepare by hand.
            shadowOf(prepare).receiveResult(toEntry[0].intent, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
            // The server holds exactly one masked card for the new customer, the one just typed.
            MaskedCard[] cards = AppHarness.result(l -> prepare.getPaymentManager().getMaskedCardByCustomerId(
                    prepare.getCustomerManager().getCustomer().getId(), l));
            assertEquals(1, cards.length);
            assertTrue(cards[0].getMaskedPan().endsWith("4444"));

            // then the barcode of the signed-in customer shows over the prepare screen; Done ends the flow
            BarcodeDialog[] dialog = new BarcodeDialog[1];
            // Waits for a BarcodeDialog on prepare whose barcode text is not empty.
            assertTrue("barcode not shown", AppHarness.idleUntil(() -> (dialog[0] = AppHarness.fragment(prepare, BarcodeDialog.class,
                    f -> f.getDialog() != null)) != null && ((TextView) dialog[0].getDialog().findViewById(R.id.barcode)).length() > 0, 10000));
            // As on the detail screen, the barcode is the customer's id in decimal.
            assertEquals(String.valueOf(prepare.getCustomerManager().getCustomer().getId()),
                    ((TextView) dialog[0].getDialog().findViewById(R.id.barcode)).getText().toString());
            dialog[0].getDialog().findViewById(R.id.btn_done).performClick();
        } else {
            ShadowActivity.IntentForResult[] toScreen = new ShadowActivity.IntentForResult[1];
            assertTrue("screen not started", AppHarness.idleUntil(
                    () -> (toScreen[0] = shadowOf(prepare).getNextStartedActivityForResult()) != null, 10000));
            // The started screen's class must match the row's expected screen.
            assertEquals(mScreen.getName(), toScreen[0].intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(mScreen, toScreen[0].intent).setup().get();
            // Gives the screen 1500 ms to load before it is left.
            AppHarness.idleFor(1500);
            // the user leaves the screen; its result goes to the prepare screen
            screen.onBackPressed();
            ShadowActivity shadowScreen = shadowOf(screen);
            assertTrue(screen.isFinishing());
            // The screen's result code and intent are passed back to prepare as its result.
            shadowOf(prepare).receiveResult(toScreen[0].intent, shadowScreen.getResultCode(), shadowScreen.getResultIntent());
        }
        // In both branches prepare must have finished itself once its screen or dialog ended.
        assertTrue(prepare.isFinishing());
        // Prepare's result goes to the host under the intent it was started with.
        shadowOf(host).receiveResult(toPrepare.intent, shadowOf(prepare).getResultCode(), shadowOf(prepare).getResultIntent());
        assertEquals(1, host.results.size());
        assertEquals(HostActivity.CALLBACK, host.results.get(0)[0]);
        // Every call ends cancelled at the host, the barcode's Done included.
        assertEquals(Activity.RESULT_CANCELED, host.results.get(0)[1]);
    }
}
