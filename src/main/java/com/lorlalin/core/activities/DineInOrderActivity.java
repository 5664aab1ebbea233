/*
 * Runs the dine-in ordering screen for one restaurant table, swapping a single container between a
 * left tab fragment, which holds the customer's pending items and order buttons, and a right tab
 * fragment, which shows the server-side table order. A table-order data source is found by
 * restaurant and table order id. Its handler feeds every loaded order through updateTableOrder
 * into both fragments, and jumps to the receipt once the order is closed. Placing items runs as a
 * chain: create a seating when no table order id exists, check the profile, then send the items
 * with addItemsToTableOrder. Actions that need a signed-in or complete profile start another
 * activity through StartActivityForResultFragment and resume in SignedInAction or
 * ProfileCompletedAction. The data source listener is attached only between onResume and onPause.
 */
package com.lorlalin.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.CalcTotals;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerSeating;
import com.lorlalin.core.api.model.MaskedCard;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.OrderType;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.TableOrder;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.DineInLeftTabFragment;
import com.lorlalin.core.fragments.DineInRightTabFragment;
import com.lorlalin.core.fragments.StartActivityForResultFragment;
import com.lorlalin.core.fragments.TableOrderFragment;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.PaymentTypePickerFragmentV2;
import com.lorlalin.core.fragments.dialogs.QuestionAlertFragment;
import com.lorlalin.core.fragments.dialogs.TableOrderDialogFragment;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.managers.datasource.DataSourceState;
import com.lorlalin.core.managers.datasource.DataSourceV2;
import com.lorlalin.core.managers.datasource.TableOrderDataSource;
import com.lorlalin.core.managers.errors.ApiError;
import com.lorlalin.core.utils.DataSourceHandlerV2;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Serves as the callback target for both tab fragments, the reorder dialog, the payment picker and
 * its own two tab buttons, so every path writes to the same mTableOrder and fragment fields.
 */
