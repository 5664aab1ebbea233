package com.lorlalin.core.new_arch;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.new_arch.menu.MenuActivityNew;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Room-cached menu: groups and a group's items from the menu-browse service, then from Room alone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MenuActivityNewTest {

    @Before
    public void setUp() {
        AppHarness.start();
    }

    @After
    public void tearDown() {
        AppHarness.stop();
        AppHarness.newProcess();
    }

    @Test
    public void listsGroupsAndItemsFromServerThenFromRoom() {
        NewArchFlow.startAndSignIn();
        Restaurant restaurant = AppHarness.result(l -> NewArchFlow.app().getRestaurantManager().loadRestaurantDetail(1, l));

        browseBurgers(restaurant);

        AppHarness.stop();
        AppHarness.newProcess();
        browseBurgers(restaurant);
    }

    /** The take-out menu as the restaurant detail starts it (DetailActivity.startMenu), then its Burgers group. */
    private static void browseBurgers(Restaurant restaurant) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuActivityNew.class)
                .putExtra("restaurant", (Parcelable) restaurant)
                .putExtra("menuType", 1)
                .putExtra("restaurant_id_extra", restaurant.getId())
                .putExtra("restaurant_last_update_time", restaurant.getLastUpdatedDatetime())
                .putExtra("delivery_types_extra", new int[]{1})
                .putExtra("company_brand_extra", (Parcelable) restaurant.getCompanyBrand())
                .putExtra("in_restaurant_order_flag_extra", restaurant.getPreferences().getInRestaurantOrderFlag());
        Activity menu = Robolectric.buildActivity(MenuActivityNew.class, intent).setup().get();
        assertTrue(NewArchFlow.shows(menu, "Take-Out", "Burgers", "Sides", "Drinks"));

        ((View) NewArchFlow.textView(menu, "Burgers").getParent()).performClick();
        assertTrue(NewArchFlow.shows(menu, "Classic Burger", "Veggie Burger"));
    }
}
