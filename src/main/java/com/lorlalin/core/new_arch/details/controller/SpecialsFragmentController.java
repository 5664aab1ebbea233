/*
 * Responds to taps on event and special-offer pages of a restaurant detail screen, reading the
 * current restaurant from a shared observable holder on each call. A current event opens an event
 * detail screen with its text, the restaurant and an image link. A special event opens an item
 * detail screen with a chosen menu type and a discount flag, and the add action turns the special
 * into a menu item and adds one to the order.
 */
package com.lorlalin.core.new_arch.details.controller;

import android.content.Intent;
import android.databinding.ObservableField;
import android.os.Parcelable;
import android.view.View;

import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.EventDetailActivity;
import com.lorlalin.core.api.model.CurrentEvent;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantDiscount;
import com.lorlalin.core.api.model.SpecialEvent;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.fragments.EventFragment;
import com.lorlalin.core.utils.ImageUtils;

import java.util.List;

public class SpecialsFragmentController implements EventFragment.EventFragmentLister{

    private final BaseActivity mActivity;
    private final ObservableField<Restaurant> mRestaurant;

    public SpecialsFragmentController(BaseActivity activity, ObservableField<Restaurant> restaurant) {
        mActivity = activity;
        mRestaurant = restaurant;
    }

    private Restaurant getRestaurant() {
        return mRestaurant.get();
    }

    @Override
    public void showDetails(CurrentEvent currentEvent) {
        Restaurant restaurant = getRestaurant();
        DigitalAsset da = currentEvent.getDigitalAsset();
        Intent intent = new Intent(mActivity, EventDetailActivity.class);
        intent.putExtra("EventName", currentEvent.getName());
        intent.putExtra("EventDescription", currentEvent.getDescription());
        intent.putExtra("restaurant", (Parcelable) restaurant);
        intent.putExtra("menuType", Consts.MENU_TYPE_NONE);
        // The image link comes from the event's own asset, else from the restaurant logo; with
        // neither, the extra is left out.
        if (da != null)
            intent.putExtra("EventAssetsLink", ImageUtils.getImageD2XFullPath(mActivity, da));
        else if (restaurant.getLogoDigitalAssets() != null)
            intent.putExtra("EventAssetsLink", ImageUtils.getImageD2XFullPath(mActivity, restaurant.getLogoDigitalAssets()));
        mActivity.startActivity(intent);
    }

    /**
     * The menu type comes from the order manager; when it is none and exactly one order type is
     * available, that type is used, so available [delivery] with no menu type gives delivery,
     * while two or more types leave it none.
     */
    @Override
    public void showDetails(SpecialEvent event) {
        List<Integer> availableOrderTypes = mActivity.getOrderManager().getAvailableOrderTypes(getRestaurant());
        int menuType = mActivity.getOrderManager().getMenuType(getRestaurant());
        // with no menu type set, fall back to the single available order type
        if (menuType == Consts.MENU_TYPE_NONE && !availableOrderTypes.isEmpty()) {
            boolean onlyOne = availableOrderTypes.size() == 1;

            if (onlyOne) {
                // A single type that is not take-out, delivery or dine-in leaves the menu type
                // none.
                if (availableOrderTypes.contains(Consts.MENU_TYPE_TAKE_OUT)) {
                    menuType = Consts.MENU_TYPE_TAKE_OUT;
                } else if (availableOrderTypes.contains(Consts.MENU_TYPE_DELIVERY)) {
                    menuType = Consts.MENU_TYPE_DELIVERY;
                } else if (availableOrderTypes.contains(Consts.MENU_TYPE_DINE_IN)) {
                    menuType = Consts.MENU_TYPE_DINE_IN;
                }
            }
        }


        int menuItemId = event.getId();

        RestaurantDiscount discount = getRestaurant().getDiscount(menuType);
        // The discount counts only when one exists for the menu type, is not an order-wide
        // discount and covers this item id.
        boolean hasDiscount = (discount != null) && !(discount.isOrderDiscount()) && discount.checkMenuItemDiscount(menuItemId);

        // The app's IsNewSearchBrowsing flag picks the new detail screen, which also gets the
        // event, over the older special detail screen.
        if (mActivity.getTacitApp().IsNewSearchBrowsing) {
            ActivityNav.gotoDetailNew(mActivity, getRestaurant(), menuType, menuItemId, hasDiscount, event);
        } else {
            ActivityNav.gotoSpecialDetail(mActivity, getRestaurant(), menuType, menuItemId, hasDiscount);
        }
    }

    @Override
    public void addMenuItemClick(View view, SpecialEvent event) {

        // Each field of the special is copied into a new MenuItem in constructor order.
        MenuItem menuItem = new MenuItem(event.getId(),
                event.getName(),
                event.getDescription(),
                event.getDigitalAssets(),
                event.getExpiryDatetime(),
                event.getYouTubeVideoId(),
                event.getPrices(),
                event.isCustomizable(),
                event.getBadges(),
                event.getMenu(),
                event.getMenus(),
                event.getOptions(),
                event.getAllergyFacts(),
                event.getIngredients(),
                event.getNutritionFacts(),
                event.getCategory(),
                event.getBrowseOnlyFlag(),
                event.getOrderTypes(),
                event.getPrepTimeInMinutes());
        // Adds a quantity of 1 with menu type none, passing the tapped view along.
        mActivity.addToOrder(getRestaurant(),Consts.MENU_TYPE_NONE,menuItem , 1, view);

    }

}
