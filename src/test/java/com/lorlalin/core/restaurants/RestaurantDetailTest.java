/*
 * Robolectric tests that drive the restaurant detail screen against the harness's server. Each
 * test starts the app through Stand in setUp. It then reaches a detail screen by searching and
 * tapping the first row (openPastaVia, Stand.openDetail), or builds the activity from an intent.
 * It clicks views and waits with AppHarness.idleUntil until the screen or the server shows the
 * result. Server state is read back through the app's own managers wrapped in AppHarness.result,
 * as favouriteOnServer does. tearDown stops the harness after every test, including the one that
 * stops it early to bind its port.
 */
package com.lorlalin.core.restaurants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaza.asyncrequest.util.DiskCacheUtils;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.EventDetailActivity;
import com.lorlalin.core.activities.MenuItemDetailActivity;
import com.lorlalin.core.activities.SinglePageRestaurantDetailActivity;
import com.lorlalin.core.activities.SearchRestaurantsActivity;
import com.lorlalin.core.activities.restaurant_detail.RestaurantDetailNewActivity;
import com.lorlalin.core.adapters.PagerStateAdapter;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.fragments.CardFragment;
import com.lorlalin.core.fragments.DiscountFragment;
import com.lorlalin.core.fragments.EventFragment;
import com.lorlalin.core.fragments.dialogs.BarcodeDialog;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.managers.RestaurantServiceManager;
import com.lorlalin.core.testing.AppHarness;
import com.lorlalin.core.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RestaurantDetailTest {
    /**
     * The app whose managers the tests query; setUp sets it, and the Tap2eat test replaces it with
     * its own build.
     */
    private TacitApp mTacitApp;

    @Before
    public void setUp() {
        // Stand.start hands TacitApp.class to AppHarness.startApp, the same call the Tap2eat test
        // makes with its subclass.
        mTacitApp = Stand.start();
    }

    @After
    public void tearDown() {
        // Runs after every test, so each test's server and app come from its own setUp.
        AppHarness.stop();
    }

    /** A restaurant picked from the list opens on its detail screen with the server's full detail. */
    private RestaurantDetailNewActivity openPastaVia() {
        // The older search screen, with the name typed and the search action fired; Stand.search
        // fails the test if no list adapter appears within 10000 ms.
        SearchRestaurantsActivity search = Stand.search(SearchRestaurantsActivity.class, "Pasta");
        Stand.tapFirst(search);
        // The activity the tap started, which the next line checks is the new detail screen.
        Activity next = AppHarness.followStarted(search);
        assertTrue(next instanceof RestaurantDetailNewActivity);
        TextView about = next.findViewById(R.id.marketing_main);
        // The about text is waited on, up to 10000 ms, before the name is read, so both checks see
        // the screen after the server's detail has been applied.
        assertTrue(AppHarness.idleUntil(() -> "A family trattoria by the river.".contentEquals(about.getText()), 10000));
        assertEquals("Pasta Via Old Port", ((TextView) next.findViewById(R.id.restaurant_name)).getText().toString());
        return (RestaurantDetailNewActivity) next;
    }

    /**
     * Fetches the restaurant's detail again through the restaurant manager and returns its
     * favourite flag, so callers test what the server reports and not the on-screen label.
     */
    private boolean favouriteOnServer(int restaurantId) {
        return AppHarness.<Restaurant>result(l -> mTacitApp.getRestaurantManager().loadRestaurantDetail(restaurantId, l)).isFavoriteFlag();
    }

    /** Backing out of the loading dialog of a restaurant's detail, while the server has not answered, closes the detail screen. */
    @Test
    public void cancellingTheDetailLoadingDialogClosesTheDetailScreen() throws Exception {
        // The search runs while the harness is still up, so the result list is already filled
        // before the server goes away.
        SearchRestaurantsActivity search = Stand.search(SearchRestaurantsActivity.class, "Pasta");
        // Frees the server's port so the silent socket below can bind it.
        AppHarness.stop();
        // the server's port now takes connections and never answers
        try (ServerSocket silent = new ServerSocket(AppHarness.PORT, 50, InetAddress.getByName("127.0.0.1"))) {
            Stand.tapFirst(search);
            Activity detail = AppHarness.followStarted(search);
            // The progress dialog is found by Utils.FTAG_PROGRESS; it is still up because the
            // detail request gets no answer.
            DialogFragment progress = (DialogFragment) ((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag(Utils.FTAG_PROGRESS);
            // Back is sent to the dialog itself, not to the activity, so this exercises the
            // dialog's cancel path.
            progress.getDialog().onBackPressed();
            // Runs the main looper's pending work so anything the cancel posted has happened
            // before isFinishing is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(detail.isFinishing());
        }
    }

    /** A signed-in customer adds the restaurant to favourites from its detail screen, then removes it. */
    @Test
    public void favouriteAddedAndRemoved() {
        Stand.signInDemo(mTacitApp);
        RestaurantDetailNewActivity detail = openPastaVia();
        TextView label = detail.findViewById(R.id.favorite_txt);

        // The label is checked at once, before any wait, so it must change on the click itself and
        // not on the server's reply.
        detail.findViewById(R.id.favorite_lay).performClick();
        assertEquals(detail.getString(R.string.remove_from_favorites), label.getText().toString());
        // The server may lag behind the label, so its flag is polled for up to 10000 ms.
        assertTrue(AppHarness.idleUntil(() -> favouriteOnServer(3), 10000));

        // The same view clicked again reverses the first click, both on the label and on the
        // server.
        detail.findViewById(R.id.favorite_lay).performClick();
        assertEquals(detail.getString(R.string.tag_favorite), label.getText().toString());
        assertTrue(AppHarness.idleUntil(() -> !favouriteOnServer(3), 10000));
    }

    /** The shown page of the events and specials pager that has this name. */
    private static EventFragment event(FragmentActivity detail, String name) {
        // Pages whose view is not yet created are skipped by the getView check, and contentEquals
        // compares the shown CharSequence without converting it to a String.
        return AppHarness.fragment(detail, EventFragment.class,
                f -> f.getView() != null && name.contentEquals(((TextView) f.getView().findViewById(R.id.event_name)).getText()));
    }

    /** The restaurant's current event and its special show on its detail screen and open on their own screens. */
    @Test
    public void eventAndSpecialOpenFromDetail() {
        RestaurantDetailNewActivity detail = openPastaVia();
        // The event's page, found by its name, starts the event's own screen when clicked.
        event(detail, "Jazz nights").getView().performClick();
        Activity shown = AppHarness.followStarted(detail);
        assertTrue(shown instanceof EventDetailActivity);
        assertEquals("Jazz nights", ((TextView) shown.findViewById(R.id.event_name)).getText().toString());
        // The event screen's fields are read without waiting, so they must be filled when the
        // screen is created.
        assertEquals("Jazz trio every Thursday at 8.", ((TextView) shown.findViewById(R.id.event_description)).getText().toString());

        // The special sits in the same pager as the event; its page starts the menu item screen
        // instead.
        event(detail, "Lasagna della Nonna").getView().performClick();
        Activity special = AppHarness.followStarted(detail);
        assertTrue(special instanceof MenuItemDetailActivity);
        TextView name = special.findViewById(R.id.menu_item_name);
        // The item's name is polled for up to 10000 ms, unlike the event screen's fields.
        assertTrue(AppHarness.idleUntil(() -> "Lasagna della Nonna".contentEquals(name.getText()), 10000));
        // trim() makes the check ignore whitespace around the price text.
        assertEquals("$16", ((TextView) special.findViewById(R.id.menu_item_price)).getText().toString().trim());
    }

    /** A brand build named Tap2eat, whose detail screen has the gift-card block. */
    public static class Tap2eatBrand extends TacitApp {
        /**
         * getName is the only override, so this build differs from the standalone app only in the
         * name it reports.
         */
        @Override
        public String getName() {
            return "Tap2eat";
        }
    }

    /** In the Tap2eat build, a signed-in customer adds a gift card from the detail's Add gift card prompt. */
    @Test
    public void giftCardAddedFromTheDetailPrompt() {
        // Replaces the app started in setUp, through the same AppHarness.startApp call Stand.start
        // makes for the plain build.
        mTacitApp = AppHarness.startApp(Tap2eatBrand.class);
        Stand.signInDemo(mTacitApp);
        RestaurantDetailNewActivity detail = Stand.openDetail("Plateau");
        detail.findViewById(R.id.add_starbuck_card_lay).performClick();
        // The card block's click opens an EditTextDialogFragment tagged ALERT; it is polled for up
        // to 5000 ms.
        assertTrue(AppHarness.idleUntil(() -> detail.getSupportFragmentManager().findFragmentByTag("ALERT") instanceof EditTextDialogFragment, 5000));
        EditTextDialogFragment entry = (EditTextDialogFragment) detail.getSupportFragmentManager().findFragmentByTag("ALERT");
        entry.getEditText().setText("7002 0000 1111 2222");
        // The positive button is simulated by calling the fragment's own click handler with the
        // dialog and BUTTON_POSITIVE.
        entry.onClick(entry.getDialog(), DialogInterface.BUTTON_POSITIVE);
        // The number is typed with spaces but looked for as 16 digits, so this passes only once
        // the card is stored as "7002000011112222" and typed Gift.
        assertTrue(AppHarness.idleUntil(() -> giftCard(mTacitApp.getCustomerManager().getCustomer().getCustomerCards(), "7002000011112222"), 10000));
        // A second check against the cards with balance fetched from the server, so the card is
        // not only in the local customer.
        assertTrue(giftCard(Arrays.asList(AppHarness.<CustomerCard[]>result(l -> mTacitApp.getCustomerManager()
                .getCustomerCardsWithBalance(mTacitApp.getCustomerManager().getCustomer(), l))), "7002000011112222"));
    }

    /**
     * Returns the type check of the first card whose number matches: false when no card matches or
     * that card's type is not "Gift". The literal is the receiver of equals, so a null type gives
     * false.
     */
    private static boolean giftCard(List<CustomerCard> cards, String number) {
        for (CustomerCard card : cards) {
            if (number.equals(card.getNumber())) {
                return "Gift".equals(card.getCardType());
            }
        }
        return false;
    }

    /** The shown card page, or null. */
    private static CardFragment cardPage(FragmentActivity detail) {
        // Any CardFragment whose view exists; the test only needs one card page on screen.
        return AppHarness.fragment(detail, CardFragment.class, f -> f.getView() != null);
    }

    /** After a rotation of the detail screen, the signed-in customer's card pages still take taps. */
    @Test
    public void cardPagesWorkAfterRotation() {
        Stand.signInDemo(mTacitApp);
        SearchRestaurantsActivity search = Stand.search(SearchRestaurantsActivity.class, "Plateau");
        Stand.tapFirst(search);
        // The detail is built through an ActivityController from the intent the tap started, in
        // place of followStarted, because recreate needs the controller.
        ActivityController<RestaurantDetailNewActivity> controller = Robolectric.buildActivity(RestaurantDetailNewActivity.class,
                shadowOf(search).getNextStartedActivity()).setup();
        // Both the full detail and a card page must be present before the rotation, so the
        // recreate acts on a loaded screen.
        assertTrue(AppHarness.idleUntil(() -> controller.get().getRestaurant().isAllInfoLoaded()
                && cardPage(controller.get()) != null, 10000));
        // recreate destroys the activity and builds a new one, as on a configuration change;
        // controller.get() afterwards returns the new instance.
        controller.recreate();
        // The reference is taken after recreate, so the checks below look at the rebuilt screen
        // and not the destroyed one.
        RestaurantDetailNewActivity detail = controller.get();
        assertTrue(AppHarness.idleUntil(() -> cardPage(detail) != null, 10000));
        cardPage(detail).getView().findViewById(R.id.edit_card).performClick();
        // Gives the tap 200 ms of work; the test passes if the screen is not finishing by then.
        AppHarness.idleFor(200);
        assertFalse(detail.isFinishing());
    }

    /** The shown barcode dialog, or null. */
    private static BarcodeDialog barcode(FragmentActivity screen) {
        // Only a BarcodeDialog that has a live Dialog counts, so a dismissed fragment reads as
        // null.
        return AppHarness.fragment(screen, BarcodeDialog.class, f -> f.getDialog() != null);
    }

    /**
     * At a restaurant that takes payment at the counter, opened from a landing that lists several
     * restaurants (which turns the pay button on), the order button's Pay shows the signed-in
     * customer's barcode; Done closes it over the detail screen.
     */
    @Test
    public void payShowsTheBarcodeFromDetail() {
        Stand.signInDemo(mTacitApp);
        // The pay flag is set on the application before the detail screen is opened.
        Utils.setShowPayFlag(RuntimeEnvironment.getApplication(), true);
        RestaurantDetailNewActivity detail = Stand.openDetail("Plateau");
        // The order button's click must reveal the pay button, checked by isShown on the next
        // lines.
        detail.findViewById(R.id.floating_layout).performClick();
        View pay = detail.findViewById(R.id.layout_pay_button);
        assertTrue(pay.isShown());
        pay.performClick();
        // One-element array so the lambda below can keep the dialog it found; locals a lambda
        // reads must be effectively final.
        BarcodeDialog[] dialog = new BarcodeDialog[1];
        // Waits for the dialog and for non-empty barcode text, since the dialog can exist before
        // its text is set.
        assertTrue(AppHarness.idleUntil(() -> (dialog[0] = barcode(detail)) != null
                && ((TextView) dialog[0].getDialog().findViewById(R.id.barcode)).getText().length() > 0, 10000));
        // The barcode text is the customer's id in decimal, for example id 57 shows as "57".
        assertEquals(String.valueOf(mTacitApp.getCustomerManager().getCustomer().getId()),
                ((TextView) dialog[0].getDialog().findViewById(R.id.barcode)).getText().toString());
        dialog[0].getDialog().findViewById(R.id.btn_done).performClick();
        AppHarness.idleFor(200);
        // After Done the dialog is gone but the detail screen underneath is still open.
        assertTrue(barcode(detail) == null);
        assertFalse(detail.isFinishing());
    }

    /** The AFV landing's single-page detail (LandingActivityAFV.startSinglePageActivity) shows the restaurant it is given. */
    @Test
    public void singlePageDetailShowsTheRestaurant() {
        // The restaurant comes straight from the manager's name search, so no search screen is
        // involved; the first match is used.
        Restaurant restaurant = AppHarness.<Restaurant[]>result(l -> mTacitApp.getRestaurantManager().searchRestaurantsByName("Pasta", null, l))[0];
        // The intent carries menuType 0, the restaurant as a Parcelable, and a landing_detail
        // extra whose value is its own key.
        Intent afv = new Intent(RuntimeEnvironment.getApplication(), SinglePageRestaurantDetailActivity.class)
                .putExtra("menuType", 0).putExtra("restaurant", (Parcelable) restaurant).putExtra("landing_detail", "landing_detail");
        SinglePageRestaurantDetailActivity single = Robolectric.buildActivity(SinglePageRestaurantDetailActivity.class, afv).setup().get();
        // Waits for the full detail to be loaded before the shown name is compared.
        assertTrue(AppHarness.idleUntil(() -> single.getRestaurant().isAllInfoLoaded(), 10000));
        assertEquals("Pasta Via Old Port", ((TextView) single.findViewById(R.id.restaurant_name)).getText().toString());
    }

    /**
     * A promo code typed in from the detail's promo card (the scanner's Enter manually) gets its own
     * card; tapped, that promo is the discount of the order.
     */
    @Test
    public void promoCodeAppliedToTheOrder() {
        Stand.signInDemo(mTacitApp);
        RestaurantDetailNewActivity detail = openPastaVia();
        ViewPager discounts = detail.findViewById(R.id.discount_pager);
        // The discount pager's adapter is null until the discounts load, so it is polled first.
        assertTrue(AppHarness.idleUntil(() -> discounts.getAdapter() != null, 10000));
        // The page count before the promo is added; the checks below compare against it.
        int cards = discounts.getAdapter().getCount();
        ((DiscountFragment) ((PagerStateAdapter) discounts.getAdapter()).getItem(0)).getView()
                .findViewById(R.id.discount_promo_scan_now).performClick();
        // The start-for-result intent is only peeked, because followStarted takes the started
        // activity and receiveResult later needs this same intent.
        Intent scan = shadowOf(detail).peekNextStartedActivityForResult().intent;
        Activity scanner = AppHarness.followStarted(detail);
        ViewGroup root = scanner.findViewById(R.id.root);
        // The scanner's last root child is clicked, then its result code is passed back to the
        // detail by hand, since Robolectric does not route results between activities.
        root.getChildAt(root.getChildCount() - 1).performClick();
        shadowOf(detail).receiveResult(scan, shadowOf(scanner).getResultCode(), null);
        assertTrue(AppHarness.idleUntil(() -> detail.getSupportFragmentManager().findFragmentByTag("ALERT") instanceof EditTextDialogFragment, 5000));
        EditTextDialogFragment entry = (EditTextDialogFragment) detail.getSupportFragmentManager().findFragmentByTag("ALERT");
        entry.getEditText().setText("PASTA5");
        entry.onClick(entry.getDialog(), DialogInterface.BUTTON_POSITIVE);
        // The adapter gains exactly one page for the code.
        assertTrue(AppHarness.idleUntil(() -> discounts.getAdapter().getCount() == cards + 1, 10000));

        // the code's promo has one card, after the promos, before the restaurant's own discount
        PagerStateAdapter pages = (PagerStateAdapter) discounts.getAdapter();
        // With 3 pages before the code, there are 4 now: the promo is at index 2 and the former
        // last page, the restaurant's discount, moves to index 3.
        DiscountFragment promo = (DiscountFragment) pages.getItem(cards - 1);
        assertEquals("$5 off pasta night", promo.getDiscount().getName());
        // Counts every page with the promo's name, so a copy of the card elsewhere in the pager
        // fails the check.
        int named = 0;
        for (int i = 0; i < pages.getCount(); i++) {
            named += "$5 off pasta night".equals(((DiscountFragment) pages.getItem(i)).getDiscount().getName()) ? 1 : 0;
        }
        assertEquals(1, named);
        // Tapping the promo's card makes it the order's discount before any item is added.
        promo.getView().findViewById(R.id.discount_main_lay).performClick();
        // The menu item 20001 is loaded from the server and added as three of it to this
        // restaurant's order.
        MenuItemDetails pasta = AppHarness.result(l -> mTacitApp.getRestaurantManager().loadMenuItemDetails(detail.getRestaurant(), 20001, l));
        mTacitApp.getOrderManager().addOrderItem(new OrderMenuItem(pasta, 3), detail.getRestaurant(), 1);
        // The order screen is opened from the options menu item right_slide_item.
        shadowOf(detail).clickMenuItem(R.id.right_slide_item);
        Activity order = AppHarness.followStarted(detail);
        // 3 x $14.00 less the promo's $5 (in place of the restaurant's 15%)
        assertEquals("-$5.00", ((TextView) order.findViewById(R.id.footer_discount_amount)).getText().toString());
        // 3 x $14.00 = $42.00, less $5 = $37.00; the restaurant's 15% would instead give $42.00 -
        // $6.30 = $35.70.
        assertEquals("$37.00", ((TextView) order.findViewById(R.id.footer_subtotal_price)).getText().toString());
    }

    /** Menus cached for a restaurant longer ago than its menu expiry are fetched again, even right after another restaurant's were. */
    @Test
    public void oldMenuCacheFetchedAgain() {
        RestaurantServiceManager restaurants = mTacitApp.getRestaurantManager();
        // A fresh load of restaurant 3's menus, which sets the expected menu count.
        Menu[] served = AppHarness.result(l -> restaurants.loadAllRestaurantMenus(3, l));
        // kept from 20 minutes ago (the expiry is 10), when the restaurant had one menu
        File cache = mTacitApp.getCacheManager().getCacheFile(Menu[].class, 3);
        // Overwrites the cache file with the first menu only, so a reply served from this cache
        // would list one menu.
        DiskCacheUtils.storeDataInCache(cache, new ArrayList<>(Arrays.asList(served[0])));
        // Backdates the file by 20 x 60 x 1000 = 1,200,000 ms; setLastModified returns false if
        // the time could not be set.
        assertTrue(cache.setLastModified(System.currentTimeMillis() - 20 * 60 * 1000));
        // A detail load for restaurant 1 first, so restaurant 3's load below follows another
        // restaurant's fresh fetch.
        AppHarness.<Restaurant>result(l -> restaurants.loadRestaurantDetails(1, l));
        // The count matches the served menus only if the old cache was not used and the menus were
        // fetched again.
        assertEquals(served.length, AppHarness.<Restaurant>result(l -> restaurants.loadRestaurantDetails(3, l)).getAllMenus().size());
    }
}
