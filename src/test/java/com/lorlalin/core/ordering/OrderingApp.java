package com.lorlalin.core.ordering;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.ellaza.asyncrequest.ResponseListener;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.MenuItemOption;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.PaymentData;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.TableOrder;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.testing.AppHarness;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/** The standalone app as SplashActivity brings it up, and what the menu screens leave in the order. */
final class OrderingApp {
    private OrderingApp() {
    }

    static TacitApp start() {
        TacitApp tacitApp = AppHarness.startApp(TacitApp.class);
        AppHarness.idleUntil(() -> !tacitApp.getOrderManager().isInitializing(), 10000);
        return tacitApp;
    }

    /** The demo account signed in, as the sign-in screen does it. */
    static void signIn(TacitApp app) {
        AppHarness.signInDemo();
    }

    static <T> T await(java.util.function.Consumer<ResponseListener<T>> call) {
        return AppHarness.result(call);
    }

    static Restaurant restaurant(TacitApp app, int id) {
        return await(l -> app.getRestaurantManager().loadRestaurantDetail(id, l));
    }

    /** An item as the detail screen builds it: the item, its quantity and the chosen option. */
    static OrderMenuItem item(TacitApp app, Restaurant restaurant, int itemId, int quantity, int optionId) {
        MenuItemDetails details = await(l -> app.getRestaurantManager().loadMenuItemDetails(restaurant, itemId, l));
        OrderMenuItem line = new OrderMenuItem(details, quantity);
        for (MenuItemOption group : details.getOptions()) {
            for (MenuItem option : group.getItems()) {
                if (option.getId() == optionId) {
                    line.addOption(group, new OrderMenuItem(option, 1));
                }
            }
        }
        return line;
    }

    /** The order's take-out lines placed by the order manager, paid by card, as the order summary places them. */
    static TableOrder placeTakeOut(TacitApp app, Restaurant restaurant, double amount) {
        return await(l -> app.getOrderManager().placeOrder(null, 1, restaurant, new ArrayList<>(app.getOrderManager().fetchAll(restaurant, 1)),
                null, new PaymentData("Credit", "", 0, amount, null), null, null, null, l, null));
    }

    /** Seated at table 12, seat 1, with one line sent to the table, as the dine-in screen leaves it: the check. */
    static TableOrder seatedWithOneLine(TacitApp app, Restaurant restaurant) {
        OrderServiceManager orders = app.getOrderManager();
        TableOrder seated = await(l -> orders.createSeating(restaurant.getId(), "12", "1", l));
        orders.setupTableSeating(restaurant, seated.getId(), "12", "1", seated.getCustomerSeatings().get(0).getId());
        return await(l -> orders.addItemsToTableOrder(restaurant, 3, orders.getSeatingID(),
                Collections.singletonList(item(app, restaurant, 20002, 2, 60101)), l));
    }

    /** Starts a screen with the extras that ActivityNav puts, as the system would. */
    static <A extends Activity> A launch(Class<A> clazz, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), clazz);
        for (int i = 0; i < extras.length; i += 2) {
            Object v = extras[i + 1];
            String k = (String) extras[i];
            if (v instanceof Integer) intent.putExtra(k, (Integer) v);
            else if (v instanceof Boolean) intent.putExtra(k, (Boolean) v);
            else if (v instanceof String) intent.putExtra(k, (String) v);
            else if (v instanceof Parcelable) intent.putExtra(k, (Parcelable) v);
            else if (v instanceof java.io.Serializable) intent.putExtra(k, (java.io.Serializable) v);
        }
        return Robolectric.buildActivity(clazz, intent).setup().get();
    }
}