public class DineInOrderActivity extends BaseOrderActivity implements
        TableOrderDialogFragment.Callback, TableOrderFragment.ReorderCallback,
        DineInLeftTabFragment.Callback,
        DineInRightTabFragment.Callback,
        PaymentTypePickerFragmentV2.Callback,
        View.OnClickListener {

    /**
     * These keys are used both in the saved-instance Bundle and as params of the result actions;
     * KEY_TABLE_ORDER and KEY_ORDER_ITEM must match between setParam and getParcelableParam.
     */
    private static final String KEY_GETTING_FEW_FLAG = "GETTING_FEW_FLAG";
    private static final String KEY_REORDER_SHOWN_FOR = "REORDER_SHOWN_FOR";
    private static final String KEY_BTN = "BTN";
    private static final String KEY_TABLE_ORDER = "TABLE_ORDER";
    private static final String KEY_ORDER_ITEM = "ORDER_ITEM";
    /**
     * Stored under KEY_BTN when a guest is sent to sign in, so SignedInAction knows which action
     * to replay; the three values must stay distinct.
     */
    private static final int BTN_PAY_NOW = 1;
    private static final int BTN_PLACE_ORDER = 2;
    private static final int BTN_TABLE_ORDER = 3;
    private DineInLeftTabFragment mDineInLeftTabFragment;
    private DineInRightTabFragment mDineInRightTabFragment;
    private PullToRefreshAttacher mPullToRefreshAttacher;
    private ArrayList<OrderMenuItem> mOrderItems;
    /**
     * Set once the customer picks the "getting few" choice in the reorder dialog; while true,
     * reorder clicks skip the dialog. Cleared after items reach the table order and when a new
     * seating is created.
     */
    private boolean mGettingFewFlag;
    /**
     * Reset to "" whenever the check-in state no longer matches the tabs or a seating is created;
     * otherwise changed only through setReorderShownFor.
     */
    private String mReorderShownFor = "";
    /**
     * Latest table order known to this screen; null until restored or loaded. Its nullness decides
     * whether the loading start is passed on and what the options menu item does.
     */
    private TableOrder mTableOrder;
    private Button mLeftTabBtn;
    private TextView mOrderCount;
    private TextView mRightTabBtn;
    private RelativeLayout orderingMyQueue;
    /**
     * Created lazily in initDataSource; while null, callers that obtain a table order call
     * updateDataSource to start it.
     */
    private TableOrderDataSource mTableOrderDataSource;
    private DataSourceHandlerV2<TableOrder> mDataSourceHandler;
    /**
     * 0 while the queue (left) tab is styled as selected and 1 for the table order tab; onClick
     * uses it to ignore taps on the tab already selected.
     */
    int mCurrentPageNum = 0;
    /**
     * Request code for PaymentActivity opened from the add-card dialog; a RESULT_OK answer creates
     * the table seating.
     */
    public static final int REQUEST_CODE_ADD_CARD = 1002;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before setContentView: the fragments are still null here, so updateTableOrder
        // only stores the order and applies the discount rule.
        if (savedInstanceState != null) {
            mGettingFewFlag = savedInstanceState.getBoolean(KEY_GETTING_FEW_FLAG);
            mReorderShownFor = savedInstanceState.getString(KEY_REORDER_SHOWN_FOR);
            TableOrder tableOrder = savedInstanceState.getParcelable(KEY_TABLE_ORDER);
            updateTableOrder(tableOrder);
        }
        setContentView(R.layout.activity_dine_in);

        orderingMyQueue = (RelativeLayout) findViewById(R.id.ordering_my_queue_btn);
        mOrderCount = (TextView) findViewById(R.id.ordering_my_queue_tv);
        mRightTabBtn = (TextView) findViewById(R.id.ordering_my_queue_tab_text);
        mRightTabBtn.setOnClickListener(this);
        mLeftTabBtn = (Button) findViewById(R.id.ordering_table_order_btn);
        mLeftTabBtn.setOnClickListener(this);



        // Obtained before setupTabFragment because the right tab fragment receives this attacher
        // when it is built.
        mPullToRefreshAttacher = PullToRefreshAttacher.get(this);

        // Tabs first, then the data source; setupTabFragment may already start the data source for
        // a restored order, and updateDataSource then only reloads it.
        setupTabFragment();
        updateDataSource();

    }

    /**
     * Builds the handler that reacts to data source events, looks up the data source for the
     * manager's table order id and registers the handler. A reload is started only when none is
     * already running, so a shared data source doesn't get a duplicate request.
     */
    private void initDataSource(final BaseActivity activity, final OrderServiceManager orderManager,
                                final Restaurant restaurant) {

        mDataSourceHandler = new DataSourceHandlerV2<TableOrder>(activity, true) {

            @Override
            public void onLoadingStarted(DataSourceV2<TableOrder> dataSource) {
                // The loading start is passed to the base handler only while no order is held, so
                // refreshing an order already on screen skips that handling and relies on the
                // pull-to-refresh spinner instead.
                if (getTableOrder() == null) {
                    super.onLoadingStarted(dataSource);
                }
            }

            @Override
            public void onUpdateStarted(DataSourceV2<TableOrder> dataSource) {
                super.onUpdateStarted(dataSource);
                if (!mPullToRefreshAttacher.isRefreshing()) {
                    mPullToRefreshAttacher.setRefreshing(true);
                }
            }

            // Stores the order first because updateUI reads getTableOrder. A closed order ends the
            // visit: the manager completes it and the receipt opens with Cash as the payment type.
            @Override
            public void onDataUpdated(DataSourceV2<TableOrder> dataSource) {
                TableOrder tableOrder = dataSource.getData();
                updateTableOrder(tableOrder);

                final DineInOrderActivity activity = DineInOrderActivity.this;
                if (tableOrder.isClosed()) {
                    orderManager.completeTableOrder();
                    ActivityNav.gotoReceipt(activity, getMenuType(), restaurant, false,
                            tableOrder, null, Restaurant.PaymentType.Cash, null, true,
                            "", "", mTacitApp.getReceiptActivity());
                } else {
                    updateUI();
                    updateTableOrder(tableOrder);
                }

                // Cached data can arrive while the service request still runs, so the spinner is
                // stopped only once service loading is no longer part of the state.
                if (!dataSource.getState().includes(DataSourceState.SERVICE_DATA_LOADING) && mPullToRefreshAttacher.isRefreshing()) {
                    mPullToRefreshAttacher.setRefreshing(false);
                }
            }

            @Override
            protected void onError(DataSourceV2<TableOrder> dataSource, ResponseError error) {
                super.onError(dataSource, error);
                // Same rule as on update: an error from the cache stage leaves the spinner on
                // while the service load continues.
                if (!dataSource.getState().includes(DataSourceState.SERVICE_DATA_LOADING) && mPullToRefreshAttacher.isRefreshing()) {
                    mPullToRefreshAttacher.setRefreshing(false);
                }
            }
        };

        // Callers check this id against -1 before reaching here, so the lookup always uses a real
        // table order id.
        int orderId = orderManager.getTableOrderId();
        mTableOrderDataSource = activity.getDataManager().getTableOrderDataSource(restaurant, orderId);
        mTableOrderDataSource.addListener(mDataSourceHandler);

        if (!mTableOrderDataSource.getState().isDataLoading()) {
            mTableOrderDataSource.reloadData();
        }
    }

    /**
     * Only the few-items flag, the reorder marker and the table order are kept; mOrderItems and
     * mCurrentPageNum start fresh after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_GETTING_FEW_FLAG, mGettingFewFlag);
        outState.putString(KEY_REORDER_SHOWN_FOR, mReorderShownFor);

        outState.putParcelable(KEY_TABLE_ORDER, getTableOrder());
    }

    public TableOrder getTableOrder() {
        return mTableOrder;
    }

    /**
     * Stores the order, and when it carries any discount clears the restaurant-level discount, so
     * only the order's discounts apply. The null checks are needed because onCreate calls this
     * before the fragments exist. A null order is stored and passed to the right fragment as is.
     */
    public void updateTableOrder(TableOrder tableOrder) {
        mTableOrder = tableOrder;

        if (tableOrder != null && Utils.hasAnyDiscount(tableOrder)) {
            getRestaurant().setRestaurantDiscount(null);
        }

        if (mDineInLeftTabFragment != null) {
            mDineInLeftTabFragment.update(false);
        }

        if(mDineInRightTabFragment != null) {
            mDineInRightTabFragment.update(tableOrder);
        }
    }

    @Override
    public void onRestaurantUpdated(Restaurant restaurant) {
        // A refreshed restaurant can bring its discount back, so the discount rule from
        // updateTableOrder is applied again to the current order.
        super.onRestaurantUpdated(restaurant);

        TableOrder tableOrder = getTableOrder();
        if (tableOrder != null && Utils.hasAnyDiscount(tableOrder)) {
            getRestaurant().setRestaurantDiscount(null);
        }
    }


    /**
     * Starts or reloads the table-order data source, but only when the manager has a table order
     * id (not -1) and reports check-in for this restaurant; otherwise nothing happens. The data
     * source is created at most once per activity.
     */
    public void updateDataSource() {

        OrderServiceManager orderManager = getOrderManager();
        Restaurant restaurant = getRestaurant();
        int orderId = orderManager.getTableOrderId();

            if (orderId != -1 && orderManager.isCheckedIn(restaurant)) {
                if (mTableOrderDataSource == null) {
                    initDataSource(this, orderManager, restaurant);
                }
                mTableOrderDataSource.reloadData(false, false);
            }
    }

    /**
     * Builds new fragment instances on each call, replacing the old ones, so later calls to update
     * reach only the fragments created here. A signed-in customer with a table order and no added
     * items sees the table order tab; everyone else sees the queue tab. commitAllowingStateLoss
     * lets this run from callbacks that may arrive after the state was saved.
     */
    private void setupTabFragment() {
        OrderServiceManager orderManager = getOrderManager();
        mDineInLeftTabFragment = DineInLeftTabFragment.newInstance(orderManager.hasTableOrder(getRestaurant()));
        mDineInRightTabFragment = DineInRightTabFragment.newInstance().setPullToRefreshAttacher(mPullToRefreshAttacher);

        TableOrder tableOrder = getTableOrder();
        // A restored order is shown in the new right fragment at once, and the data source is
        // started if it doesn't exist yet.
        if (tableOrder != null) {
            mDineInRightTabFragment.update(tableOrder);
            if (mTableOrderDataSource == null) {
                updateDataSource();
            }
        }


        if (!getCustomerManager().getCustomer().isGuest() && orderManager.hasTableOrder(getRestaurant()) && !orderManager.hasAddedOrderItems()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.dine_in_fragment, mDineInRightTabFragment).commitAllowingStateLoss();

        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.dine_in_fragment, mDineInLeftTabFragment).commitAllowingStateLoss();

        }

    }

    /**
     * Besides the base class handling, two requests are handled here. An edited order item comes
     * back in the "orderItem" extra; when that extra is absent, the item kept in the cache manager
     * is used instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_OPTION:
                if (resultCode == RESULT_OK) {
                    OrderMenuItem updatedItem = data.getParcelableExtra("orderItem");
                    if (updatedItem == null) {
                        updatedItem = getCacheManager().getExtraOrderMenuItem();
                    }
                    getOrderManager().updateOrderItemOrOption(updatedItem, getRestaurant(), getMenuType());
                }
                break;
            case REQUEST_CODE_ADD_CARD:
                if (resultCode == RESULT_OK) {
                    // A card was added, so the seating that needed it is created now.
                    createTableSeating(ActivityNav.AnimType.SlideFromBottomToTop);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-registers the handler removed in onPause, and shows the spinner if cached data is
        // still loading, so the user sees a load that began while the screen was hidden.
        if (mTableOrderDataSource != null) {
            mTableOrderDataSource.addListener(mDataSourceHandler);
            if (mTableOrderDataSource.getState().includes(DataSourceState.CACHE_DATA_LOADING) && !mPullToRefreshAttacher.isRefreshing()) {
                mPullToRefreshAttacher.setRefreshing(true);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Detaching here means data source events while paused don't touch the fragments or start
        // the receipt activity.
        if (mTableOrderDataSource != null) {
            mTableOrderDataSource.removeListener(mDataSourceHandler);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();


        // The left fragment keeps the check-in state it was built with; when the manager now
        // reports a different one, the tabs are rebuilt and the reorder marker is cleared.
        if (getOrderManager().isCheckedIn(getRestaurant()) != mDineInLeftTabFragment.isCheckedIn()) {

            mReorderShownFor = "";
            setupTabFragment();
        }
    }

    @Override
    protected void onOrderChanged(Intent intent) {
        super.onOrderChanged(intent);


        // The broadcast extra tells whether an item was added, which the left fragment uses when
        // refreshing.
        boolean added = intent.getBooleanExtra("OrderServiceManager.ORDER_ITEM_ADDED", false);

        mDineInLeftTabFragment.update(added);
        mDineInRightTabFragment.updateBageCountUI();
        // Same check-in comparison as in onRestart, so a change in check-in state announced with
        // an order change also rebuilds the tabs.
        if (getOrderManager().isCheckedIn(getRestaurant()) != mDineInLeftTabFragment.isCheckedIn()) {
            mReorderShownFor = "";
            setupTabFragment();
        }
    }

    @Override
    public void onReOrderClick(DineInLeftTabFragment fragment, OrderMenuItem orderItem) {
        reorderItem(orderItem);
    }

    @Override
    public void onTabClick(DineInLeftTabFragment fragment) {

        gotoRightTabFragment();
    }

    /**
     * Three outcomes. A checked-in guest is sent to sign in, and the table order tab opens after
     * sign-in. A checked-in customer without a table order id gets a seating created first, and
     * this method is called again. Any other case switches to the right tab at once, including
     * when not checked in.
     */
    private void gotoRightTabFragment() {

        OrderServiceManager orderManager = getOrderManager();

        if (orderManager.isCheckedIn(getRestaurant())) {
            if (getCustomerManager().getCustomer().isGuest()) {
                StartActivityForResultFragment.newInstance(
                        new Intent(DineInOrderActivity.this, SignInActivity.class)
                                .putExtra("POPUP_INFO", getString(R.string.msg_sign_in_to_see_table)),
                        new SignedInAction().setParam(KEY_BTN, BTN_TABLE_ORDER))
                        .setAnimType(ActivityNav.AnimType.SlideFromBottomToTop)
                        .start(DineInOrderActivity.this);

                return;

            } else {
                // No table order yet: create the seating first, then show the table tab.
                if (orderManager.getTableOrderId() == -1) {
                    orderManager.createSeating(orderManager.getTableRestaurantId(), orderManager.getTableNum(), orderManager.getSeatingNum(), new RequestStateHandler<TableOrder>(this) {
                        @Override
                        protected void onSuccess(TableOrder result) {
                            // A non-empty processing message counts as a failure even on a
                            // successful response: the local seating is dropped and the message
                            // shown.
                            String processingMessage = result.getProcessingMessage();
                            if (!TextUtils.isEmpty(processingMessage)) {
                                orderManager.removeTableSeating(false);
                                showErrorAlert(processingMessage);
                                return;
                            }
                            // The new order must contain a seating for this customer and seat
                            // number; without one the local seating is dropped and a generic alert
                            // shown.
                            CustomerSeating csi = result.getCustomerSeating(getCustomerManager().getCustomer().getId(), orderManager.getSeatingNum());
                            if (csi == null) {
                                orderManager.removeTableSeating(false);
                                showErrorAlert();
                                return;
                            }

                            updateTableOrder(result);
                            int tableOrderId = result.getId();
                            long customerSeatingId = csi.getId();
                            // Records the new ids before the recursive call below, which re-reads
                            // getTableOrderId and switches tabs only when that no longer returns
                            // -1.
                            orderManager.setupTableSeating(getRestaurant(), tableOrderId, orderManager.getTableNum(), orderManager.getSeatingNum(),
                                    customerSeatingId);

                            if (mTableOrderDataSource == null) {
                                updateDataSource();
                            }

                            gotoRightTabFragment();
                        }

                        @Override
                        protected void onError(RequestContext rCtx, ResponseError error) {
                            // The seating is removed before the base error handling, so a retry
                            // starts by creating a seating again.
                            orderManager.removeTableSeating(false);
                            super.onError(rCtx, error);
                        }
                    });
                    return;
                }
            }
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.dine_in_fragment, mDineInRightTabFragment).commitAllowingStateLoss();
    }

    /**
     * Keeps the items for proceedPayment, then opens the payment picker, but only when credit card
     * is among the supported payment types; with no types a toast is shown, and with types that
     * exclude credit card nothing further happens. The customer's first masked card is fetched
     * first so the picker can show it.
     */
    @Override
    public void onPickUpFromBarClick(DineInLeftTabFragment fragment, ArrayList<OrderMenuItem> arrayListOrderItems) {


        mOrderItems = arrayListOrderItems;

        final List<Restaurant.PaymentType> paymentTypes = getRestaurant().getSupportedPaymentTypes(getMenuType());
        if (paymentTypes.isEmpty()) {
            showToast(getString(R.string.msg_no_payments_methods));
            return;
        }

            if(paymentTypes.contains(Restaurant.PaymentType.CreditCard))
            {

                // A missing gift program becomes null here; below it is passed as "" in one
                // argument and as null in the next. The loyalty program must be present, as its
                // name is read without a null check.
                final String giftFinal = getRestaurant().getGiftProgram() != null
                        ? getRestaurant().getGiftProgram().getProgramName() : null;
                final String loyaltyFinal = getRestaurant().getLoyaltyProgram().getProgramName();
                final List<Restaurant.PaymentType> paymentTypesFinal = paymentTypes;

                Utils.showProgressDialog(this);
                getPaymentManager().getMaskedCardByCustomerId(getCustomerManager().getCustomer().getId(), new ResponseListener<MaskedCard[]>() {
                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<MaskedCard[]> response) {

                        // The progress dialog is hidden for every response. When there is no
                        // result or an empty card list, the picker opens with an empty mask.
                        Utils.hideProgressDialog(DineInOrderActivity.this);

                        String maskCard = "";
                        if (response.hasResult() && response.getResult().length > 0) {
                            MaskedCard c = response.getResult()[0];
                            maskCard = Utils.getCardMask(c);
                        }
                        {
                            PaymentTypePickerFragmentV2 paymentFragment = PaymentTypePickerFragmentV2.newInstance(
                                    MENU_TYPE_DINE_IN, paymentTypesFinal, false, loyaltyFinal, giftFinal != null ? giftFinal : "", giftFinal
                                    , getRestaurant().getLoyaltyProgram().getProgramName(),maskCard);
                            if (!paymentFragment.isVisible()) {
                                paymentFragment.show(getSupportFragmentManager(), "PAYMENT_TYPE_CHOOSER");
                            }
                        }

                    }
                });

            }

    }


    /**
     * A guest's sign-in replays BTN_PLACE_ORDER with no stored item, so all pending items are
     * placed afterwards.
     */
    @Override
    public void onPlaceMyOrderClick(DineInLeftTabFragment fragment) {

        if (getCustomerManager().getCustomer().isGuest()) {
            StartActivityForResultFragment.newInstance(
                    new Intent(DineInOrderActivity.this, SignInActivity.class)
                            .putExtra("POPUP_INFO", getString(R.string.msg_sign_in_to_see_table)),
                    new SignedInAction().setParam(KEY_BTN, BTN_PLACE_ORDER))
                    .setAnimType(ActivityNav.AnimType.SlideFromBottomToTop)
                    .start(DineInOrderActivity.this);
            return;

        } else {
            placeOrder();
        }

    }


    @Override
    public void onTabClick(DineInRightTabFragment fragment) {

        // The table order tab's own tab button always returns to the queue fragment without any
        // checks.
        getSupportFragmentManager().beginTransaction().replace(R.id.dine_in_fragment, mDineInLeftTabFragment).commitAllowingStateLoss();

    }

    /**
     * Prices the items kept in mOrderItems as an in-restaurant table order on the server. On
     * success, it copies discounts and prices from mOrderMenuItems onto the returned items and
     * opens the order summary with the chosen payment type, the card mask, the table check, the
     * processing message and the delayed flag.
     */
    private void proceedPayment(final Restaurant.PaymentType paymentType, String maskedCard) {
        getOrderManager().calcTotals(this, getRestaurant(), getMenuType(), mOrderItems, true, null,
                OrderType.InRestaurantTableOrder.format(), null, false,
                new RequestStateHandler<CalcTotals>(this) {
                    @Override
                    protected void onSuccess(CalcTotals result) {

                        result.setOrderMenuItems(Utils.applyDiscountsAndPrices(mOrderMenuItems, result.getOrderMenuItems()));

                        ActivityNav.gotoOrderSummary(DineInOrderActivity.this, getRestaurant(),
                                getMenuType(), new ArrayList<OrderMenuItem>(result.getOrderMenuItems()),
                                null, null, null, paymentType, maskedCard, -1.00d, result.getTableCheck(),
                                result.getProcessingMessage(), false, result.isDelayed(), mTacitApp.getOrderSummaryActivityClass());

                    }
                });
    }

    @Override
    public void onPaymentTypeChosen(PaymentTypePickerFragmentV2 fragment, Restaurant.PaymentType paymentType, String maskedCard) {
        proceedPayment(paymentType, maskedCard);


    }

    /**
     * Closing the picker leaves mOrderItems as set; the next pick-up click replaces them.
     */
    @Override
    public void onCancel(PaymentTypePickerFragmentV2 fragment) {

    }

    /**
     * A new seating starts a new visit: pending payment items, the few-items flag and the reorder
     * marker are reset. The tabs are rebuilt before the order is stored so that the new fragments
     * receive it.
     */
    @Override
    protected void onTableSeatingCreated(Restaurant restaurant, TableOrder tableOrder) {
        mOrderItems = null;
        mGettingFewFlag = false;
        mReorderShownFor = "";
        setupTabFragment();
        updateTableOrder(tableOrder);
    }

    /**
     * Needs both fragments, so it may run only after setupTabFragment; the data source handler
     * that calls it is created after that point in onCreate.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        mDineInLeftTabFragment.setItemsToUpdateAndRemove(mItemsToUpdate, mItemsToRemove);
        mDineInRightTabFragment.update(getTableOrder());
    }

    /**
     * The first reorder asks through TableOrderDialogFragment whether to add it to the current few
     * items or place it directly. After "getting few" has been chosen once, later reorders go
     * straight to the pending items with the price and options patched.
     */
    @Override
    public void onReorderItemClick(TableOrderFragment fragment, OrderMenuItem orderItem) {

        if (mGettingFewFlag) {
            orderItem.patchPriceAndOptions();
            reorderItem(orderItem);
        } else {
            TableOrderDialogFragment.newInstance(orderItem).show(DineInOrderActivity.this, "REORDER_TYPE");
        }
    }

    @Override
    public void onGettingFew(TableOrderDialogFragment fragment, OrderMenuItem orderItem) {
        mGettingFewFlag = true;
        orderItem.patchPriceAndOptions();
        reorderItem(orderItem);
    }

    /**
     * Chooses by what the item carries. With a menu item, it goes through addToOrder. Without one
     * and flagged as not mapped, a copy is added to the cache as is. Otherwise the menu item
     * details are loaded and attached to a copy first. Copies keep the item shown in the table
     * order unchanged.
     */
    private void reorderItem(OrderMenuItem orderItem) {

        if (orderItem.getMenuItem() == null) {
            if (orderItem.getNotMappedFlag()) {
                addItemInCache(orderItem.copy());
            } else {
                getRestaurantManager().loadMenuItemDetails(getRestaurant(), orderItem.getMenuItemId(),
                        new RequestStateHandler<MenuItemDetails>(DineInOrderActivity.this) {
                            @Override
                            protected void onSuccess(MenuItemDetails result) {
                                OrderMenuItem oi = orderItem.copy();
                                oi.setMenuItem(result);
                                addItemInCache(oi);
                            }
                        }
                );
            }
        } else {
            addToOrder(orderItem.getMenuItem(), null, null);
        }
    }

    /**
     * Adds one item to the cached pending order, first clearing a cached order that belongs to
     * another restaurant or menu type. The quantity limit applies only when the maximum is above
     * 1: with a maximum of 3, 2 already ordered and 2 more requested, 2 + 2 = 4 > 3, so an alert
     * is shown and nothing is added.
     */
    private void addItemInCache(OrderMenuItem orderItem) {

        OrderServiceManager orderManager = getOrderManager();
        Restaurant restaurant = getRestaurant();

        MenuItem menuItem = orderItem.getMenuItem();
        int menuType = getMenuType();

        if (orderManager.hasAnotherRestaurantOrder(restaurant, menuType)) {
            orderManager.removeOrderFromCache();
        }

        if (menuItem != null) {
            int maxOrderItemQuantity = menuItem.getMaxOrderItemQuantity();
            if (maxOrderItemQuantity > 1 && orderManager.getOrderItemQuantity(menuItem.getId()) + orderItem.getOrderItemQuantity() > maxOrderItemQuantity) {
                AlertFragment.newInstance(String.format(getString(R.string.dialog_max_order_item_quantity), maxOrderItemQuantity, menuItem.getName())).show(this);
                return;
            }
        }
        orderManager.addOrderItem(orderItem, restaurant, menuType);
    }


    /**
     * A guest's sign-in stores this item as a param, so after sign-in only this item is placed; a
     * signed-in customer places a copy at once.
     */
    @Override
    public void onPlaceOrder(TableOrderDialogFragment fragment, OrderMenuItem orderItem) {
        if (getCustomerManager().getCustomer().isGuest()) {
            StartActivityForResultFragment.newInstance(
                    new Intent(DineInOrderActivity.this, SignInActivity.class)
                            .putExtra("POPUP_INFO", getString(R.string.msg_sign_in_to_see_table)),
                    new SignedInAction().setParam(KEY_BTN, BTN_PLACE_ORDER).setParam(KEY_ORDER_ITEM, orderItem))
                    .setAnimType(ActivityNav.AnimType.SlideFromBottomToTop)
                    .start(DineInOrderActivity.this);
        } else {
            placeOrder(orderItem.copy());
        }

    }

    /**
     * A null item means every pending item is placed.
     */
    private void placeOrder() {
        placeOrder(null);
    }

    /**
     * Makes sure a table order id exists before placing items: with -1 a seating is created, with
     * the same failure checks as in gotoRightTabFragment, and its ids are saved before continuing.
     * With an id, the held order is used, and it may still be null.
     */
    private void placeOrder(OrderMenuItem orderItem) {
        final Customer customer = getCustomerManager().getCustomer();
        final OrderServiceManager orderManager = getOrderManager();
        int orderId = orderManager.getTableOrderId();
        if (orderId == -1) {
            orderManager.createSeating(orderManager.getTableRestaurantId(), orderManager.getTableNum(), orderManager.getSeatingNum(), new RequestStateHandler<TableOrder>(DineInOrderActivity.this) {
                @Override
                protected void onSuccess(TableOrder result) {

                    String processingMessage = result.getProcessingMessage();
                    if (!TextUtils.isEmpty(processingMessage)) {
                        orderManager.removeTableSeating(false);
                        showErrorAlert(processingMessage);
                        return;
                    }
                    CustomerSeating csi = result.getCustomerSeating(customer.getId(), orderManager.getSeatingNum());
                    if (csi == null) {
                        orderManager.removeTableSeating(false);
                        showErrorAlert();
                        return;
                    }
                    int tableOrderId = result.getId();
                    long customerSeatingId = csi.getId();
                    orderManager.setupTableSeating(getRestaurant(), tableOrderId, orderManager.getTableNum(), orderManager.getSeatingNum(),
                            customerSeatingId);

                    placeOrder(result, orderItem);
                }

                @Override
                protected void onError(RequestContext rCtx, ResponseError error) {
                    orderManager.removeTableSeating(false);
                    super.onError(rCtx, error);
                }
            });

        } else {
            placeOrder(getTableOrder(), orderItem);
        }
    }

    /**
     * A non-null requirements string lists profile fields the customer still lacks. In that case
     * the profile screen opens with a phone number required, and ProfileCompletedAction resumes
     * here with the same order and item. Only a complete profile lets the items be sent; a null
     * order is fetched from the server first.
     */
    private void placeOrder(TableOrder tableOrder, final OrderMenuItem orderItem) {
        final Customer customer = getCustomerManager().getCustomer();
        final OrderServiceManager orderManager = getOrderManager();
        int orderId = orderManager.getTableOrderId();
        final String formattedRequirements = Utils.formatProfileRequirements(this, customer, true, false);
        if (formattedRequirements != null) {
            String msg = String.format(getString(R.string.dialog_you_need_to_specify),
                    Utils.cropString(customer.getFirst(), MAX_FIRST_NAME_LEN), formattedRequirements);
            StartActivityForResultFragment.newInstance(
                    new Intent(this, ProfileActivity.class)
                            .putExtra("PHONE_NUM_REQUIRED", true)
                            .putExtra("POPUP_INFO", msg),
                    new ProfileCompletedAction()
                            .setParam(KEY_TABLE_ORDER, tableOrder)
                            .setParam(KEY_ORDER_ITEM, orderItem))
                    .setAnimType(ActivityNav.AnimType.SlideFromBottomToTop)
                    .start(this);
            return;
        }

        if (tableOrder == null) {
            orderManager.getTableOrder(getRestaurant(), orderId, new RequestStateHandler<TableOrder>(this) {
                @Override
                protected void onSuccess(TableOrder result) {
                    addItemsToTableOrder(result, orderItem);

                }
            });
        } else {
            addItemsToTableOrder(tableOrder, orderItem);
        }
    }

    /**
     * Sends either one item or all pending items to the customer's seating in the table order. The
     * seat id comes from the order's seating for this customer and seat number, falling back to
     * the manager's stored seating ID when the order has none yet.
     */
    private void addItemsToTableOrder(TableOrder tableOrder, OrderMenuItem orderItem) {

        OrderServiceManager orderManager = getOrderManager();

        long seatingId = orderManager.getSeatingID();

        final boolean placeAll = (orderItem == null);
        final CustomerServiceManager customerManager = getCustomerManager();
        Customer curCustomer = customerManager.getCustomer();
        final int customerId = curCustomer.getId();
        final String seatingNum = orderManager.getSeatingNum();
        final long seatId;
        CustomerSeating customerSeating = tableOrder.getCustomerSeating(customerId, seatingNum);
        if (customerSeating != null) {
            seatId = customerSeating.getId();
        } else {
            seatId = seatingId;
        }
        List<OrderMenuItem> orderMenuItems;
        if (!placeAll) {
            orderMenuItems = new ArrayList<>();
            orderMenuItems.add(orderItem);
        } else {
            // All pending dine-in items are collected; when the table order already has any
            // discount, their own item discounts are cleared.
            orderMenuItems = orderManager.fetchAll(getRestaurant(), MENU_TYPE_DINE_IN, tableOrder);
            if (Utils.hasAnyDiscount(tableOrder)) {
                Utils.clearItemDiscounts(orderMenuItems);
            }
        }

        // No request is sent for an empty list: the table order tab is shown, the data source
        // started and a missing seating recorded locally, so the tap still ends on the table
        // order.
        if (orderMenuItems.isEmpty()) {
            mDineInRightTabFragment.update(tableOrder);
            if (mTableOrderDataSource == null) {
                updateDataSource();
            }
            if (customerSeating == null) {
                orderManager.setupTableSeating(getRestaurant(), tableOrder.getId(), tableOrder.getTable(), seatingNum,
                        (int) seatingId);
            }

            getSupportFragmentManager().beginTransaction().replace(R.id.dine_in_fragment, mDineInRightTabFragment).commitAllowingStateLoss();
            mGettingFewFlag = false;

        } else {

            orderManager.addItemsToTableOrder(getRestaurant(), getMenuType(), seatId, orderMenuItems, new RequestStateHandler<TableOrder>(DineInOrderActivity.this) {
                @Override
                protected void onSuccess(TableOrder result) {

                    // The cached pending items are removed only when all were sent; a single
                    // reordered item never came from that cache.
                    if (placeAll) {
                        orderManager.removeOrderItems();
                    }
                    if (customerSeating == null) {
                        orderManager.setupTableSeating(getRestaurant(), result.getCustomerSeating(customerId, seatingNum).getTableOrderID(), result.getTable(), seatingNum,
                                (int) seatingId);

                    }
                    // The server's returned order goes straight into the data source and its cache
                    // instead of waiting for a reload.
                    if (mTableOrderDataSource != null) {
                        mTableOrderDataSource.updateData(result);
                        mTableOrderDataSource.cacheData(result);
                    }
                    updateTableOrder(result);

                    if (mTableOrderDataSource == null) {
                        updateDataSource();
                    }

                    getSupportFragmentManager().beginTransaction().replace(R.id.dine_in_fragment, mDineInRightTabFragment).commitAllowingStateLoss();
                    // Runs the replace at once so the right fragment is attached before scrollDown
                    // moves it to the newly added items.
                    getSupportFragmentManager().executePendingTransactions();

                    mDineInRightTabFragment.scrollDown();
                    mGettingFewFlag = false;

                }

                @Override
                protected void onError(RequestContext rCtx, ResponseError error) {
                    // These error codes drop the current seating and start a new one.
                    if (error instanceof ApiError) {
                        String errCode = ((ApiError) error).getCode();
                        if ("ERR022".equals(errCode) || "ERR026".equals(errCode)) {
                            getOrderManager().removeTableSeating(false);
                            createTableSeating();
                            return;
                        }
                    }
                    // Any other error, including non-API errors, goes to the base handler and
                    // leaves the pending items in place.
                    super.onError(rCtx, error);
                }


            });
        }
    }

    @Override
    public void onCancel(TableOrderDialogFragment fragment) {

    }


    /**
     * A guest's sign-in keeps this order as a param, and the table order screen opens with it
     * after sign-in; signed-in customers go there at once.
     */
    @Override
    public void onPayNow(DineInRightTabFragment fragment, TableOrder tableOrder) {
        if (getCustomerManager().getCustomer().isGuest()) {
            StartActivityForResultFragment.newInstance(
                    new Intent(DineInOrderActivity.this, SignInActivity.class)
                            .putExtra("POPUP_INFO", getString(R.string.msg_sign_in_to_see_table)),
                    new SignedInAction().setParam(KEY_BTN, BTN_PAY_NOW).setParam(KEY_TABLE_ORDER, tableOrder))
                    .setAnimType(ActivityNav.AnimType.SlideFromBottomToTop)
                    .start(DineInOrderActivity.this);

        } else {
            ActivityNav.gotoTableOrder(this, getRestaurant(), tableOrder);
        }
    }

    /**
     * An empty table order triggers nothing on this screen.
     */
    @Override
    protected void handleEmptyTableOrder() {

    }

    public String getReorderShownFor() {
        return mReorderShownFor;
    }

    public void setReorderShownFor(String value) {
        mReorderShownFor = value;
    }


    /**
     * This screen is finished before the base navigation runs, so it does not remain behind the
     * order screen that opens.
     */
    @Override
    protected void gotoOrder(Restaurant restaurant, int menuType, boolean forceTimePickerDisplay, boolean forceAddressPickerDisplay) {

        finish();
        super.gotoOrder(restaurant, menuType, forceTimePickerDisplay, forceAddressPickerDisplay);
    }

    @Override
    public String getTrackableName() {
        return "DineInOrder";
    }

    /**
     * Replays the action a guest started once sign-in returns RESULT_OK; any other result drops
     * it. Being static, it holds no activity reference: the activity is passed in when the result
     * arrives, and the button code and parcelable params come from setParam. Stored items are
     * copied before use so the replay does not work on the stored instance.
     */
    public static final class SignedInAction extends StartActivityForResultFragment.ActivityResultAction<DineInOrderActivity> {

        @Override
        public void onActivityResult(final DineInOrderActivity activity, Fragment targetFragment, StartActivityForResultFragment fragment, int requestCode, int resultCode, Intent data) {

            if (resultCode == RESULT_OK) {
                int btn = getIntParam(KEY_BTN);
                switch (btn) {
                    case BTN_PAY_NOW:
                        TableOrder tableOrder = (TableOrder) getParcelableParam(KEY_TABLE_ORDER);
                        ActivityNav.gotoTableOrder(activity, activity.getRestaurant(), tableOrder);
                        break;
                    case BTN_PLACE_ORDER:
                        OrderMenuItem orderItem = (OrderMenuItem) getParcelableParam(KEY_ORDER_ITEM);
                        activity.placeOrder(orderItem == null ? null : orderItem.copy());
                        break;
                    case BTN_TABLE_ORDER:
                        activity.gotoRightTabFragment();
                        break;
                }
            }
        }
    }


    /**
     * Hands out the count TextView found in onCreate.
     */
    public TextView getOrderCount() {
        return mOrderCount;
    }

    /**
     * Resumes placeOrder with the stored order and item after the profile screen returns
     * RESULT_OK. That call checks the profile again, so the profile screen reopens if requirements
     * are still missing.
     */
    public static final class ProfileCompletedAction extends StartActivityForResultFragment.ActivityResultAction<DineInOrderActivity> {

        @Override
        public void onActivityResult(
                final DineInOrderActivity activity, Fragment targetFragment, StartActivityForResultFragment fragment,
                int requestCode, int resultCode, Intent data) {

            if (resultCode == RESULT_OK) {
                TableOrder tableOrder = (TableOrder) getParcelableParam(KEY_TABLE_ORDER);
                OrderMenuItem orderItem = (OrderMenuItem) getParcelableParam(KEY_ORDER_ITEM);
                activity.placeOrder(tableOrder, orderItem == null ? null : orderItem.copy());
            }
        }
    }

    /**
     * Restyles the two tab buttons, then switches the fragment. The table order button goes
     * through gotoRightTabFragment, which may first ask a guest to sign in or create a seating, so
     * the tab can look selected before its content appears. Taps on the tab already selected do
     * nothing.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.ordering_table_order_btn) {
                if(mCurrentPageNum != 1) {
                    mCurrentPageNum = 1;
                    mLeftTabBtn.setBackground( getResources().getDrawable(R.drawable.white_btn_bg));
                    mLeftTabBtn.setTextColor(getResources().getColor(R.color.mgn_primary));

                    mRightTabBtn.setTextColor(getResources().getColor(R.color.white));
                    mRightTabBtn.setBackground( getResources().getDrawable(R.drawable.round_courner_btn_bg_red));

                    orderingMyQueue.setBackground(getResources().getDrawable(R.color.transparent));


                    gotoRightTabFragment();
                }

        } else if (viewId == R.id.ordering_my_queue_tab_text) {
                if(mCurrentPageNum != 0) {
                    mCurrentPageNum = 0;

                    mRightTabBtn.setBackground( getResources().getDrawable(R.drawable.white_btn_bg));
                    mLeftTabBtn.setBackground( getResources().getDrawable(R.drawable.round_courner_btn_bg_red));

                    orderingMyQueue.setBackground( getResources().getDrawable(R.drawable.white_btn_bg));

                    mRightTabBtn.setTextColor(getResources().getColor(R.color.mgn_primary));
                    mLeftTabBtn.setTextColor(getResources().getColor(R.color.white));

                    getSupportFragmentManager().beginTransaction().replace(R.id.dine_in_fragment, mDineInLeftTabFragment).commitAllowingStateLoss();

                }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_restaurant_search, menu);
        android.view.MenuItem searchItem = menu.findItem(R.id.right_slide_item);
        menu.findItem(R.layout.bubble_layout);

        // The checked-in icon needs three things: the restaurant allows in-restaurant ordering,
        // the menu type is dine-in or none, and the manager reports check-in.
        if (getRestaurant().getPreferences().getInRestaurantOrderFlag() &&
                (getMenuType() == MENU_TYPE_DINE_IN
                        || getMenuType() == MENU_TYPE_NONE)
                && getOrderManager().isCheckedIn(getRestaurant())) {
            searchItem.setIcon(R.drawable.ic_dine_in_checked_in);
        } else {
            searchItem.setIcon(R.drawable.ic_dine_in);
        }

        return true;
    }


    /**
     * The home button closes the screen. The right item lists checked-in guests when an order is
     * held. Without an order, an open restaurant needs either a card on file (when card validation
     * is required) or goes straight to creating a seating; a closed restaurant does nothing. True
     * is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.right_slide_item) {
            if(mTableOrder != null) {
                ActivityNav.gotoCheckedInGuests(this, getRestaurant(), mTableOrder.getId());
            } else if (getOrderManager().isRestaurantOpen(getRestaurant())) {
                if(getCustomerManager().getCustomer() != null &&
                        (!getCustomerManager().getCustomer().hasCardInVaultFlag() &&
                                getRestaurant().isCardValidationRequired(getMenuType()))) {
                    openAddCardDialog();
                } else {
                    createTableSeating(ActivityNav.AnimType.SlideFromBottomToTop);
                }
            }
        }
        return true;
    }

    /**
     * Asks the customer to enter a card; the positive choice opens PaymentActivity, and its
     * successful result creates the seating in onActivityResult.
     */
    private void openAddCardDialog() {
        String restaurantName = getRestaurant().getName();
        String msg = String.format(getString(R.string.dine_in_requires_card), restaurantName);
        QuestionAlertFragment.newInstance(msg, getString(R.string.enter_card), getString(R.string.cancel)).show(this);
    }

    @Override
    public void onPositiveChosen(QuestionAlertFragment fragment) {
        // Both extras are set on the intent for PaymentActivity; the result arrives under
        // REQUEST_CODE_ADD_CARD.
        Intent addCardIntent = new Intent(this, PaymentActivity.class);
        addCardIntent.putExtra("placeMyOrder", true);
        addCardIntent.putExtra("fromOrder", true);
        startActivityForResult(addCardIntent, REQUEST_CODE_ADD_CARD);
    }

    @Override
    public void onCancel(QuestionAlertFragment fragment) {

    }
}
