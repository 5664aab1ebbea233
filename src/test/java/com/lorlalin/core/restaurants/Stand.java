package com.lorlalin.core.restaurants;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.SearchRestaurantsActivity;
import com.lorlalin.core.activities.restaurant_detail.RestaurantDetailNewActivity;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.testing.AppHarness;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The standalone app (its own TacitApp) against a fresh server, with its guest customer in place. */
final class Stand {
    private Stand() {
    }

    static TacitApp start() {
        AppHarness.start();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString("com.lorlalin.core.tacitApp", TacitApp.class.getName());
        TacitApp tacitApp = TacitApp.getInstance(app);
        if (!AppHarness.idleUntil(() -> tacitApp.getCustomerManager().getCustomer() != null && !tacitApp.getCustomerManager().getCustomer().isLoading(), 15000)) {
            throw new AssertionError("no guest customer");
        }
        return tacitApp;
    }

    /** Signs the demo account in through the customer manager, as the sign-in screen does. */
    static void signInDemo(TacitApp tacitApp) {
        Customer customer = new Customer();
        customer.setEmail("demo@lorlalin.example");
        customer.setPassword("demo123");
        java.util.concurrent.atomic.AtomicReference<Object> done = new java.util.concurrent.atomic.AtomicReference<>();
        tacitApp.getCustomerManager().loginCustomer(customer, (rCtx, response) -> done.set(response.withError() ? response.getError() : response.getResult()));
        if (!AppHarness.idleUntil(() -> done.get() != null, 15000) || tacitApp.getCustomerManager().getCustomer().isGuest()) {
            throw new AssertionError("demo account not signed in: " + done.get() + " " + tacitApp.getCustomerManager().getCustomer());
        }
    }

    /** Searches restaurants by name on the given search screen, as typed there; the screen is returned. */
    static <A extends SearchRestaurantsActivity> A search(Class<A> screen, String name) {
        A search = Robolectric.buildActivity(screen).setup().get();
        EditText field = search.findViewById(R.id.search);
        field.setText(name);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ExpandableListView list = search.findViewById(R.id.restaurantsListView);
        if (!AppHarness.idleUntil(() -> list.getExpandableListAdapter() != null, 10000)) {
            throw new AssertionError("no restaurants found for " + name);
        }
        return search;
    }

    /** Taps the first restaurant row of a search screen's list. */
    static void tapFirst(Activity search) {
        ExpandableListView list = search.findViewById(R.id.restaurantsListView);
        list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.group_restaurant_row).performClick();
    }

    /** Opens a restaurant's detail screen as the search list does, once its full detail has arrived. */
    static RestaurantDetailNewActivity openDetail(String name) {
        SearchRestaurantsActivity search = search(SearchRestaurantsActivity.class, name);
        tapFirst(search);
        Activity next = AppHarness.followStarted(search);
        if (!(next instanceof RestaurantDetailNewActivity)) {
            throw new AssertionError("no detail screen: " + next);
        }
        RestaurantDetailNewActivity detail = (RestaurantDetailNewActivity) next;
        if (!AppHarness.idleUntil(() -> detail.getRestaurant().isAllInfoLoaded(), 10000)) {
            throw new AssertionError("detail not loaded");
        }
        return detail;
    }
}
