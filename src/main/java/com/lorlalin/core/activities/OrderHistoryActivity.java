/*
 * Shows the signed-in customer's past orders in an expandable list and drives reordering from
 * them. init fetches the history through the customer manager and either fills the list or shows
 * the empty view. setOrderMenuItems prepares a capped copy of a past order and queues limit
 * alerts. A successful receipt result then adds those items to the current order, and gotoOrder
 * shows any queued alerts one at a time before opening the order screen. Every field is written to
 * the saved-state bundle and read back on recreation.
 */
package com.lorlalin.core.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.lorlalin.core.R;
import com.lorlalin.core.adapters.OrderHistoryExpandableListAdapter;
import com.lorlalin.core.api.model.MenuItemOption;
import com.lorlalin.core.api.model.OrderHistory;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.actions.BaseFragmentAction;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderHistoryActivity extends BaseActivity implements AlertFragment.OnClickListener {

    /**
     * Bundle keys for saved state; KEY_RESTAURANT and KEY_MENU_TYPE are also the parameter keys
     * used by AlertAction.
     */
    private static final String KEY_CUSTOMER_ORDERS = "CUSTOMER_ORDERS";
    private static final String KEY_RESTAURANT = "RESTAURANT";
    private static final String KEY_MENU_TYPE = "KEY_MENU_TYPE";
    private static final String KEY_ALERTS = "ALERTS";
    private static final String KEY_ORDER_ITEMS = "ORDER_ITEMS";
    private static final String KEY_TEMP_RESTAURANT = "TEMP_RESTAURANT";


    private ExpandableListView mExpandableHistory;
    private ArrayList<OrderHistory> mCustomerOrders;
    private Restaurant mRestaurant;
    private ArrayList<OrderMenuItem> mOrderMenuItems;
    /**
     * Queue of limit messages, filled by setOrderMenuItems and consumed from the front by
     * gotoOrder.
     */
    private ArrayList<String> mAlerts = new ArrayList<String>();
    private int mMenuType;
    /**
     * Restaurant of the reorder in progress, kept apart from mRestaurant, which is the restaurant
     * this screen was opened for and may be null.
     */
    private Restaurant mTempRestaurant;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The intent extra is read first; when there is saved state, the saved value replaces it.
        mRestaurant = getIntent().getParcelableExtra("restaurant");
        setActionBarBg();
        if(savedInstanceState != null){
            mRestaurant = savedInstanceState.getParcelable(KEY_RESTAURANT);
            mCustomerOrders = savedInstanceState.getParcelableArrayList(KEY_CUSTOMER_ORDERS);
            mAlerts = savedInstanceState.getStringArrayList(KEY_ALERTS);
            mOrderMenuItems = savedInstanceState.getParcelableArrayList(KEY_ORDER_ITEMS);
            mMenuType = savedInstanceState.getInt(KEY_MENU_TYPE);
            mTempRestaurant = savedInstanceState.getParcelable(KEY_TEMP_RESTAURANT);
        }
        setContentView(R.layout.activity_order_history);
        mExpandableHistory = findExpandableListView(R.id.history_expandable_list);
        // History is fetched again on every creation, including after a restore, so the restored
        // order list is replaced when the request succeeds.
        init();
    }

    /**
     * Leaves the home button clickable but hides its up arrow; onOptionsItemSelected treats it as
     * close.
     */
    private void init() {
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setHomeButtonEnabled(true);
        getCustomerManager().getOrdersHistory(new RequestStateHandler<OrderHistory[]>(this) {
            @Override
            protected void onSuccess(OrderHistory[] result) {
                mCustomerOrders = new ArrayList<OrderHistory>(Arrays.asList(result));
                if(mCustomerOrders.isEmpty()){
                    showEmptyView();
                } else {
                    // The adapter receives mRestaurant, which can be null when no restaurant extra
                    // was passed.
                    mExpandableHistory.setAdapter(new OrderHistoryExpandableListAdapter(OrderHistoryActivity.this, mCustomerOrders, mRestaurant));
                }
            }
        });
    }

    @Override
    protected void onOrderItemsAdded(Restaurant cart, int menuType){
        super.onOrderItemsAdded(cart, menuType);
        gotoOrder(cart, menuType);
    }

    /**
     * Shows at most one alert per call and re-enters itself through AlertAction. For example, with
     * two queued alerts the first call shows alert one, its action shows alert two, and the third
     * call navigates to the order.
     */
    private void gotoOrder(Restaurant restaurant, int menuType) {

        if (!mAlerts.isEmpty()){
            String msg = mAlerts.get(0);
            // The message is removed before showing it, so each alert appears only once even if
            // the activity is saved while the dialog is up.
            mAlerts.remove(0);
            AlertFragment.newInstance(msg).setAction(AlertAction.newInstance(restaurant, menuType)).show(this);
        } else {
            // Closes this screen before starting the next ones, so it is not returned to from the
            // order flow.
            finish();
            // When the reordered restaurant differs from the one this screen belongs to, or there
            // is none, the restaurant detail screen is opened under the order screen. Colors are
            // set here only if both primary and accent colors are present.
            if(mRestaurant == null || restaurant.getId() != mRestaurant.getId()){
                // Change action bar color
                if(restaurant.getCompanyBrand() != null && restaurant.getCompanyBrand().getPrimaryColor() != null && !restaurant.getCompanyBrand().getPrimaryColor().isEmpty() && restaurant.getCompanyBrand().getAccentColor() != null && !restaurant.getCompanyBrand().getAccentColor().isEmpty()) {
                    Utils.setBarColor(Color.parseColor(restaurant.getCompanyBrand().getPrimaryColor()), this);
                    Utils.setBrandActiveColor(Color.parseColor(restaurant.getCompanyBrand().getAccentColor()), this);
                }
                ActivityNav.gotoRestaurantDetail(OrderHistoryActivity.this, restaurant);
            }
            // Applies the brand colors again for every restaurant: the primary color alone is
            // enough, and the accent is added only when present. Color.parseColor throws
            // IllegalArgumentException for a string it cannot parse.
            if(restaurant.getCompanyBrand() != null && restaurant.getCompanyBrand().getPrimaryColor() != null && !restaurant.getCompanyBrand().getPrimaryColor().isEmpty()) {
                Utils.setBarColor(Color.parseColor(restaurant.getCompanyBrand().getPrimaryColor()), this);
                if(restaurant.getCompanyBrand().getAccentColor() != null && !restaurant.getCompanyBrand().getAccentColor().isEmpty()) {
                    Utils.setBrandActiveColor(Color.parseColor(restaurant.getCompanyBrand().getAccentColor()), this);
                }
            }
            ActivityNav.gotoOrder(OrderHistoryActivity.this, restaurant, menuType,  true, true, mTacitApp.getOrderActivityClass());
            overridePendingTransition(R.anim.slide_out, R.anim.slide_in_down);
        }
    }

    /**
     * Carries the restaurant and menu type through an AlertFragment, so acting on the alert
     * continues gotoOrder with the same arguments.
     */
    public static final class AlertAction extends BaseFragmentAction<OrderHistoryActivity, AlertFragment> {
        static AlertAction newInstance(Restaurant restaurant, int menuType){
            AlertAction action = new AlertAction();
            action.setParam(KEY_RESTAURANT, restaurant);
            action.setParam(KEY_MENU_TYPE, menuType);
            return action;
        }

        @Override
        public void onAction(OrderHistoryActivity activity, Fragment targetFragment, AlertFragment fragment, Bundle savedInstanceState) {
            activity.gotoOrder((Restaurant) getParcelableParam(KEY_RESTAURANT), getIntParam(KEY_MENU_TYPE));
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_RESTAURANT, mRestaurant);
        outState.putParcelableArrayList(KEY_CUSTOMER_ORDERS, mCustomerOrders);
        outState.putStringArrayList(KEY_ALERTS, mAlerts);
        outState.putParcelableArrayList(KEY_ORDER_ITEMS, mOrderMenuItems);
        outState.putInt(KEY_MENU_TYPE, mMenuType);
        outState.putParcelable(KEY_TEMP_RESTAURANT, mTempRestaurant);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button only closes this screen; other items go to the base class.
        switch ( item.getItemId() ) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case REQUEST_CODE_RECEIPT:
                switch (resultCode){
                    case Activity.RESULT_OK:
                        if (mOrderMenuItems.isEmpty()){
                            if (!mAlerts.isEmpty()) {
                                for (String msg : mAlerts) {
                                    AlertFragment.newInstance(msg).show(this);
                                }
                                mAlerts.clear();
                            }
                        } else {
                            // The returned order type wins, and the menu type stored by
                            // setOrderMenuItems is the fallback.
                            mMenuType = data.getIntExtra("orderType",mMenuType);
                            // Clears any membership code for restaurants that support membership
                            // payments before adding the items.
                            if(getOrderManager().supportsMembershipPayments(mTempRestaurant, mMenuType))
                                getOrderManager().setMembershipCode(mTempRestaurant,"",false);
                            addToOrder(mTempRestaurant, mMenuType, mOrderMenuItems);
                        }
                        break;
                    case Activity.RESULT_FIRST_USER:
                        showAlert(getString(R.string.title_failed_to_reorder), String.format(getString(R.string.msg_failed_to_reorder),mTempRestaurant.getName()));
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Drops the adapter and swaps the list for the layout's android.R.id.empty text view.
     */
    private void showEmptyView() {
        mExpandableHistory.setAdapter((ExpandableListAdapter)null);
        mExpandableHistory.setVisibility(View.GONE);
        findTextView(android.R.id.empty).setVisibility(View.VISIBLE);
    }

    /**
     * Builds the list to reorder and resets the alert queue. The cap applies only when the limit
     * is above 1. Example: limit 5, 3 already in the order, 4 reordered: 3 + 4 = 7 > 5, so an
     * alert is queued and the quantity becomes 5 - 3 = 2. If 5 were already in the order, the
     * result 0 skips the item. With no menu item the limit is 1, so the ordered quantity is kept
     * and item.getName is never reached.
     */
    public List<OrderMenuItem> setOrderMenuItems(List<OrderMenuItem> orderMenuItems, int menuType, Restaurant restaurant){
        OrderServiceManager manager = getOrderManager();
        mOrderMenuItems = new ArrayList<OrderMenuItem>();
        mAlerts.clear();
        for (OrderMenuItem orderItem : orderMenuItems){
            // Edits go to the copy, and the copy is what is collected.
            OrderMenuItem finalOrderItem = orderItem.copy();
            com.lorlalin.core.api.model.MenuItem item = orderItem.getMenuItem();
            // Quantity of this menu item already in the current order, which counts toward the
            // limit.
            int quantity = manager.getOrderItemQuantity(orderItem.getMenuItemId());
            int quantityLimit = item != null ? item.getMaxOrderItemQuantity() : 1;
            if(quantityLimit > 1 && ((quantity + orderItem.getOrderItemQuantity()) > quantityLimit)){
                mAlerts.add(String.format(getString(R.string.dialog_max_order_item_quantity), quantityLimit,item.getName()));
                quantity = quantityLimit - quantity;
                if(quantity > 0){
                    finalOrderItem.setOrderItemQuantity(quantity);
                } else {
                    continue;
                }
            } else {
                finalOrderItem.setOrderItemQuantity(orderItem.getOrderItemQuantity());
            }
            // On an invalid price the price is cleared. Ordered options whose menu item id matches
            // the id of one of the menu item's option groups are discarded.
            if(!Utils.validatePrice(finalOrderItem)){
                finalOrderItem.setPrice(null);
                if(finalOrderItem.getMenuItem() != null) {
                    List<OrderMenuItem> orderOptions = finalOrderItem.getAllOptions();
                    List<MenuItemOption> options = finalOrderItem.getMenuItem().getOptions();
                    if(!orderOptions.isEmpty() && !options.isEmpty()) {
                        for(OrderMenuItem oItem : orderOptions) {
                            for(MenuItemOption oOption : options) {
                                if(oOption.getId() == oItem.getMenuItemId()) {
                                    finalOrderItem.discardOption(oOption);
                                }
                            }
                        }
                    }
                }
            } else if(finalOrderItem.getMenuItem() != null){
                List<OrderMenuItem> orderOptions = finalOrderItem.getAllOptions();
                List<MenuItemOption> options = finalOrderItem.getMenuItem().getOptions();
                if(!orderOptions.isEmpty() && !options.isEmpty()) {
                    for(OrderMenuItem oItem : orderOptions) {
                        for(MenuItemOption oOption : options) {
                            for(com.lorlalin.core.api.model.MenuItem mOption : oOption.getItems()) {
                                if(mOption.getId() == oItem.getMenuItemId()) {
                                    oItem.setMenuItem(mOption);
                                }
                            }
                        }
                    }
                }
                List<OrderMenuItem> savedOptions = new ArrayList<OrderMenuItem>();
                for(int i = 0; i < orderOptions.size(); i++) {
                    if(orderOptions.get(i).getMenuItem() != null) {
                        savedOptions.add(orderOptions.get(i));
                    }
                }
                finalOrderItem.setOptions(savedOptions);
            }
            mOrderMenuItems.add(finalOrderItem);
        }
        // Remembered for onActivityResult, which uses them once the receipt screen returns.
        mTempRestaurant = restaurant;
        mMenuType = menuType;
        // Returns the same list the field holds, so later changes by the caller show up in what
        // onActivityResult adds.
        return mOrderMenuItems;
    }

    @Override
    public String getTrackableName() {
        return "MyOrderHistory";
    }

    /**
     * Tints the nav background drawable with the app's primary color using SRC_IN. The drawable's
     * shape and alpha are kept, but its pixels take that color.
     */
    private void setActionBarBg() {
        Drawable dr = getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x);
        dr.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.mgn_primary),
                PorterDuff.Mode.SRC_IN));
        getSupportActionBar().setBackgroundDrawable(dr);
    }

}
