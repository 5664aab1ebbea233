/*
 * Defines the contract between an ordering screen's view and its presenter. The view shows menus,
 * upsell groups, time-slot choices, a target-time display and error messages. The presenter
 * answers queries for settings by order type and for menu type names and ids, and reacts to window
 * focus, time changes and upsell clicks.
 */
package com.lorlalin.core.activities.order;

import com.lorlalin.core.activities.BasePresenter;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItemGroup;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantSettings;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public interface OrderContract {

    interface View {

        /**
         * One overload toggles the upsell section's visibility; the other fills it with the given
         * menu item groups.
         */
        void showUpSell(boolean visible);

        void showUpSell(MenuItemGroup[] menuItemGroups);

        void showMenu(Restaurant restaurant, int orderTypeInt, Menu menu, int menuTypeId,
                      MenuItemGroup upSellCartItemMenuGroup);

        void showCannotOrderSlot();

        void showOnlyOneSlot();

        void showSlotToSelect();

        /**
         * Given the regular settings and the restaurant's time zone, so slot times can be shown in
         * that zone.
         */
        void showSelectAvailableSlot(List<RestaurantSettings> regularSettings,
                                     TimeZone restaurantTimeZone);

        void showTimeView(Date targetTime);

        void updateTimeOld();

        void actionOnClickButtonOld();

        void getTargetTimeOld();

        void setUpdateTargetTimeFlag();

        void showErrorMessageOld();

        void animateTimer();
    }

    interface Presenter extends BasePresenter {
        List<RestaurantSettings> getSettingsByOrderType(String orderType);

        String getMenuTypeName(int menuTypeId);

        int getMenuTypeId();

        void onWindowFocusChanged(boolean hasFocus);

        void onTimeChanged();

        void onClickUpSell(MenuItemGroup menuItemGroup);
    }
}
