/*
 * Shared base for restaurant order screens that keep a local snapshot of the current order and
 * check it against the server. validateOrderItems copies the order manager's items into
 * mOrderMenuItems and sends the mapped ones for an availability check. On success it fills
 * mItemsToRemove and mItemsToUpdate with external ids, and isPlaceOrderEnabled allows ordering
 * only when both lists are empty. waitForValidatedItems lets a caller run code once that check
 * finishes, sharing the pending AsyncResult and a single waiting handler with validateOrderItems.
 * The class also adds a discounted free item when the order qualifies, and reacts to order,
 * account, table-seating and alert events by navigating or clearing the cached order.
 */
package com.lorlalin.core.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantDiscount;
import com.lorlalin.core.api.model.TableOrder;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseOrderActivity extends BaseRestaurantActivity {

    /**
     * Request code for the free-item edit screen; its result carries the edited item under
     * "orderItem".
     */
    private static final int REQUEST_CODE_UPDATE_FREE_ITEM = 2001;

    /**
     * External ids of items that the last successful check returned but whose mandatory choices
     * are not all satisfied.
     */
    protected ArrayList<String> mItemsToUpdate = new ArrayList<>();

    /**
     * External ids of items missing from the result of the last successful availability check.
     */
    protected ArrayList<String> mItemsToRemove = new ArrayList<>();

    /**
     * Snapshot of the order taken at the start of each validateOrderItems call, kept for
     * comparison when the check returns.
     */
    protected final List<OrderMenuItem> mOrderMenuItems = new ArrayList<>();

    private static final String KEY_ITEMS_VALIDATED = "ITEMS_VALIDATED";

    /**
     * Saved across recreation; the pending request and the waiting listener are not, so after a
     * restore only this flag remains.
     */
    private boolean mItemsValidated;

    /**
     * Holds at most one waiter; it is re-attached when validateOrderItems replaces the request and
     * cleared once its request reaches pre-processing.
     */
    private RequestStateHandler<OrderMenuItem[]> mValidateItemsListener;

    /**
     * Non-null only while a check is running; cleared in the request's onPreProcessing or when a
     * new check cancels it.
     */
    private AsyncResult<OrderMenuItem[]> mValidateItemsAsyncResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mItemsValidated = savedInstanceState.getBoolean(KEY_ITEMS_VALIDATED);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_ITEMS_VALIDATED, mItemsValidated);
    }

    protected boolean isPlaceOrderEnabled() {
        // Example: two items and both lists empty gives true, while any id in either list, or an
        // empty order, gives false. Before any check has run, both lists are empty, so a non-empty
        // order already passes.
        return mItemsToUpdate.isEmpty() && mItemsToRemove.isEmpty() && !mOrderMenuItems.isEmpty();
    }

    /**
     * Checks for free item, if exists add it to order.
     *
     * @param orderItems ordered items. Item to remove will be removed from this list
     */
    public void checkForFreeItem(final Restaurant restaurant, final int menuType, final List<OrderMenuItem> orderItems) {
        final OrderServiceManager orderManager = getOrderManager();
        final RestaurantDiscount discount = restaurant.getDiscount(menuType);
        // All must hold: the restaurant has a free-item discount for this menu type, none was
        // added yet, the order is not empty, and its subtotal reaches the minimum. Example: with a
        // minimum of 20, a subtotal of 25 qualifies and 15 does nothing.
        if (discount != null && discount.freeMenuItem() && !orderManager.isFreeItemAdded()
                && !orderItems.isEmpty() && Utils.getSubtotal(orderItems) >= discount.getMinOrderAmount()) {
            // When the item is not cached, details are fetched asynchronously and the item is
            // added in onSuccess; nothing is removed from orderItems on that path.
            MenuItem freeMenuItem = loadMenuItemFromCache(discount.getFreeMenuItemId());
            if (freeMenuItem == null) {
                // free item not cached load it
                getRestaurantManager().loadMenuItemDetails(restaurant, discount.getFreeMenuItemId(),
                        new RequestStateHandler<MenuItemDetails>(this) {
                            @Override
                            protected void onSuccess(final MenuItemDetails result) {
                                result.setHasDiscount(true);
                                OrderMenuItem orderMenuItem = new OrderMenuItem(result, 1);
                                orderMenuItem.setDiscount(discount);
                                // The flag is set only after the details arrive, so a second call
                                // while they load can start another load.
                                orderManager.setFreeItemAdded(true);
                                addToOrder(restaurant, menuType, PendingOrderItem.createFreePendingOrderItem(
                                        menuType, restaurant, result, orderMenuItem));
                            }
                        });
            } else if (orderItems != null) {
                // With more than one item, the first item named like the free item is removed from
                // the manager's order and from the passed list. Example: [Soda, Fries] with Fries
                // free drops the paid Fries before the discounted one is added. With a single item
                // nothing is removed. This removal uses getRestaurant() and getMenuType(), not the
                // parameters.
                if (orderItems.size() > 1) {
                    OrderMenuItem itemToRemove = null;
                    for (OrderMenuItem item : orderItems) {
                        if (item.getName().equals(freeMenuItem.getName())) {
                            itemToRemove = item;
                            getOrderManager().removeOrderItem(getRestaurant(), getMenuType(), item.getExternalId());
                            break;
                        }
                    }
                    if (itemToRemove != null) {
                        orderItems.remove(itemToRemove);
                    }
                }
                // free item already loaded
                freeMenuItem.setHasDiscount(true);
                // Quantity 1 with the discount attached marks this entry as the free item.
                OrderMenuItem orderMenuItem = new OrderMenuItem(freeMenuItem, 1);
                orderMenuItem.setDiscount(discount);
                orderManager.setFreeItemAdded(true);
                addToOrder(restaurant, menuType, PendingOrderItem.createFreePendingOrderItem(
                        menuType, restaurant, freeMenuItem, orderMenuItem));
            }
        }
    }

    protected boolean itemsValidated() {
        return mItemsValidated;
    }

    private void setItemsValidated(boolean validated) {
        mItemsValidated = validated;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_UPDATE_FREE_ITEM:
                if (resultCode == RESULT_OK) {
                    // Assumes data is non-null whenever the result is RESULT_OK.
                    final OrderMenuItem orderItem = data.getParcelableExtra("orderItem");
                    getOrderManager().updateOrderItemOrOption(orderItem, getRestaurant(), getMenuType());
                }
                break;
        }
    }

    @Override
    protected void onOrderChanged(Intent intent) {
        super.onOrderChanged(intent);

        // A missing extra falls back to REMOVE_REASON_UNKNOWN.
        int reason = intent.getIntExtra("OrderServiceManager.REMOVE_REASON", OrderServiceManager.REMOVE_REASON_UNKNOWN);

        if (reason == OrderServiceManager.REMOVE_REASON_EXPIRED) {
            // An expired order reopens the order screen without forcing the time or address
            // picker.
            gotoOrder(getRestaurant(), getMenuType(), false, false);
        } else if (reason == OrderServiceManager.REMOVE_REASON_USER_INTERACTION && !getOrderManager().hasOrder()) {
            ActivityNav.gotoRestaurantDetail(this, getRestaurant());
        }
    }

    @Override
    protected void onUserAccountChanged(Customer customerProfile, boolean signedIn, boolean signedOut) {
        super.onUserAccountChanged(customerProfile, signedIn, signedOut);

        if (signedOut) {
            final OrderServiceManager orderManager = getOrderManager();
            // The cache is cleared only when there is an order or a check-in to clear.
            if (orderManager.hasOrder() || orderManager.isCheckedIn()) {
                orderManager.clearOrderCache();
            }
        }
    }

    @Override
    protected void onTableSeatingCreated(Restaurant restaurant, TableOrder tableOrder) {
        // Both picker flags are false, and this screen's restaurant and menu type are used.
        gotoOrder(getRestaurant(), getMenuType(), false, false);
    }


    @Override
    public void onClick(AlertFragment fragment, DialogInterface dialog, int which) {
        super.onClick(fragment, dialog, which);
        final Restaurant restaurant = getRestaurant();
        // After the base alert handling, a dine-in menu with in-restaurant ordering and no table
        // order for the restaurant leads to handleEmptyTableOrder.
        if (getMenuType() == MENU_TYPE_DINE_IN
                && restaurant.getPreferences().getInRestaurantOrderFlag()
                && !getOrderManager().hasTableOrder(restaurant)) {
            handleEmptyTableOrder();
        }
    }

    public void waitForValidatedItems(final OnOrderItemsValidate listener) {
        // No check is running, so the listener fires right away only if the last check succeeded;
        // otherwise it is not called.
        if (mValidateItemsAsyncResult == null) {
            if (itemsValidated()) {
                listener.onOrderItemsValidated();
            } else if (mValidateItemsAsyncResult != null) {
                waitForValidatedItems(listener);
            }
        } else {
            // A check is running, so a handler is attached that calls the listener on success;
            // onError is overridden empty, so on failure neither the listener nor the base error
            // handling runs.
            mValidateItemsListener = new RequestStateHandler<OrderMenuItem[]>(this) {
                @Override
                protected void onSuccess(final OrderMenuItem[] result) {
                    listener.onOrderItemsValidated();
                }

                @Override
                protected void onError(RequestContext rCtx, ResponseError error) {
                }

                @Override
                protected void onPreProcessing(Response<OrderMenuItem[]> response) {
                    super.onPreProcessing(response);
                    // Clears the waiter before the result is handled, so a later
                    // validateOrderItems does not re-attach a finished handler;
                    // onExecutionFinished closes the onExecutionStarted call made before
                    // attaching.
                    mValidateItemsListener = null;
                    onExecutionFinished();
                }
            };
            mValidateItemsListener.onExecutionStarted();
            // Overwrites any earlier waiter in the field; that earlier handler stays attached to
            // its own request.
            mValidateItemsAsyncResult.addListener(mValidateItemsListener);
        }
    }

    public void validateOrderItems() {
        if (mValidateItemsAsyncResult != null) {
            // A new check supersedes the running one.
            mValidateItemsAsyncResult.cancel();
            mValidateItemsAsyncResult = null;
        }
        final OrderServiceManager orderManager = getOrderManager();
        final Restaurant restaurant = getRestaurant();
        final int menuType = getMenuType();
        // Skips validation when the manager's order belongs to another restaurant or menu type;
        // the snapshot and the validated flag stay as they were.
        if (orderManager.getRestaurantId() != restaurant.getId()
                || orderManager.getCurrentMenuType() != menuType) {
            return;
        }
        mOrderMenuItems.clear();

        List<OrderMenuItem> orderMenuItems = orderManager.fetchAll(restaurant, menuType);
        mOrderMenuItems.addAll(orderMenuItems);

        // Only mapped items are sent; items flagged as not mapped never enter either result list.
        ArrayList<OrderMenuItem> omis = new ArrayList<>();
        for (OrderMenuItem omi : mOrderMenuItems) {
            if (!omi.getNotMappedFlag()) {
                omis.add(omi);
            }
        }
        // With nothing to check, the method returns without touching the validated flag, so
        // itemsValidated keeps its earlier value.
        if (omis.isEmpty()) {
            return;
        }
        // Reset before the request so waiters see the check as unfinished.
        setItemsValidated(false);
        mValidateItemsAsyncResult = orderManager.checkOrderItemsAvailability(
                restaurant, menuType, omis, new RequestStateHandler<OrderMenuItem[]>(this, false) {
                    @Override
                    protected void onPreProcessing(Response<OrderMenuItem[]> response) {
                        super.onPreProcessing(response);
                        // Clearing the handle here, before onSuccess or onError runs, marks the
                        // check as finished for waitForValidatedItems.
                        mValidateItemsAsyncResult = null;
                    }

                    @Override
                    protected void onSuccess(final OrderMenuItem[] result) {
                        setItemsValidated(true);
                        final List<OrderMenuItem> items = Arrays.asList(result);

                        mItemsToRemove.clear();
                        mItemsToUpdate.clear();
                        // The snapshot is walked from the end, so ids land in reverse order.
                        // Example: a snapshot [A, B] where the server returns only B, and B has an
                        // unmet mandatory option, gives mItemsToRemove [A] and mItemsToUpdate [B].
                        for (int i = mOrderMenuItems.size() - 1; i >= 0; i--) {
                            final OrderMenuItem item = mOrderMenuItems.get(i);
                            if (item.getNotMappedFlag()) {
                                continue;
                            }
                            if (!Utils.containsOrderItems(items, item)) {
                                mItemsToRemove.add(item.getExternalId());
                            } else if (item.getMenuItem() != null && !item.isAllMandatorySatisfied()) {
                                mItemsToUpdate.add(item.getExternalId());
                            }
                        }
                        // The base updateUI does nothing; subclasses override it to refresh from
                        // the new lists.
                        updateUI();
                    }

                    @Override
                    protected void onError(RequestContext rCtx, ResponseError error) {
                        // A failed check leaves validated false and keeps the previous remove and
                        // update lists.
                        setItemsValidated(false);
                        super.onError(rCtx, error);
                    }
                });

        // Moves a waiter from a cancelled earlier request onto the new one.
        if (mValidateItemsListener != null) {
            mValidateItemsAsyncResult.addListener(mValidateItemsListener);
        }
    }

    protected void updateUI() {
    }

    @Override
    protected boolean shakeOrderBubble() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
    }

    protected void handleEmptyTableOrder() {
        // Opens the order screen with both the time picker and the address picker forced.
        gotoOrder(getRestaurant(), getMenuType(), true, true);
    }

    protected void gotoOrder(Restaurant restaurant, int menuType, boolean forceTimePickerDisplay, boolean forceAddressPickerDisplay) {
        // The order screen class comes from the application object.
        ActivityNav.gotoOrder(this, restaurant, menuType, forceTimePickerDisplay, forceAddressPickerDisplay, mTacitApp.getOrderActivityClass());
    }

    /**
     * Callback passed to waitForValidatedItems.
     */
    public interface OnOrderItemsValidate {
        void onOrderItemsValidated();
    }
}
