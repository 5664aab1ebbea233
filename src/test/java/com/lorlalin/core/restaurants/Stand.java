package com.lorlalin.core.restaurants;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.SearchRestaurantsActivity;
import com.lorlalin.core.activities.restaurant_detail.RestaurantDetailNewActivity;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.managers.handlers.AllBrandsCallback;
import com.lorlalin.core.testing.AppHarness;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The standalone app (its own TacitApp) against a fresh server, with its guest customer in place. */
final class Stand {
    private Stand() {
    }

    static TacitApp start() {
        return AppHarness.startApp(TacitApp.class);
    }

    /** Signs the demo account in through the customer manager, as the sign-in screen does. */
    static void signInDemo(TacitApp tacitApp) {
        AppHarness.signInDemo();
    }

    /** The app's brands, as the landings fetch them for the brand pickers. */
    static List<CompanyBrand> brands() {
        AtomicReference<List<CompanyBrand>> brands = new AtomicReference<>();
        TacitApp.getInstance(RuntimeEnvironment.getApplication()).getRestaurantManager().getAllBrands(RuntimeEnvironment.getApplication().getString(R.string.header), new AllBrandsCallback() {
            @Override
            public void onAllBrandsReceived(List<CompanyBrand> companyBrand) {
                brands.set(companyBrand);
            }

            @Override
            public void onProgramsReceived(List<PaymentCardProgram> programs) {
            }
        });
        if (!AppHarness.idleUntil(() -> brands.get() != null, 10000)) {
            throw new AssertionError("no brands");
        }
        return brands.get();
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
