package com.lorlalin.core.new_arch;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.new_arch.menu.MenuActivityNew;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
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

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void listsGroupsAndItemsFromServerThenFromRoom() {
        NewArchFlow.startAndSignIn();
        Restaurant restaurant = AppHarness.result(l -> NewArchFlow.app().getRestaurantManager().loadRestaurantDetail(1, l));

        Activity menu = browseBurgers(restaurant, 1, "Take-Out");
        // an item's row opens its detail with its Size control
        View row = AppHarness.textView(menu.getWindow().getDecorView(), "Classic Burger");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue(NewArchFlow.shows(menu, menu.getString(R.string.lbl_size_with_star)));
        // a second menu's groups hold their own items
        browseBurgers(restaurant, 2, "Delivery");

        AppHarness.stop();
        AppHarness.newProcess();
        browseBurgers(restaurant, 1, "Take-Out");
    }

    /** A menu as the restaurant detail starts it (DetailActivity.startMenu), then its Burgers group. */
    private static Activity browseBurgers(Restaurant restaurant, int menuType, String menuName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuActivityNew.class)
                .putExtra("restaurant", (Parcelable) restaurant)
                .putExtra("menuType", menuType)
                .putExtra("restaurant_id_extra", restaurant.getId())
                .putExtra("restaurant_last_update_time", restaurant.getLastUpdatedDatetime())
                .putExtra("delivery_types_extra", new int[]{menuType})
                .putExtra("company_brand_extra", (Parcelable) restaurant.getCompanyBrand())
                .putExtra("in_restaurant_order_flag_extra", restaurant.getPreferences().getInRestaurantOrderFlag());
        Activity menu = Robolectric.buildActivity(MenuActivityNew.class, intent).setup().get();
        assertTrue(NewArchFlow.shows(menu, menuName, "Burgers", "Sides", "Drinks"));

        ((View) AppHarness.textView(menu.getWindow().getDecorView(), "Burgers").getParent()).performClick();
        assertTrue(NewArchFlow.shows(menu, "Classic Burger", "Veggie Burger"));
        return menu;
    }
}
