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
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.adapters.OrderHistoryExpandableListAdapter;
import com.lorlalin.core.adapters.TransactionHistoryAdapter;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.MenuItemOption;
import com.lorlalin.core.api.model.OrderHistory;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.api.model.PaymentCardTransaction;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.actions.BaseFragmentAction;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.managers.handlers.AllBrandsCallback;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The customer's orders and loyalty card transactions, on two tabs. Used instead of the order
 * history when the app signs up with a loyalty card (SignUpWithLoyalty): from the drawer and from
 * the SDK's order history entry. Reordering works as on OrderHistoryActivity: the receipt opened
 * from the list (request 11) hands the items back, and they are added to the order.
 */
public class OrdersActivity extends BaseActivity implements AlertFragment.OnClickListener, AllBrandsCallback,
        View.OnClickListener {

    /**
     * These keys must match between onSaveInstanceState and onCreate.
     */
    private static final String KEY_TAB_INDEX = "TAB_INDEX";
    private static final String KEY_MENU_TYPE = "KEY_MENU_TYPE";
    private static final String KEY_ALERTS = "ALERTS";
    private static final String KEY_ORDER_ITEMS = "ORDER_ITEMS";
    private static final String KEY_TEMP_RESTAURANT = "TEMP_RESTAURANT";
    private static final String KEY_RESTAURANT = "RESTAURANT";

    private static final int TAB_ORDERS = 0;
    private static final int TAB_TRANSACTIONS = 1;

    private TextView mOrdersTab;
    private TextView mTransactionsTab;
    private View mOrdersLayout;
    private View mTransactionsLayout;
    private ExpandableListView mOrdersList;
    private ListView mTransactionsList;

    private int mTabIndex = TAB_ORDERS;
    private ArrayList<OrderMenuItem> mOrderMenuItems;
    private ArrayList<String> mAlerts = new ArrayList<String>();
    private int mMenuType;
    private Restaurant mTempRestaurant;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarBg();
        if (savedInstanceState != null) {
            mTabIndex = savedInstanceState.getInt(KEY_TAB_INDEX);
            mAlerts = savedInstanceState.getStringArrayList(KEY_ALERTS);
            mOrderMenuItems = savedInstanceState.getParcelableArrayList(KEY_ORDER_ITEMS);
            mMenuType = savedInstanceState.getInt(KEY_MENU_TYPE);
            mTempRestaurant = savedInstanceState.getParcelable(KEY_TEMP_RESTAURANT);
        }
        setContentView(R.layout.activity_orders);

        mOrdersTab = findTextView(R.id.orders_tab_orders);
        mTransactionsTab = findTextView(R.id.orders_tab_transactions);
        mOrdersLayout = findViewById(R.id.orders_orders_layout);
        mTransactionsLayout = findViewById(R.id.orders_transactions_layout);
        mOrdersList = findExpandableListView(R.id.orders_expandable_list);
        mTransactionsList = findListView(R.id.orders_transactions_list);
        mOrdersTab.setOnClickListener(this);
        mTransactionsTab.setOnClickListener(this);
        showTab(mTabIndex);

        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setHomeButtonEnabled(true);

        loadOrders();
        loadTransactions();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.orders_tab_orders) {
            showTab(TAB_ORDERS);
        } else if (id == R.id.orders_tab_transactions) {
            showTab(TAB_TRANSACTIONS);
        }
    }

    private void showTab(int tabIndex) {
        mTabIndex = tabIndex;
        mOrdersLayout.setVisibility(tabIndex == TAB_ORDERS ? View.VISIBLE : View.GONE);
        mTransactionsLayout.setVisibility(tabIndex == TAB_TRANSACTIONS ? View.VISIBLE : View.GONE);
        // The chosen tab is red and the other gray, as on the profile tabs.
        int redColor = getResources().getColor(R.color.ti_main);
        int grayColor = getResources().getColor(R.color.main_text_color);
        mOrdersTab.setTextColor(tabIndex == TAB_ORDERS ? redColor : grayColor);
        mTransactionsTab.setTextColor(tabIndex == TAB_TRANSACTIONS ? redColor : grayColor);
    }

    /**
     * GET customers/{id}/orders.json. An empty history shows the empty text instead of the list.
     */
    private void loadOrders() {
        getCustomerManager().getOrdersHistory(new RequestStateHandler<OrderHistory[]>(this) {
            @Override
            protected void onSuccess(OrderHistory[] result) {
                ArrayList<OrderHistory> customerOrders = new ArrayList<OrderHistory>(Arrays.asList(result));
                if (customerOrders.isEmpty()) {
                    mOrdersList.setVisibility(View.GONE);
                    findViewById(R.id.orders_orders_empty).setVisibility(View.VISIBLE);
                } else {
                    mOrdersList.setAdapter(new OrderHistoryExpandableListAdapter(OrdersActivity.this, customerOrders, null));
                }
            }
        });
    }

    /**
     * Transactions of the customer's loyalty program. When the app's card programs are not stored
     * yet, they are fetched first and onProgramsReceived continues. Guests have no cards.
     */
    private void loadTransactions() {
        Customer customer = getCustomerManager().getCustomer();
        if (customer == null || customer.isGuest()) {
            showTransactions(null);
            return;
        }
        PaymentCardProgram loyaltyProgram = getLoyaltyProgram();
        if (loyaltyProgram != null) {
            getTransactions(loyaltyProgram, customer);
        } else {
            getRestaurantManager().getAllPaymentPrograms(getString(R.string.header), this);
        }
    }

    private void getTransactions(PaymentCardProgram loyaltyProgram, Customer customer) {
        getCustomerManager().getTransactions(loyaltyProgram.getProgramId(), customer.getId(),
                new RequestStateHandler<PaymentCardTransaction[]>(this, false) {
                    @Override
                    protected void onSuccess(PaymentCardTransaction[] result) {
                        showTransactions(result);
                    }
                });
    }

    private void showTransactions(PaymentCardTransaction[] result) {
        if (result != null && result.length != 0) {
            mTransactionsList.setAdapter(new TransactionHistoryAdapter(this, Arrays.asList(result)));
        } else {
            mTransactionsList.setVisibility(View.GONE);
            findViewById(R.id.orders_transactions_empty).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAllBrandsReceived(List<CompanyBrand> brands) {
    }

    @Override
    public void onProgramsReceived(List<PaymentCardProgram> programs) {
        Utils.savePaymentProgram(this, programs);
        Customer customer = getCustomerManager().getCustomer();
        if (customer != null) {
            customer.setAllPaymentPrograms(programs);
        }
        PaymentCardProgram loyaltyProgram = programs != null ? getLoyaltyProgram() : null;
        if (loyaltyProgram != null && customer != null && !customer.isGuest()) {
            getTransactions(loyaltyProgram, customer);
        } else {
            showTransactions(null);
        }
    }

    /**
     * The first stored program of type Loyalty or LoyaltyAndGift, or null.
     */
    private PaymentCardProgram getLoyaltyProgram() {
        List<PaymentCardProgram> programs = Utils.getPaymentProgram(this);
        for (int i = 0; i < programs.size(); i++) {
            if (programs.get(i).getProgramType().equals("Loyalty")
                    || programs.get(i).getProgramType().equals("LoyaltyAndGift")) {
                return programs.get(i);
            }
        }
        return null;
    }

    @Override
    protected void onOrderItemsAdded(Restaurant cart, int menuType) {
        super.onOrderItemsAdded(cart, menuType);
        gotoOrder(cart, menuType);
    }

    /**
     * Shows one alert per call; the alert's action calls gotoOrder again, so the order opens once
     * every alert is read. The restaurant detail is opened under the order screen.
     */
    private void gotoOrder(Restaurant restaurant, int menuType) {
        if (!mAlerts.isEmpty()) {
            String msg = mAlerts.get(0);
            mAlerts.remove(0);
            AlertFragment.newInstance(msg).setAction(AlertAction.newInstance(restaurant, menuType)).show(this);
        } else {
            finish();
            if (restaurant.getCompanyBrand() != null && restaurant.getCompanyBrand().getPrimaryColor() != null && !restaurant.getCompanyBrand().getPrimaryColor().isEmpty() && restaurant.getCompanyBrand().getAccentColor() != null && !restaurant.getCompanyBrand().getAccentColor().isEmpty()) {
                Utils.setBarColor(Color.parseColor(restaurant.getCompanyBrand().getPrimaryColor()), this);
                Utils.setBrandActiveColor(Color.parseColor(restaurant.getCompanyBrand().getAccentColor()), this);
            }
            ActivityNav.gotoRestaurantDetail(OrdersActivity.this, restaurant);
            ActivityNav.gotoOrder(OrdersActivity.this, restaurant, menuType, true, true, mTacitApp.getOrderActivityClass());
            overridePendingTransition(R.anim.slide_out, R.anim.slide_in_down);
        }
    }

    /**
     * Carries the restaurant and menu type as params so the alert's action can resume gotoOrder.
     */
    public static final class AlertAction extends BaseFragmentAction<OrdersActivity, AlertFragment> {
        static AlertAction newInstance(Restaurant restaurant, int menuType) {
            AlertAction action = new AlertAction();
            action.setParam(KEY_RESTAURANT, restaurant);
            action.setParam(KEY_MENU_TYPE, menuType);
            return action;
        }

        @Override
        public void onAction(OrdersActivity activity, Fragment targetFragment, AlertFragment fragment, Bundle savedInstanceState) {
            activity.gotoOrder((Restaurant) getParcelableParam(KEY_RESTAURANT), getIntParam(KEY_MENU_TYPE));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_TAB_INDEX, mTabIndex);
        outState.putStringArrayList(KEY_ALERTS, mAlerts);
        outState.putParcelableArrayList(KEY_ORDER_ITEMS, mOrderMenuItems);
        outState.putInt(KEY_MENU_TYPE, mMenuType);
        outState.putParcelable(KEY_TEMP_RESTAURANT, mTempRestaurant);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Request 11 is the receipt opened from the list. RESULT_OK reorders the items kept by
     * setOrderMenuItems ("orderType" may change the menu type); RESULT_FIRST_USER means the
     * restaurant cannot take the reorder.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 11:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if (mOrderMenuItems.isEmpty()) {
                            if (!mAlerts.isEmpty()) {
                                for (String msg : mAlerts) {
                                    AlertFragment.newInstance(msg).show(this);
                                }
                                mAlerts.clear();
                            }
                        } else {
                            mMenuType = data.getIntExtra("orderType", mMenuType);
                            if (getOrderManager().supportsMembershipPayments(mTempRestaurant, mMenuType))
                                getOrderManager().setMembershipCode(mTempRestaurant, "", false);
                            addToOrder(mTempRestaurant, mMenuType, mOrderMenuItems);
                        }
                        break;
                    case Activity.RESULT_FIRST_USER:
                        showAlert(getString(R.string.title_failed_to_reorder), String.format(getString(R.string.msg_failed_to_reorder), mTempRestaurant.getName()));
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called by ActivityNav.gotoReceiptForHistory before the receipt opens: keeps a copy of the
     * order's items for a reorder, each cut to the item's quantity limit given what the current
     * order already holds (an alert per cut item), with prices and options checked against the
     * menu item.
     */
    public List<OrderMenuItem> setOrderMenuItems(List<OrderMenuItem> orderMenuItems, int menuType, Restaurant restaurant) {
        OrderServiceManager manager = getOrderManager();
        mOrderMenuItems = new ArrayList<OrderMenuItem>();
        mAlerts.clear();
        for (OrderMenuItem orderItem : orderMenuItems) {
            OrderMenuItem finalOrderItem = orderItem.copy();
            com.lorlalin.core.api.model.MenuItem item = orderItem.getMenuItem();
            int quantity = manager.getOrderItemQuantity(orderItem.getMenuItemId());
            int quantityLimit = item != null ? item.getMaxOrderItemQuantity() : 1;
            if (quantityLimit > 1 && ((quantity + orderItem.getOrderItemQuantity()) > quantityLimit)) {
                mAlerts.add(String.format(getString(R.string.dialog_max_order_item_quantity), quantityLimit, item.getName()));
                quantity = quantityLimit - quantity;
                if (quantity > 0) {
                    finalOrderItem.setOrderItemQuantity(quantity);
                } else {
                    continue;
                }
            } else {
                finalOrderItem.setOrderItemQuantity(orderItem.getOrderItemQuantity());
            }
            if (!Utils.validatePrice(finalOrderItem)) {
                finalOrderItem.setPrice(null);
                if (finalOrderItem.getMenuItem() != null) {
                    List<OrderMenuItem> orderOptions = finalOrderItem.getAllOptions();
                    List<MenuItemOption> options = finalOrderItem.getMenuItem().getOptions();
                    if (!orderOptions.isEmpty() && !options.isEmpty()) {
                        for (OrderMenuItem oItem : orderOptions) {
                            for (MenuItemOption oOption : options) {
                                if (oOption.getId() == oItem.getMenuItemId()) {
                                    finalOrderItem.discardOption(oOption);
                                }
                            }
                        }
                    }
                }
            } else if (finalOrderItem.getMenuItem() != null) {
                List<OrderMenuItem> orderOptions = finalOrderItem.getAllOptions();
                List<MenuItemOption> options = finalOrderItem.getMenuItem().getOptions();
                if (!orderOptions.isEmpty() && !options.isEmpty()) {
                    for (OrderMenuItem oItem : orderOptions) {
                        for (MenuItemOption oOption : options) {
                            for (com.lorlalin.core.api.model.MenuItem mOption : oOption.getItems()) {
                                if (mOption.getId() == oItem.getMenuItemId()) {
                                    oItem.setMenuItem(mOption);
                                }
                            }
                        }
                    }
                }
                List<OrderMenuItem> savedOptions = new ArrayList<OrderMenuItem>();
                for (int i = 0; i < orderOptions.size(); i++) {
                    if (orderOptions.get(i).getMenuItem() != null) {
                        savedOptions.add(orderOptions.get(i));
                    }
                }
                finalOrderItem.setOptions(savedOptions);
            }
            mOrderMenuItems.add(finalOrderItem);
        }
        mTempRestaurant = restaurant;
        mMenuType = menuType;
        return mOrderMenuItems;
    }

    @Override
    public String getTrackableName() {
        return "MyOrders";
    }

    private void setActionBarBg() {
        Drawable dr = getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x);
        dr.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.mgn_primary),
                PorterDuff.Mode.SRC_IN));
        getSupportActionBar().setBackgroundDrawable(dr);
    }
}
