/*
 * Exercises the offers screens against the seeded server. offersForFries builds a one-fries order
 * and fetches its CardOffers the way the order screen does. The tests then feed those offers to
 * ChooseOffersActivity, OffersDeatilActivity or, through the brand list, BrandOffersActivity.
 * Choices are read back through Utils.getSelectedOfferID and the activity's result code, and
 * dialogs are found by their fragment tags. The last test writes unreadable bytes into the first
 * brand's offers cache file before the screen opens, then expects the offers dialog to appear
 * anyway.
 */
package com.lorlalin.core.restaurants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BrandOffersActivity;
import com.lorlalin.core.activities.ChooseOffersActivity;
import com.lorlalin.core.activities.OffersDeatilActivity;
import com.lorlalin.core.activities.restaurant_detail.RestaurantDetailNewActivity;
import com.lorlalin.core.api.model.CardOffers;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Promotions;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.requests.OrderItemsRequest;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.fragments.dialogs.ChooseOffersDialog;
import com.lorlalin.core.fragments.dialogs.OffersDialog;
import com.lorlalin.core.testing.AppHarness;
import com.lorlalin.core.utils.Utils;
import com.ellaza.asyncrequest.ExecutionStateListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    @Before
    public void setUp() {
        Stand.start();
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** The offers the server has for an order of fries, fetched as the order screen does. */
    private static CardOffers offersForFries(RestaurantDetailNewActivity detail) {
        // Item 10003 is loaded through the listener l that AppHarness.result supplies; what
        // arrives there becomes the return value.
        MenuItemDetails fries = AppHarness.result(l -> detail.getRestaurantManager().loadMenuItemDetails(detail.getRestaurant(), 10003, l));
        ArrayList<OrderMenuItem> items = new ArrayList<>();
        items.add(new OrderMenuItem(fries, 1));
        // The pickup time from the order manager is formatted in the restaurant's own time zone
        // before it goes into the request.
        OrderItemsRequest request = new OrderItemsRequest(items, Utils.formatTargetTime(detail.getRestaurant().getTimeZone(),
                detail.getOrderManager().getPickUpTime(detail.getRestaurant(), 1)));
        // The offers call takes an ExecutionStateListener, so the harness listener is wrapped in
        // one. The customer id comes from the signed-in customer, so a customer must be signed in
        // by the time the detail is open.
        return AppHarness.result(l -> detail.getOrderManager().getOffers(request, detail.getRestaurant().getId(),
                detail.getCustomerManager().getCustomer().getId(), new ExecutionStateListener<>(l)));
    }

    /** The offers the server has for an order are listed to choose from; the one tapped is kept for the order. */
    @Test
    public void offerChosenForOrder() {
        RestaurantDetailNewActivity detail = Stand.openDetail("Downtown");
        CardOffers cardOffers = offersForFries(detail);

        ActivityNav.gotoOffersScreen(detail, 7, detail.getRestaurant(), cardOffers);
        ChooseOffersActivity choose = (ChooseOffersActivity) AppHarness.followStarted(detail);
        ChooseOffersDialog dialog = (ChooseOffersDialog) choose.getSupportFragmentManager().findFragmentByTag("CHOOSE_OFFERS");
        ListView list = dialog.getView().findViewById(R.id.offers_list);
        ListAdapter adapter = list.getAdapter();

        // the card program's promotion, the customer's promo, the restaurant's own discount
        assertEquals(3, adapter.getCount());
        // Position 2 is the restaurant's own discount, so the selected id below is that
        // discount's.
        adapter.getView(2, null, list).performClick();
        assertTrue(choose.isFinishing());
        // 9890 is the result code the choose screen finishes with after a tap.
        assertEquals(9890, shadowOf(choose).getResultCode());
        assertEquals("DISC-11", Utils.getSelectedOfferID(choose));
    }

    /** A discount promotion that has no trigger can still be chosen for the order. */
    @Test
    public void promotionWithoutTriggerChosenForOrder() {
        RestaurantDetailNewActivity detail = Stand.openDetail("Downtown");
        CardOffers cardOffers = offersForFries(detail);
        // The trigger arguments are null and the list is empty. Inserted at index 0, this
        // promotion is the row tapped below.
        cardOffers.getPromotionsArrayList().add(0, new Promotions(77, "Happy hour", null, null, new ArrayList<>(), "Discount", null, null));

        ActivityNav.gotoOffersScreen(detail, 7, detail.getRestaurant(), cardOffers);
        ChooseOffersActivity choose = (ChooseOffersActivity) AppHarness.followStarted(detail);
        ChooseOffersDialog dialog = (ChooseOffersDialog) choose.getSupportFragmentManager().findFragmentByTag("CHOOSE_OFFERS");
        ListView list = dialog.getView().findViewById(R.id.offers_list);
        list.getAdapter().getView(0, null, list).performClick();
        assertTrue(choose.isFinishing());
        // The numeric id 77 comes back as the string "77", so the selected offer id is kept as
        // text.
        assertEquals("77", Utils.getSelectedOfferID(choose));
    }

    /** A brand picked on the brand offers screen shows that brand's promotions in the offers dialog. */
    @Test
    public void brandOffersShown() {
        List<CompanyBrand> brands = Stand.brands();
        // as the cards screen starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandOffersActivity.class)
                .putParcelableArrayListExtra(BrandOffersActivity.EXTRA_BRANDS_LIST, new ArrayList<>(brands));
        // Built directly with the brand list extra, without going through the cards screen that
        // would normally start it.
        BrandOffersActivity screen = Robolectric.buildActivity(BrandOffersActivity.class, intent).setup().get();
        GridView grid = screen.findViewById(R.id.campuses_grid);
        assertEquals(3, grid.getAdapter().getCount());
        // getView builds a fresh row for position 0 and clicks it, which is enough to run the
        // row's click handling without laying out the grid.
        grid.getAdapter().getView(0, null, grid).performClick();

        assertTrue(AppHarness.idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("Offers dialog") != null, 10000));
        OffersDialog dialog = (OffersDialog) screen.getSupportFragmentManager().findFragmentByTag("Offers dialog");
        // The fragment can exist before its dialog is shown, so a short idle comes before
        // isShowing is checked.
        AppHarness.idleFor(200);
        assertTrue(dialog.getDialog().isShowing());
    }

    /** A card program's promotion opens on the offer detail screen with its name and description. */
    @Test
    public void offerDetailShown() {
        RestaurantDetailNewActivity detail = Stand.openDetail("Downtown");
        Promotions promotion = offersForFries(detail).getPromotionsArrayList().get(0);
        // as the offers grid starts it
        Intent intent = new Intent(detail, OffersDeatilActivity.class)
                .putExtra("isPromotion", true).putExtra("CardOffer", (Parcelable) promotion).putExtra("menuType", 0);
        OffersDeatilActivity screen = Robolectric.buildActivity(OffersDeatilActivity.class, intent).setup().get();
        // The expected name and description are the seeded text of the first promotion in the
        // server's answer.
        assertEquals("Free fries", ((TextView) screen.findViewById(R.id.activity_offers_deatil_name)).getText().toString());
        assertEquals("Collect 500 points and get a free large fries.",
                ((TextView) screen.findViewById(R.id.activity_offers_deatil_desc)).getText().toString());
    }

    /** A brand's offers cache file that can't be read (written by an older build) gives way to the server's offers. */
    @Test
    public void brandOffersShownOverAnUnreadableCache() throws Exception {
        List<CompanyBrand> brands = Stand.brands();
        // Writes plain text over the first brand's offers cache file, so the load below meets a
        // file it can't parse.
        Files.write(TacitApp.getInstance(RuntimeEnvironment.getApplication()).getCacheManager()
                .getCacheFile(CardOffers.class, brands.get(0).getId()).toPath(), "older build".getBytes());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandOffersActivity.class)
                .putParcelableArrayListExtra(BrandOffersActivity.EXTRA_BRANDS_LIST, new ArrayList<>(brands));
        BrandOffersActivity screen = Robolectric.buildActivity(BrandOffersActivity.class, intent).setup().get();
        GridView grid = screen.findViewById(R.id.campuses_grid);
        grid.getAdapter().getView(0, null, grid).performClick();
        // Passing needs only the dialog to appear, which shows the unreadable cache was passed
        // over rather than stopping the screen.
        assertTrue(AppHarness.idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("Offers dialog") != null, 10000));
    }
}
