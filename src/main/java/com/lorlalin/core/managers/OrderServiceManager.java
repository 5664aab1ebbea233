/*
 * Keeps the customer's in-progress order for one restaurant and menu type in an OrderCacheManager,
 * and sends order, table-seating, totals, availability, promo and secure-card requests to the
 * backend. Local edits such as adding, updating or removing items, table seating and expiry change
 * the cached order info, re-run rearrangeOrderItems to reapply the single item discount and merge
 * equal lines, mark the cache changed, and announce the outcome through ACTION_ORDER_UPDATED local
 * broadcasts. Pick-up times come from validatePickUpTime, which fits today's menu and restaurant
 * time frames to the nearest time the kitchen can meet. Remote calls go through the inherited
 * request method, and some handlers clear the local order or seating on success or on specific
 * error codes.
 */
package com.lorlalin.core.managers;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.ExecutionStateListener;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.util.CommonUtils;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.AvailabilitySchedule;
import com.lorlalin.core.api.model.CalcTotals;
import com.lorlalin.core.api.model.CardOffers;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerMembership;
import com.lorlalin.core.api.model.CustomerSeating;
import com.lorlalin.core.api.model.DeliveryAddress;
import com.lorlalin.core.api.model.DeliveryCharge;
import com.lorlalin.core.api.model.Discount;
import com.lorlalin.core.api.model.LoadPromo;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.MinTargetTime;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.OrderType;
import com.lorlalin.core.api.model.PaymentData;
import com.lorlalin.core.api.model.PromoResult;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantDiscount;
import com.lorlalin.core.api.model.RestaurantPreference;
import com.lorlalin.core.api.model.SecureCardResponse;
import com.lorlalin.core.api.model.TableOrder;
import com.lorlalin.core.api.requests.AddItemsToTableOrderRequest;
import com.lorlalin.core.api.requests.CalcTotalsRequest;
import com.lorlalin.core.api.requests.CheckOrderItemsAvailabilityRequest;
import com.lorlalin.core.api.requests.DeliveryOrderRequest;
import com.lorlalin.core.api.requests.MinTargetTimeRequest;
import com.lorlalin.core.api.requests.OrderItemsRequest;
import com.lorlalin.core.api.requests.QuickOrderRequest;
import com.lorlalin.core.api.requests.SecureCardRequestCardProgram;
import com.lorlalin.core.api.requests.SecureCardRequestRestaurant;
import com.lorlalin.core.api.requests.SecureRequestAble;
import com.lorlalin.core.api.requests.TakeOutOrderRequest;
import com.lorlalin.core.api.requests.UpdateOrderRequest;
import com.lorlalin.core.app.ServiceManagerContext;
import com.lorlalin.core.app.Settings;
import com.lorlalin.core.managers.datasource.TableOrderDataSource;
import com.lorlalin.core.managers.handlers.PlaceOrderHandler;
import com.lorlalin.core.new_arch.data.source.vo.Resource;
import com.lorlalin.core.utils.RestaurantUtils;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class OrderServiceManager extends BaseServiceManager implements OrderDataSource {

    /**
     * Action of every order-change broadcast sent here; the EXTRA_ keys below describe what
     * changed, and "orderCount" always carries the item count after the change.
     */
    public static final String ACTION_ORDER_UPDATED = "OrderServiceManager.ORDER_UPDATED";
    public static final String EXTRA_ORDER_ITEM_ADDED = "OrderServiceManager.ORDER_ITEM_ADDED";
    public static final String EXTRA_ORDER_ITEM_REMOVED = "OrderServiceManager.ORDER_ITEM_REMOVED";
    public static final String EXTRA_ORDER_REMOVED = "OrderServiceManager.ORDER_REMOVED";
    /**
     * Carries one of the REMOVE_REASON_ values below; broadcasts that remove items or the whole
     * order set it, and plain additions or updates leave it out.
     */
    public static final String EXTRA_REMOVE_REASON = "OrderServiceManager.REMOVE_REASON";
    public static final String EXTRA_REMOVED_ITEMS = "OrderServiceManager.REMOVED_ITEMS";
    public static final int REMOVE_REASON_UNKNOWN = 0;
    public static final int REMOVE_REASON_USER_INTERACTION = 1;
    public static final int REMOVE_REASON_ORDER_COMPLETED = 2;
    public static final int REMOVE_REASON_EXPIRED = 3;
    public static final int REMOVE_REASON_NOT_AVAILABLE = 4;
    public static final String EXTRA_RESTAURANT_NAME = "OrderServiceManager.RESTAURANT_NAME";
    /**
     * Boolean extra on item-added broadcasts: true when the item was added without changing the
     * order's menu type.
     */
    public static final String REORDER_ITEM = "OrderServiceManager.REORDER_ITEM";
    /**
     * Sent with no extras whenever a stored pick-up time is set or cleared through setPickUpTime.
     */
    public static final String ACTION_PICK_UP_TIME_CHANGED = "OrderServiceManager.PICK_UP_TIME_CHANGED";

    /**
     * Owns the order info that nearly every method here reads and mutates; all state of the
     * current order lives there, not in this class.
     */
    protected OrderCacheManager mOrderCacheManager;
    /**
     * Server-supplied earliest target time; getPickUpTime never returns a time earlier than it
     * once it is set.
     */
    private MinTargetTime minTargetTime;

    public MinTargetTime getMinTargetTime() {
        return minTargetTime;
    }

    public void setMinTargetTime(MinTargetTime minTargetTime) {
        this.minTargetTime = minTargetTime;
    }

    /**
     * Builds its own cache manager from the same context; the second constructor lets a caller
     * inject one.
     */
    public OrderServiceManager(ServiceManagerContext context) {
        this(context, new OrderCacheManager(context));
    }

    public OrderServiceManager(ServiceManagerContext context, OrderCacheManager orderCacheManager) {
        super(context);
        mOrderCacheManager = orderCacheManager;
    }

    @Override
    public BaseManager.Initializer getInitializer() {
        return new BaseManager.AsyncInitializer();
    }

    /**
     * The cache is initialised first, so a cache failure returns false without initialising the
     * base manager.
     */
    @Override
    protected boolean init() {
        if (!mOrderCacheManager.init()) {
            return false;
        }
        return super.init();
    }

    @Override
    protected String buildURL(String action) {
        Settings settings = getManagerContext().getSettings();
        return String.format("%s%s/v%s/%s", settings.getBaseUrl(), settings.getOrderServiceName(), settings.getApiVersion(), action);
    }

    public void commitChanges() {
        mOrderCacheManager.commitChanges();
    }

    /**
     * Reports the cached menu type only for the restaurant that owns the current order; any other
     * restaurant gets MENU_TYPE_NONE.
     */
    public int getMenuType(@NonNull Restaurant restaurant) {
        return (restaurant.getId() == mOrderCacheManager.getOrderInfo().getRestaurantID()) ? mOrderCacheManager.getOrderInfo().getMenuType() : MENU_TYPE_NONE;
    }

    public int getCurrentMenuType() {
        return mOrderCacheManager.getOrderInfo().getMenuType();
    }

    public void setCurrentMenuType(int currentMenyType) {
        mOrderCacheManager.getOrderInfo().setMenuType(currentMenyType);
    }

    public String getRestaurantName() {
        return mOrderCacheManager.getOrderInfo().getRestaurantName();
    }

    /**
     * Membership codes are stored per restaurant id; a restaurant with no stored entry yields
     * null.
     */
    public String getMembershipCode(@NonNull Restaurant restaurant) {
        OrderCacheManager.MembershipCode mc = mOrderCacheManager.getOrderInfo().getMembershipCode(restaurant.getId());
        return (mc == null) ? null : mc.membershipCode;
    }

    /**
     * No stored entry counts as ignored, so a restaurant never asked for a code reports true here.
     */
    public boolean isMembershipCodeIgnored(@NonNull Restaurant restaurant) {
        OrderCacheManager.MembershipCode mc = mOrderCacheManager.getOrderInfo().getMembershipCode(restaurant.getId());
        return (mc == null) ? true : mc.ignore;
    }

    /**
     * True once any entry exists for the restaurant, whether it holds a code or was marked
     * ignored.
     */
    public boolean isMembershipCodeRequested(@NonNull Restaurant restaurant) {
        return mOrderCacheManager.getOrderInfo().getMembershipCode(restaurant.getId()) != null;
    }

    public boolean isMembershipCodeForEntireOrder(@NonNull Restaurant restaurant) {
        OrderCacheManager.MembershipCode mc = mOrderCacheManager.getOrderInfo().getMembershipCode(restaurant.getId());
        return (mc == null) ? false : mc.isForEntireOrder;
    }

    /**
     * Stores the code locally first; the remote sync below runs only for a non-empty code that
     * applies to the whole order.
     */
    public void setMembershipCode(final @NonNull Restaurant restaurant, String membershipCode, boolean isForEntireOrder) {
        mOrderCacheManager.getOrderInfo().setMembershipCode(restaurant.getId(), membershipCode, isForEntireOrder);

        if (!TextUtils.isEmpty(membershipCode) && isForEntireOrder) {
            CustomerServiceManager customerManager = getManagerContext().getCustomerManager();
            Customer customer = customerManager.getCustomer();
            CustomerMembership cm = Utils.findCustomerMembership(customer, restaurant.getId());

            // Syncs only for registered customers, and only when they have no membership for this
            // restaurant yet or the stored one differs from the new code, so re-entering the same
            // code sends nothing.
            if (!customer.isGuest() &&
                    (((cm == null) && (!TextUtils.isEmpty(membershipCode))) ||
                            ((cm != null) && (!membershipCode.equals(cm.getMembershipCode()))))) {
                // The listener is empty, so the outcome of the sync is not reported back and the
                // local code stays stored either way.
                customerManager.addOrUpdateMembershipNum(customer, restaurant, membershipCode, new ResponseListener<CustomerMembership[]>() {
                    @Override
                    public void onResponseReceive(RequestContext rCtx, Response<CustomerMembership[]> response) {
                    }
                }, null);
            }
        }
    }

    public void ignoreMembershipCode(@NonNull Restaurant restaurant) {
        mOrderCacheManager.getOrderInfo().ignoreMembershipCode(restaurant.getId());
    }

    public boolean isUpsellShown() {
        return (mOrderCacheManager.getOrderInfo().isUpsellShown());
    }

    /**
     * Every flag setter persists through setOrderChanged(false), whereas removeOrder passes true.
     */
    public void setUpsellShown(boolean value) {
        mOrderCacheManager.getOrderInfo().setUpsellShown(value);
        mOrderCacheManager.setOrderChanged(false);
    }

    public boolean isFreeItemAdded() {
        return mOrderCacheManager.getOrderInfo().isFreeItemAdded();
    }

    public void setFreeItemAdded(boolean value) {
        mOrderCacheManager.getOrderInfo().setFreeItemAdded(value);
        mOrderCacheManager.setOrderChanged(false);
    }

    /**
     * Only top-level lines are searched, and the loop stops after the first line with the given
     * external id, so nested options and later duplicates are left alone.
     */
    public void removeOrderItem(@NonNull Restaurant restaurant, int menuType, @NonNull String externalId) {
        ArrayList<OrderMenuItem> items = mOrderCacheManager.getOrderInfo().getOrderMenuItems();
        Iterator<OrderMenuItem> iter = items.iterator();
        while (iter.hasNext()) {
            if (iter.next().getExternalId().equals(externalId)) {
                iter.remove();
                // The LiveData is re-published with the same list so observers of getOrderedItems
                // see the removal.
                mOrderCacheManager.setOrderMenuItemOservable(items);
                // Rearranging after the removal re-picks the discounted line and re-merges lines,
                // since the removed line may have carried the discount.
                rearrangeOrderItems(restaurant, menuType, Utils.getSubtotal(mOrderCacheManager.getOrderInfo().getOrderMenuItems()));
                mOrderCacheManager.setOrderChanged(false);
                getManagerContext().sendLocalBroadcast(new Intent(ACTION_ORDER_UPDATED)
                        .putExtra("orderCount", getOrderItemsCount())
                        .putExtra(EXTRA_ORDER_ITEM_REMOVED, true)
                        .putExtra(EXTRA_RESTAURANT_NAME, mOrderCacheManager.getOrderInfo().getRestaurantName()));
                break;
            }
        }

        // An emptied order for this restaurant gives up its restaurant binding (-1), so hasOrder
        // turns false and another restaurant can start an order.
        if ((mOrderCacheManager.getOrderInfo().getRestaurantID() == restaurant.getId()) && mOrderCacheManager.getOrderInfo().getOrderMenuItems().size() == 0) {
            mOrderCacheManager.getOrderInfo().setRestaurantID(-1);
        }
        // Once no items remain the upsell, pick-up time and free-item flags are reset so the next
        // order starts fresh; clearing the pick-up time also sends ACTION_PICK_UP_TIME_CHANGED.
        if (mOrderCacheManager.getOrderInfo().getOrderMenuItems().isEmpty()) {
            setUpsellShown(false);
            setPickUpTime(restaurant, menuType, null);
            mOrderCacheManager.getOrderInfo().setFreeItemAdded(false);
        }
    }

    /**
     * Restaurant id and name are read before clearOrder because it replaces the whole order info;
     * an order counted as removed only if it was bound to a restaurant.
     */
    public void clearOrderCache() {
        boolean orderRemoved = mOrderCacheManager.getOrderInfo().getRestaurantID() != -1;
        String restaurantName = mOrderCacheManager.getOrderInfo().getRestaurantName();
        this.clearOrder();

        getManagerContext().sendLocalBroadcast(new Intent(ACTION_ORDER_UPDATED)
                .putExtra("orderCount", 0)
                .putExtra(EXTRA_RESTAURANT_NAME, restaurantName)
                .putExtra(EXTRA_ORDER_REMOVED, orderRemoved)
                .putExtra(EXTRA_REMOVE_REASON, REMOVE_REASON_USER_INTERACTION)
                .putExtra(EXTRA_REMOVED_ITEMS, new ArrayList<OrderMenuItem>(0)));
    }

    @Override
    public void clearOrder() {
        // Replaces the order info object entirely, then points the LiveData at the new, empty item
        // list.
        mOrderCacheManager.createNewOrderInfo();
        mOrderCacheManager.setOrderMenuItemOservable(mOrderCacheManager.getOrderInfo().getOrderMenuItems());
    }

    public void removeOrderFromCache() {
        removeOrder(REMOVE_REASON_USER_INTERACTION);
    }

    /**
     * The items are copied before the list is cleared so the broadcast can carry what was removed;
     * the restaurant binding and other order info stay as they were.
     */
    public void removeOrderItems() {
        ArrayList<OrderMenuItem> removedItems = new ArrayList<OrderMenuItem>(mOrderCacheManager.getOrderInfo().getOrderMenuItems());
        mOrderCacheManager.getOrderInfo().getOrderMenuItems().clear();
        mOrderCacheManager.setOrderChanged(false);

        getManagerContext().sendLocalBroadcast(new Intent(ACTION_ORDER_UPDATED)
                .putExtra("orderCount", 0)
                .putExtra(EXTRA_RESTAURANT_NAME, mOrderCacheManager.getOrderInfo().getRestaurantName())
                .putExtra(EXTRA_REMOVED_ITEMS, removedItems));
    }

    /**
     * Drops the table seating and, on request, the cached order of the same restaurant. If
     * removeOrder already broadcast the removal, reset turns false so the generic broadcast below
     * is not sent a second time.
     */
    public void removeTableSeating(boolean removeCachedItems) {
        int tableRestaurantId = mOrderCacheManager.getOrderInfo().getTableRestaurantId();
        // resetTableOrder reports whether there was a seating to reset; with none, nothing is
        // persisted or broadcast unless removeOrder sends its own.
        boolean reset = mOrderCacheManager.getOrderInfo().resetTableOrder();
        if (reset) {
            mOrderCacheManager.setOrderChanged(false);
        }
        if (removeCachedItems && (tableRestaurantId != -1) && (tableRestaurantId == mOrderCacheManager.getOrderInfo().getRestaurantID())) {
            reset = reset && (!removeOrder(REMOVE_REASON_USER_INTERACTION));
        }

        if (reset) {
            getManagerContext().sendLocalBroadcast(new Intent(OrderServiceManager.ACTION_ORDER_UPDATED)
                    .putExtra("orderCount", 0)
                    .putExtra(OrderServiceManager.EXTRA_RESTAURANT_NAME, mOrderCacheManager.getOrderInfo().getRestaurantName())
                    .putExtra(EXTRA_ORDER_REMOVED, true)
                    .putExtra(EXTRA_REMOVE_REASON, REMOVE_REASON_USER_INTERACTION)
                    .putExtra(EXTRA_REMOVED_ITEMS, new ArrayList<OrderMenuItem>(0)));
        }
    }

    /**
     * Same flow as removeTableSeating with removal of the cached order always attempted and the
     * reason set to REMOVE_REASON_ORDER_COMPLETED; called after a table order is closed on the
     * server.
     */
    public void completeTableOrder() {
        int tableRestaurantId = mOrderCacheManager.getOrderInfo().getTableRestaurantId();
        boolean reset = mOrderCacheManager.getOrderInfo().resetTableOrder();
        if (reset) {
            mOrderCacheManager.setOrderChanged(false);
        }
        if ((tableRestaurantId != -1) && (tableRestaurantId == mOrderCacheManager.getOrderInfo().getRestaurantID())) {
            reset = reset && (!removeOrder(REMOVE_REASON_ORDER_COMPLETED));
        }

        if (reset) {
            getManagerContext().sendLocalBroadcast(new Intent(OrderServiceManager.ACTION_ORDER_UPDATED)
                    .putExtra("orderCount", 0)
                    .putExtra(OrderServiceManager.EXTRA_RESTAURANT_NAME, mOrderCacheManager.getOrderInfo().getRestaurantName())
                    .putExtra(EXTRA_ORDER_REMOVED, true)
                    .putExtra(EXTRA_REMOVE_REASON, REMOVE_REASON_ORDER_COMPLETED)
                    .putExtra(EXTRA_REMOVED_ITEMS, new ArrayList<OrderMenuItem>(0)));
        }
    }

    //return true if changed, also - send broadcast
    protected boolean removeOrder(int reason) {
        // Name and item list are captured before reset so the broadcast still describes the order
        // that was removed.
        OrderCacheManager.OrderInfo orderInfo = mOrderCacheManager.getOrderInfo();
        String restaurantName = orderInfo.getRestaurantName();
        ArrayList<OrderMenuItem> items = orderInfo.getOrderMenuItems();
        // reset decides whether anything was removed; when it reports no change, nothing is
        // persisted or broadcast and false is returned.
        if (orderInfo.reset(reason)) {
            mOrderCacheManager.setOrderChanged(true);
            getManagerContext().sendLocalBroadcast(new Intent(ACTION_ORDER_UPDATED)
                    .putExtra("orderCount", 0)
                    .putExtra(EXTRA_RESTAURANT_NAME, restaurantName)
                    .putExtra(EXTRA_ORDER_REMOVED, true)
                    .putExtra(EXTRA_REMOVE_REASON, reason)
                    .putExtra(EXTRA_REMOVED_ITEMS, items));
            return true;
        }
        return false;
    }

    @Override
    public MutableLiveData<List<OrderMenuItem>> getOrderedItems() {
        return mOrderCacheManager.getOrderMenuItemObservable();
    }

    @Override
    public LiveData<Resource<TableOrder>> cancelOrder(Restaurant restaurant, TableOrder order) {
        return null;
    }

    @Override
    public LiveData<Resource<TableOrder>> reSubmitOrder(Restaurant restaurant, TableOrder order) {
        return null;
    }

    @Override
    public LiveData<Resource<TableOrder>> placeOrder(Restaurant restaurant, int menuType, List<OrderMenuItem> orderMenuItems, Discount orderDiscount, PaymentData paymentData, Address address, String tableRef, String promocode) {
        return null;
    }

    @Override
    public void removeOrderItem(int menuItemId) {

    }

    /**
     * Adds a new line to the cached order, binding the order to the restaurant on first use. The
     * same instance twice, a null option, or a restaurant other than the bound one throw
     * RuntimeException.
     */
    public void addOrderItem(OrderMenuItem orderItem, @NonNull Restaurant restaurant, int menuType) {
        OrderCacheManager.OrderInfo orderInfo = mOrderCacheManager.getOrderInfo();
        List<OrderMenuItem> items = orderInfo.getOrderMenuItems();

        if (items.contains(orderItem)) {
            throw new RuntimeException();
        }

        for (OrderMenuItem option : orderItem.getAllOptions()) {
            if (option == null) {
                throw new RuntimeException();
            }
        }

        if (orderInfo.getRestaurantID() == -1) {
            orderInfo.setRestaurantID(restaurant.getId());
        } else
            if (orderInfo.getRestaurantID() != restaurant.getId()) {
                throw new RuntimeException();
            }

        // Captured before the menu type is switched: true means the item joined an order already
        // on the same menu type.
        boolean reorder = orderInfo.getMenuType() == menuType;
        List<OrderMenuItem> removedItems = Collections.emptyList();
        // Switching menu type drops lines not offered on the new type; those lines are reported in
        // the broadcast with REMOVE_REASON_NOT_AVAILABLE.
        if (orderInfo.getMenuType() != menuType) {
            orderInfo.setMenuType(menuType);
            removedItems = checkOrderItemsAvailability();
        }
        orderInfo.setRestaurantName(restaurant.getName());
        // Creation time is set only for the first item, so the 24-hour expiry in
        // checkIfOrderExpired counts from when the order was started.
        if (orderInfo.getCreationTime() == null) {
            orderInfo.setCreationTime(new Date());
        }

        items.add(orderItem);

        mOrderCacheManager.setOrderMenuItemOservable(items);

        // Rearranging may merge the new line into an equal existing one or split off a discounted
        // unit, so the list can differ from a plain append.
        rearrangeOrderItems(restaurant, menuType, Utils.getSubtotal(items));
        mOrderCacheManager.setOrderChanged(false);

        Intent intent = new Intent(ACTION_ORDER_UPDATED)
                .setFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING)
                .putExtra("orderCount", getOrderItemsCount())
                .putExtra(EXTRA_ORDER_ITEM_ADDED, true)
                .putExtra(EXTRA_RESTAURANT_NAME, mOrderCacheManager.getOrderInfo().getRestaurantName())
                .putExtra(REORDER_ITEM, reorder);

        if (!removedItems.isEmpty()) {
            intent.putExtra(EXTRA_ORDER_ITEM_REMOVED, true)
                    .putExtra(EXTRA_REMOVED_ITEMS, new ArrayList<OrderMenuItem>(removedItems))
                    .putExtra(EXTRA_REMOVE_REASON, REMOVE_REASON_NOT_AVAILABLE);
        }

        getManagerContext().sendLocalBroadcast(intent);
    }

    private void addOrderItemInner(@NonNull OrderMenuItem orderItem, @NonNull Restaurant restaurant, int menuType) {
    }

    /**
     * Sums quantities over all top-level lines with the id, because one menu item can sit on
     * several lines, for example a split-off discounted unit plus the rest.
     */
    public int getOrderItemQuantity(int menuItemId) {
        int quantity = 0;
        for (OrderMenuItem omi : mOrderCacheManager.getOrderInfo().getOrderMenuItems()) {
            if (omi.getMenuItemId() == menuItemId) {
                quantity += omi.getOrderItemQuantity();
            }
        }
        return quantity;
    }

    /**
     * Copies the edited values onto the stored line or option found by external id, so existing
     * references to that object see the change. Returns false when no line matches; an empty id,
     * another restaurant or another menu type throw.
     */
    public boolean updateOrderItemOrOption(OrderMenuItem orderItem, @NonNull Restaurant restaurant, int menuType) {
        String externalId = orderItem.getExternalId();
        if (TextUtils.isEmpty(externalId)) {
            throw new RuntimeException();
        }
        OrderMenuItem oldOrderItem = findByExternalId(externalId);
        if (oldOrderItem == null) {
            return false;
        }

        if (mOrderCacheManager.getOrderInfo().getRestaurantID() != restaurant.getId()) {
            throw new RuntimeException();
        }
        if (mOrderCacheManager.getOrderInfo().getMenuType() != menuType) {
            throw new RuntimeException();
        }
        oldOrderItem.copyFrom(orderItem);

        rearrangeOrderItems(restaurant, menuType, Utils.getSubtotal(mOrderCacheManager.getOrderInfo().getOrderMenuItems()));
        mOrderCacheManager.setOrderChanged(false);

        getManagerContext().sendLocalBroadcast(new Intent(ACTION_ORDER_UPDATED)
                .putExtra("orderCount", getOrderItemsCount())
                .putExtra(EXTRA_RESTAURANT_NAME, mOrderCacheManager.getOrderInfo().getRestaurantName()));

        return true;
    }

    @Nullable
    public OrderMenuItem findByExternalId(@NonNull String externalId) {
        return findByExternalId(externalId, mOrderCacheManager.getOrderInfo().getOrderMenuItems());
    }

    @Nullable
    private OrderMenuItem findByExternalId(@NonNull String externalId, List<OrderMenuItem> orderMenuItems) {
        if (TextUtils.isEmpty(externalId)) {
            throw new RuntimeException();
        }
        for (OrderMenuItem orderMenuItem : orderMenuItems) {
            if (orderMenuItem.getExternalId().equals(externalId)) {
                return orderMenuItem;
            }
            List<OrderMenuItem> allOptions = orderMenuItem.getAllOptions();
            if (!allOptions.isEmpty()) {
                OrderMenuItem nestedOption = findByExternalId(externalId, allOptions);
                if (nestedOption != null) {
                    return nestedOption;
                }
            }
        }
        return null;
    }

    /**
     * Looks only at top-level lines and returns the first with the id, even when several lines
     * share it.
     */
    @Nullable
    public OrderMenuItem findByMenuItemId(int menuItemId) {
        for (OrderMenuItem orderMenuItem : mOrderCacheManager.getOrderInfo().getOrderMenuItems()) {
            if (orderMenuItem.getMenuItemId() == menuItemId) {
                return orderMenuItem;
            }
        }
        return null;
    }

    /**
     * Only top-level lines (parent id -1) count, so an item present solely as an option of another
     * item returns false.
     */
    public boolean isInCash(int menuItemId) {
        List<OrderMenuItem> result = fetchAll();
        for (OrderMenuItem orderMenuItem : result) {
            if (orderMenuItem != null) {
                if (orderMenuItem.getParentMenuItemId() == -1) {
                    if (orderMenuItem.getMenuItemId() == menuItemId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public int getOrderHash() {
        return mOrderCacheManager.getOrderInfo().getOrderHash();
    }

    /**
     * Returns a copy so callers can iterate while the cached list is rearranged or changed.
     */
    private ArrayList<OrderMenuItem> fetchAll() {
        return new ArrayList<OrderMenuItem>(mOrderCacheManager.getOrderInfo().getOrderMenuItems());
    }

    public @NonNull
    List<OrderMenuItem> fetchAll(@NonNull Restaurant restaurant, int menuType) {
        return fetchAll(restaurant, menuType, null);
    }

    /**
     * Returns the order's lines only for the bound restaurant and menu type of a restaurant that
     * is not browse-only; otherwise an empty list. Items already on the table order are added to
     * the subtotal used for discounts, so a free-item discount can apply once the table order
     * holds other items.
     */
    public @NonNull
    List<OrderMenuItem> fetchAll(@NonNull Restaurant restaurant, int menuType, TableOrder tableOrder) {
        if ((restaurant.getId() == mOrderCacheManager.getOrderInfo().getRestaurantID()) &&
                (menuType == mOrderCacheManager.getOrderInfo().getMenuType()) &&
                (!restaurant.getPreferences().getBrowseOnlyFlag())) {
            float orderItemsSubtotal = Utils.getSubtotal(mOrderCacheManager.getOrderInfo().getOrderMenuItems());
            if (tableOrder != null) {
                orderItemsSubtotal += Utils.getSubtotal(Utils.getAllOrderItems(tableOrder));
            }
            rearrangeOrderItems(restaurant, menuType, orderItemsSubtotal);
            return fetchAll();
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Drops lines whose menu item belongs to no menu of the current menu type and returns them.
     * Lines without a menu item, items in the "Daily Specials" category and items flagged as daily
     * specials are always kept. An empty order returns an empty list at once.
     */
    private List<OrderMenuItem> checkOrderItemsAvailability() {
        OrderCacheManager.OrderInfo orderInfo = mOrderCacheManager.getOrderInfo();
        ArrayList<OrderMenuItem> orderMenuItems = orderInfo.getOrderMenuItems();
        if (orderMenuItems.isEmpty()) {
            return Collections.emptyList();
        }
        int menuType = orderInfo.getMenuType();
        ListIterator<OrderMenuItem> iter = orderMenuItems.listIterator();
        List<OrderMenuItem> removed = null;
        boolean changed = false;
        while (iter.hasNext()) {
            OrderMenuItem orderItem = iter.next();
            MenuItem menuItem = orderItem.getMenuItem();
            if ((menuItem != null) && !menuItem.getCategory().equals("Daily Specials") && !menuItem.isDailySpecial() && menuItem.getMenuIds(menuType).isEmpty()) {
                iter.remove();
                if (removed == null) {
                    removed = new ArrayList<OrderMenuItem>();
                }
                removed.add(orderItem);
                changed = true;
            }
        }
        if (changed) {
            mOrderCacheManager.setOrderChanged(false);
        }
        return removed == null ? Collections.<OrderMenuItem>emptyList() : removed;
    }

    /**
     * Works only on the bound restaurant and menu type when ordering is allowed. First clears
     * every line's discount and gives it to the single most expensive discountable unit, then
     * merges lines that differ only in quantity. Because discounts are wiped and reapplied on each
     * call, it can run after every change.
     */
    protected void rearrangeOrderItems(@NonNull Restaurant restaurant, int menuType, float orderItemsSubtotal) {
        if ((restaurant.getId() == mOrderCacheManager.getOrderInfo().getRestaurantID()) &&
                (menuType == mOrderCacheManager.getOrderInfo().getMenuType()) &&
                (!restaurant.getPreferences().getBrowseOnlyFlag())) {

            ArrayList<OrderMenuItem> orderMenuItems = mOrderCacheManager.getOrderInfo().getOrderMenuItems();

            if (orderMenuItems.isEmpty()) {
                return;
            }

            RestaurantDiscount discount = restaurant.getDiscount(menuType);
            float maxPrice = 0;
            float discountAmount;
            OrderMenuItem itemWithDiscount = null;

            // An order-level discount never applies here. A free-menu-item discount is skipped
            // when the order has one line and the passed subtotal is not above that line's
            // subtotal, meaning nothing else, such as table order items, is ordered with it.
            boolean applyItemDiscount = (discount != null) && (!discount.isOrderDiscount()) && ((!discount.freeMenuItem()) || (orderMenuItems.size() != 1) || (!(orderItemsSubtotal <= Utils.getSubtotal(orderMenuItems))));
            for (OrderMenuItem omi : orderMenuItems) {
                omi.setDiscount(null);
                omi.setDiscountAmount(0.0f);
                if (applyItemDiscount) {
                    MenuItem mi = omi.getMenuItem();
                    if ((mi != null) && mi.hasDiscount()) {
                        if (itemWithDiscount == null) {
                            itemWithDiscount = omi;
                            // The unit price is the line subtotal divided by its quantity.
                            // Example: lines of 1 x 8.00 and 3 x 30.00 total give unit prices 8
                            // and 10, so the second line wins; on a tie the earlier line stays
                            // chosen because the comparison is strict.
                            maxPrice = Utils.getSubtotal(omi) / omi.getOrderItemQuantity();
                        } else {
                            float itemPrice = Utils.getSubtotal(omi) / omi.getOrderItemQuantity();
                            if (itemPrice > maxPrice) {
                                itemWithDiscount = omi;
                                maxPrice = itemPrice;
                            }
                        }
                    }
                }
            }
            if (itemWithDiscount != null) {
                // The amount is computed from the winning unit price and the whole subtotal; a
                // zero result means the discount does not apply and no line is marked.
                discountAmount = Utils.calcDiscount(discount, maxPrice, orderItemsSubtotal);
                if (discountAmount == 0.0f) {
                    itemWithDiscount = null;
                } else {
                    int quantity = itemWithDiscount.getOrderItemQuantity();
                    if (quantity > 1) {
                        // split off a single unit to carry the discount
                        int pos = orderMenuItems.indexOf(itemWithDiscount);
                        int newQuantity = quantity - 1;
                        itemWithDiscount.setOrderItemQuantity(newQuantity);
                        // The copy gets a fresh external id and quantity 1 and is inserted at the
                        // original's index, so it sits before the remaining units. Example: 3 x B
                        // becomes 1 discounted B followed by 2 x B. On the next call that first
                        // line is found first and kept, so it is not split again.
                        itemWithDiscount = itemWithDiscount.copyWithOptionDiscards();
                        itemWithDiscount.setExternalId(UUID.randomUUID().toString());
                        itemWithDiscount.setOrderItemQuantity(1);
                        orderMenuItems.add(pos, itemWithDiscount);
                    }
                    itemWithDiscount.setDiscount(discount);
                    itemWithDiscount.setDiscountAmount(discountAmount);
                }
            }

            // merge identical items; after a merge the same index is checked again
            int i = 0;
            // The index moves on only when no merge happened, so one line can absorb several later
            // duplicates. Example with a maximum of 5: [X x1, Y, X x2] becomes [X x3, Y].
            while (i < orderMenuItems.size()) {
                OrderMenuItem iItem = orderMenuItems.get(i);

                MenuItem menuItem = iItem.getMenuItem();
                if (menuItem == null) {
                    i++;
                    continue;
                }

                int maxQuantity = menuItem.getMaxOrderItemQuantity();
                // Items limited to a quantity of one per line are never merged.
                if (maxQuantity == 1) {
                    i++;
                    continue;
                }

                int iQuantity = iItem.getOrderItemQuantity();
                List<OrderMenuItem> iOptions = iItem.getAllOptions();
                // The discounted line is excluded on both sides so its single unit stays separate
                // from full-price units.
                if (iItem == itemWithDiscount) {
                    i++;
                    continue;
                }

                boolean merged = false;
                for (int j = i + 1; j < orderMenuItems.size(); j++) {
                    OrderMenuItem jItem = orderMenuItems.get(j);
                    if (jItem == itemWithDiscount) {
                        continue;
                    }
                    if (iItem.getMenuItemId() == jItem.getMenuItemId()) {
                        int jQuantity = jItem.getOrderItemQuantity();
                        // This check runs before options are compared, so any two lines of the
                        // same item whose quantities add up past the maximum throw
                        // IllegalStateException even if they would not be merged.
                        if (iQuantity + jQuantity > maxQuantity) {
                            throw new IllegalStateException();
                        }
                        List<OrderMenuItem> jOptions = jItem.getAllOptions();
                        // Lines merge only when options, price, special instructions and
                        // membership code all match, so a line with its own instructions keeps its
                        // own quantity.
                        if ((Utils.compareOrderItemOptions(iOptions, jOptions)) && (CommonUtils.equal(iItem.getPrice(), jItem.getPrice())) && (CommonUtils.equal(iItem.getSpecialInstructions(), jItem.getSpecialInstructions())) && (CommonUtils.equal(iItem.getMembershipCode(), jItem.getMembershipCode()))) {
                            int newQuantity = iQuantity + jQuantity;
                            iItem.setOrderItemQuantity(newQuantity);
                            orderMenuItems.remove(j);
                            merged = true;
                            break;
                        }
                    }
                }
                if (!merged) {
                    i++;
                }
            }
        } else {
            return;
        }
    }

    /**
     * Counts units, not lines: 2 x A plus 1 x B gives 3.
     */
    public int getOrderItemsCount() {
        ArrayList<OrderMenuItem> items = fetchAll();
        int count = 0;
        for (OrderMenuItem item : items) {
            count += item.getOrderItemQuantity();
        }
        return count;
    }

    /**
     * Runs the expiry check first, so a stale order is removed and reported as 0.
     */
    public int getOrderItemsCount(@NonNull Restaurant restaurant) {
        if (restaurant.getId() != mOrderCacheManager.getOrderInfo().getRestaurantID()) {
            return 0;
        } else {
            checkIfOrderExpired(restaurant);
            return getOrderItemsCount();
        }
    }

    /**
     * Expires the bound order when the restaurant has become browse-only, when it was created more
     * than 86,400,000 ms (24 hours) ago, or when no valid pick-up time is left today for its menu
     * type. Orders of other restaurants are not touched.
     */
    public void checkIfOrderExpired(@NonNull Restaurant restaurant) {
        if (!hasOrder() || (restaurant.getId() != mOrderCacheManager.getOrderInfo().getRestaurantID())) {
            return;
        }

        if (restaurant.getPreferences().getBrowseOnlyFlag()) {
            expireOrder();
            return;
        }

        Date creationTime = getOrderCreationTime();
        if ((creationTime != null) && (System.currentTimeMillis() - creationTime.getTime() > 86400000L)) {
            expireOrder();
            return;
        }

        int currentMenuType = getCurrentMenuType();
        // A null result means no time frame today can still be met, which expires the order.
        Date vPickUpTime = validatePickUpTime(restaurant, currentMenuType, null, false);

        if (vPickUpTime == null) {
            expireOrder();
        }
    }

    public boolean hasAddedOrderItems() {
        return (getOrderItemsCount() > 0);
    }

    public boolean hasOrder() {
        return (getRestaurantId() != -1);
    }

    public int getRestaurantId() {
        return mOrderCacheManager.getOrderInfo().getRestaurantID();
    }

    public Date getOrderCreationTime() {
        return mOrderCacheManager.getOrderInfo().getCreationTime();
    }

    public int getTableOrderId() {
        return mOrderCacheManager.getOrderInfo().getTableOrderId();
    }

    /**
     * Delegates to isCheckedIn, so it reflects the stored table seating, not whether a table order
     * exists on the server.
     */
    public boolean hasTableOrder(@NonNull Restaurant restaurant) {
        return (isCheckedIn(restaurant));
    }

    public int getTableRestaurantId() {
        return mOrderCacheManager.getOrderInfo().getTableRestaurantId();
    }

    public long getSeatingID() {
        return mOrderCacheManager.getOrderInfo().getSeatingID();
    }

    public String getTableNum() {
        return mOrderCacheManager.getOrderInfo().getTableNum();
    }

    public String getSeatingNum() {
        return mOrderCacheManager.getOrderInfo().getSeatingNum();
    }

    public boolean isCheckedIn() {
        return mOrderCacheManager.getOrderInfo().getTableRestaurantId() != -1;
    }

    public boolean isCheckedIn(@NonNull Restaurant restaurant) {
        return (restaurant.getId() == mOrderCacheManager.getOrderInfo().getTableRestaurantId());
    }

    /**
     * Stores the table, seat and seating ids and forces the dine-in menu type without checking
     * item availability; the cached items are left as they are.
     */
    public void setupTableSeating(@NonNull Restaurant restaurant, int tableOrderId, String tableNum, String seatingNum, long customerSeatingId) {
        int restaurantId = restaurant.getId();
        OrderCacheManager.OrderInfo orderInfo = mOrderCacheManager.getOrderInfo();
        orderInfo.setTableOrderId(tableOrderId);
        orderInfo.setTableRestaurantId(restaurantId);
        orderInfo.setTableNum(tableNum);
        orderInfo.setSeatingNum(seatingNum);
        orderInfo.setSeatingId(customerSeatingId);
        orderInfo.setMenuType(MENU_TYPE_DINE_IN);
        mOrderCacheManager.setOrderChanged(false);

        getManagerContext().sendLocalBroadcast(new Intent(ACTION_ORDER_UPDATED)
                .putExtra("orderCount", getOrderItemsCount())
                .putExtra(EXTRA_RESTAURANT_NAME, orderInfo.getRestaurantName()));
    }

    /**
     * Allowed only for the bound restaurant's delivery order; otherwise RuntimeException. A stored
     * delivery time is carried over as the take-out time before switching, and lines missing from
     * take-out menus are dropped and broadcast with REMOVE_REASON_NOT_AVAILABLE.
     */
    public void moveToTakeOut(@NonNull Restaurant restaurant) {
        OrderCacheManager.OrderInfo orderInfo = mOrderCacheManager.getOrderInfo();
        if ((orderInfo.getRestaurantID() == -1) || (restaurant.getId() != orderInfo.getRestaurantID()) || (orderInfo.getMenuType() != MENU_TYPE_DELIVERY)) {
            throw new RuntimeException();
        }

        Date deliveryTime = orderInfo.getPickUpTime(restaurant.getId(), MENU_TYPE_DELIVERY);
        if (deliveryTime != null) {
            orderInfo.setPickUpTime(restaurant.getId(), MENU_TYPE_TAKE_OUT, deliveryTime);
        }
        orderInfo.setMenuType(MENU_TYPE_TAKE_OUT);
        List<OrderMenuItem> removedItems = checkOrderItemsAvailability();
        if (!removedItems.isEmpty()) {
            getManagerContext().sendLocalBroadcast(new Intent(ACTION_ORDER_UPDATED)
                    .putExtra("orderCount", getOrderItemsCount())
                    .putExtra(EXTRA_RESTAURANT_NAME, orderInfo.getRestaurantName())
                    .putExtra(EXTRA_ORDER_ITEM_REMOVED, true)
                    .putExtra(EXTRA_REMOVED_ITEMS, new ArrayList<OrderMenuItem>(removedItems))
                    .putExtra(EXTRA_REMOVE_REASON, REMOVE_REASON_NOT_AVAILABLE));
        }
        mOrderCacheManager.setOrderChanged(false);
    }

    /**
     * True when an order bound to a different, named restaurant exists; a null restaurant gives
     * false.
     */
    public boolean hasAnotherRestaurantOrder(Restaurant restaurant, int menuType) {
        OrderCacheManager.OrderInfo orderInfo = mOrderCacheManager.getOrderInfo();
        return ((restaurant != null) && (orderInfo.getRestaurantID() != -1) && (orderInfo.getRestaurantID() != restaurant.getId()) && (orderInfo.getRestaurantName() != null));
    }

    /**
     * Dine-in without the time picker has no pick-up time. Otherwise the stored time is
     * re-validated; when validation moved it, the new value is stored too. The server's minimum
     * target time wins whenever it is later.
     */
    public Date getPickUpTime(@NonNull Restaurant restaurant, int menuType) {
        if (menuType == MENU_TYPE_DINE_IN && !restaurant.displayQuickOrdersTimePicker()) {
            return null;
        }
        Date targetTime = null;
        if (getMinTargetTime() != null && !getMinTargetTime().getTargetTime().isEmpty()) {
            targetTime = Utils.parseDate(getMinTargetTime().getTargetTime());
        }
        Date pickUpTime = mOrderCacheManager.getOrderInfo().getPickUpTime(restaurant.getId(), menuType);
        Date newPickUpTime = validatePickUpTime(restaurant, menuType, pickUpTime, false);

        // A stored time that no longer validates (null result) is cleared through setPickUpTime,
        // which also broadcasts the change.
        if ((pickUpTime != null) && (!CommonUtils.equal(pickUpTime, newPickUpTime))) {
            if (newPickUpTime != null && targetTime != null && targetTime.after(newPickUpTime)) {
                newPickUpTime = targetTime;
            }
            setPickUpTime(restaurant, menuType, newPickUpTime);
        }
        try {
            // Date.after throws NullPointerException when newPickUpTime is null; the catch then
            // leaves the null result unchanged.
            if (targetTime != null && targetTime.after(newPickUpTime)) {
                newPickUpTime = targetTime;
            }
        } catch (Exception ex) {
        }
        return newPickUpTime;
    }

    /**
     * Null clears the stored time. Otherwise the time is stored only if validation returns exactly
     * the same instant; the validated value is returned either way, so a caller can offer the
     * adjusted time or see null when nothing fits.
     */
    public Date setPickUpTime(@NonNull Restaurant restaurant, int menuType, Date pickUpTime) {
        if (pickUpTime == null) {
            mOrderCacheManager.getOrderInfo().setPickUpTime(restaurant.getId(), menuType, null);
            mOrderCacheManager.setOrderChanged(false);
            getManagerContext().sendLocalBroadcast(new Intent(ACTION_PICK_UP_TIME_CHANGED));
            return null;
        }
        Date validatedPickUpTime = validatePickUpTime(restaurant, menuType, pickUpTime, false);
        if ((validatedPickUpTime != null) && (validatedPickUpTime.getTime() == pickUpTime.getTime())) {
            mOrderCacheManager.getOrderInfo().setPickUpTime(restaurant.getId(), menuType, validatedPickUpTime);
            mOrderCacheManager.setOrderChanged(false);
            getManagerContext().sendLocalBroadcast(new Intent(ACTION_PICK_UP_TIME_CHANGED));
        }
        return validatedPickUpTime;
    }

    /**
     * Uses the longer of the restaurant's time increment and the item's prep time. The item can be
     * added only when some menu holding it has a frame that reaches at least that nearest time.
     */
    public boolean canAddMenuItem(@NonNull Restaurant restaurant, int menuType, @NonNull MenuItem menuItem) {
        int prepTime = Math.max(restaurant.getPickUpTimeIncrement(menuType), menuItem.getPrepTimeInMinutes());
        Date nearestPickUpTime = getNearestPickUpTime(restaurant, menuType, prepTime);
        if (nearestPickUpTime == null) {
            return false;
        }

        Date validatedPickUpTime = validatePickUpTime(restaurant, menuType, menuItem, nearestPickUpTime, false);
        return ((validatedPickUpTime != null) && (validatedPickUpTime.getTime() >= nearestPickUpTime.getTime()));
    }

    public Date validatePickUpTime(@NonNull Restaurant restaurant, int menuType, Date pickUpTime, boolean roundTo15Mins) {
        return validatePickUpTime(restaurant, menuType, null, pickUpTime, roundTo15Mins);
    }

    /**
     * Returns a pick-up time for today near the requested one, or null. Each relevant menu's
     * frames are clipped by the nearest achievable time, and every frame gives a candidate (the
     * request raised to the nearest time). The request is clamped between the earliest and latest
     * candidate. Example: candidates 12:30 and 13:00 turn a request of 12:00 into 12:30, 12:45
     * stays, 13:20 becomes 13:00, and null becomes 12:30.
     */
    public Date validatePickUpTime(@NonNull Restaurant restaurant, int menuType, MenuItem menuItem, Date pickUpTime, boolean roundTo15Mins) {
        int timeIncrement = restaurant.getPickUpTimeIncrement(menuType);
        ArrayList<OrderMenuItem> orderMenuItems = mOrderCacheManager.getOrderInfo().getOrderMenuItems();
        // Menus are filtered by the order's items only when some item belongs to one of them; an
        // order with no matching items, or no items, considers every menu of the type.
        boolean checkOrderItems = (menuItem == null) && hasItemsFromMenus(restaurant, menuType);
        Date minPickUpTime = null;
        Date maxPickUpTime = null;
        boolean foundMenuSchedule = false;
        List<Menu> menus = restaurant.getMenus(menuType);
        for (Menu menu : menus) {

            int prepTime = timeIncrement;
            int menuId = menu.getId();
            // With a specific item, only menus containing that item count and its own prep time
            // may lengthen the lead time.
            if (menuItem != null) {
                boolean found = false;
                Set<Integer> menuIds = menuItem.getMenuIds(menuType);
                for (Integer id : menuIds) {
                    if (menuId == id) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    continue;
                }
                prepTime = Math.max(prepTime, menuItem.getPrepTimeInMinutes());
            } else {
                // Without a specific item, a menu counts only if some ordered item is in it, and
                // the longest prep time among those items, if above the increment, becomes the
                // lead time.
                if (checkOrderItems) {
                    boolean found = false;
                    for (OrderMenuItem orderMenuItem : orderMenuItems) {
                        MenuItem mi = orderMenuItem.getMenuItem();
                        if (mi != null) {
                            Set<Integer> menuIds = mi.getMenuIds(menuType);
                            for (Integer id : menuIds) {
                                if (menuId == id) {
                                    found = true;
                                    int itemPrepTime = mi.getPrepTimeInMinutes();
                                    if (itemPrepTime > prepTime) {
                                        prepTime = itemPrepTime;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    if (!found) {
                        continue;
                    }
                }
            }

            ArrayList<AvailabilitySchedule> menuAvailabilitySchedule = menu.getAvailabilitySchedule();
            if (!menuAvailabilitySchedule.isEmpty()) {
                foundMenuSchedule = true;
            }
            // The frames come from the menu's own schedule for today, in the restaurant's time
            // zone.
            List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(restaurant, menuAvailabilitySchedule);
            Calendar c = new GregorianCalendar(restaurant.getTimeZone());
            int hours = c.get(Calendar.HOUR_OF_DAY);
            for (Pair<Date, Date> timeFrame : timeFrames) {
                Date sTime = timeFrame.first;
                Date eTime = timeFrame.second;
                if (roundTo15Mins) {
                    // Rounding changes the frame's Date objects in place: the start moves up and
                    // the end moves down to a multiple of MIN_15, which can make a short frame
                    // empty.
                    sTime.setTime(((sTime.getTime() % MIN_15) == 0) ? sTime.getTime() : ((sTime.getTime() / MIN_15 + 1) * MIN_15));
                    eTime.setTime(((eTime.getTime() % MIN_15) == 0) ? eTime.getTime() : ((eTime.getTime() / MIN_15) * MIN_15));
                }

                // Empty or inverted frames are skipped.
                if (sTime.getTime() >= eTime.getTime()) {
                    continue;
                }

                // The nearest time is null when the lead time runs past the end of the day; such
                // frames give no candidate.
                Date nearestTime = getNearestPickUpTime(restaurant, menuType, prepTime);

                if (nearestTime == null) {
                    continue;
                }

                // between midnight and 6am a closed restaurant only offers frames covering now or starting before the nearest time
                if ((!((hours >= 0) && (hours < 6))) || ((sTime.getTime() <= c.getTime().getTime()) && (c.getTime().getTime() <= eTime.getTime())) || (!RestaurantUtils.restaurantIsClosed(restaurant)) || (nearestTime.getTime() > sTime.getTime())) {

                    // A frame that starts after the nearest time moves the nearest time up to its
                    // start; a frame that ends before it is skipped.
                    if (nearestTime.getTime() < sTime.getTime()) {
                        nearestTime = sTime;
                    }
                    if (nearestTime.getTime() > eTime.getTime()) {
                        continue;
                    }
                    Date newPickUpTime = pickUpTime;
                    if (newPickUpTime == null) {
                        newPickUpTime = nearestTime;
                    } else {
                        if (newPickUpTime.getTime() < nearestTime.getTime()) {
                            newPickUpTime = nearestTime;
                        }
                        // A requested time past the end of this frame gives no candidate from it,
                        // but other frames may still accept it.
                        if (newPickUpTime.getTime() > eTime.getTime()) {
                            continue;
                        }
                    }

                    if (minPickUpTime == null) {
                        minPickUpTime = newPickUpTime;
                    } else {
                        if (minPickUpTime.getTime() > newPickUpTime.getTime()) {
                            minPickUpTime = newPickUpTime;
                        }
                    }
                    if (maxPickUpTime == null) {
                        maxPickUpTime = newPickUpTime;
                    } else {
                        if (maxPickUpTime.getTime() < newPickUpTime.getTime()) {
                            maxPickUpTime = newPickUpTime;
                        }
                    }
                }
            }
        }
        // When no menu yields a candidate, the restaurant's own schedule decides: the first frame
        // that can still be reached returns the requested time raised to the nearest achievable
        // time, or that nearest time when none was requested, and null when no frame fits.
        if ((minPickUpTime == null) || (maxPickUpTime == null)) {
            Date nearestPickUpTime = getNearestPickUpTime(restaurant, menuType, timeIncrement);
            if (nearestPickUpTime == null) {
                return null;
            }
            List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(restaurant, restaurant.getAvailabilitySchedule());
            for (Pair<Date, Date> timeFrame : timeFrames) {
                Date sTime = timeFrame.first;
                Date eTime = timeFrame.second;
                Calendar c = new GregorianCalendar(restaurant.getTimeZone());
                c.get(Calendar.HOUR_OF_DAY);
                if (roundTo15Mins) {
                    sTime.setTime(((sTime.getTime() % MIN_15) == 0) ? sTime.getTime() : ((sTime.getTime() / MIN_15 + 1) * MIN_15));
                    eTime.setTime(((eTime.getTime() % MIN_15) == 0) ? eTime.getTime() : ((eTime.getTime() / MIN_15) * MIN_15));
                }

                if (sTime.getTime() >= eTime.getTime()) {
                    continue;
                }
                Date nearestTime = nearestPickUpTime;
                if (nearestTime.getTime() < sTime.getTime()) {
                    nearestTime = sTime;
                }
                if (nearestTime.getTime() > eTime.getTime()) {
                    continue;
                }

                if (pickUpTime == null) {
                    pickUpTime = nearestTime;
                } else {
                    if (pickUpTime.getTime() < nearestTime.getTime()) {
                        pickUpTime = nearestTime;
                    }
                }

                return pickUpTime;
            }
            return null;
        } else {
            if ((pickUpTime == null) || (pickUpTime.getTime() <= minPickUpTime.getTime())) {
                return minPickUpTime;
            } else {
                if (pickUpTime.getTime() >= maxPickUpTime.getTime()) {
                    return maxPickUpTime;
                } else {
                    return pickUpTime;
                }
            }
        }
    }

    /**
     * Returns now plus the lead time, with seconds cut to zero, in the restaurant's time zone.
     * In-restaurant dine-in orders get that exact time even past midnight. Other types return null
     * when the result would fall after 23:59 today; example: at 22:50 with 80 minutes, minutes
     * become 130, hours 24, so null.
     */
    private Date getNearestPickUpTime(Restaurant restaurant, int menuType, int prepTime) {
        Calendar c = new GregorianCalendar(restaurant.getTimeZone());
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        int hours = c.get(Calendar.HOUR_OF_DAY);
        if (menuType == MENU_TYPE_DINE_IN && restaurant.getPreferences().getInRestaurantOrderFlag()) {
            if (prepTime > 0) {
                c.add(Calendar.MINUTE, prepTime);
            }
            return c.getTime();
        }

        int minutes = c.get(Calendar.MINUTE);

        minutes += prepTime;
        if (minutes > 59) {
            hours += minutes / 60;
            if (hours > 23) {
                return null;
            }
            minutes = minutes % 60;
        }

        int unroundedMinutes = minutes;
        c.set(Calendar.HOUR_OF_DAY, hours);

        // With strict intervals the minute moves up to the next multiple of the interval, past the
        // hour if need be. Example with an interval of 30: 14:10 becomes 14:30 and 14:50 becomes
        // 15:00.
        if (restaurant.getStrictTimeIntervals(menuType) > 0) {
            int interval = restaurant.getStrictTimeIntervals(menuType);
            unroundedMinutes = (unroundedMinutes + interval - 1) / interval * interval;
        }

        // With strict intervals the rounded minute can reach 60; the lenient GregorianCalendar
        // then rolls it into the next hour.
        c.set(Calendar.MINUTE, unroundedMinutes);

        return c.getTime();
    }

    /**
     * True when the order belongs to this restaurant and menu type and at least one ordered item
     * is on one of the type's menus.
     */
    private boolean hasItemsFromMenus(@NonNull Restaurant restaurant, int menuType) {
        if ((restaurant.getId() != getRestaurantId()) || (menuType != getCurrentMenuType())) {
            return false;
        }

        ArrayList<OrderMenuItem> orderMenuItems = mOrderCacheManager.getOrderInfo().getOrderMenuItems();
        List<Menu> menus = restaurant.getMenus(menuType);
        for (Menu menu : menus) {
            int menuId = menu.getId();
            for (OrderMenuItem orderMenuItem : orderMenuItems) {
                MenuItem menuItem = orderMenuItem.getMenuItem();
                if (menuItem != null) {
                    Set<Integer> menuIds = menuItem.getMenuIds(menuType);
                    for (Integer id : menuIds) {
                        if (menuId == id) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * For the bound restaurant, the longer of the time increment and the largest prep time among
     * top-level items; for other restaurants just the increment.
     */
    public int getPrepareTime(@NonNull Restaurant restaurant, int menuType) {
        if (getRestaurantId() == restaurant.getId()) {
            ArrayList<OrderMenuItem> orderMenuItems = fetchAll();
            int maxPrepTime = 0;
            for (OrderMenuItem orderMenuItem : orderMenuItems) {
                MenuItem menuItem = orderMenuItem.getMenuItem();
                if (menuItem != null && menuItem.getPrepTimeInMinutes() > maxPrepTime) {
                    maxPrepTime = menuItem.getPrepTimeInMinutes();
                }

            }
            return Math.max(restaurant.getPickUpTimeIncrement(menuType), maxPrepTime);
        } else {
            return restaurant.getPickUpTimeIncrement(menuType);
        }

    }

    public DeliveryAddress getDeliveryAddress(@NonNull Restaurant restaurant) {
        return mOrderCacheManager.getOrderInfo().getDeliveryAddress(restaurant.getId());
    }

    public void setDeliveryAddress(DeliveryAddress address, @NonNull Restaurant restaurant) {
        mOrderCacheManager.getOrderInfo().setDeliveryAddress(restaurant.getId(), address);
        mOrderCacheManager.setOrderChanged(false);
    }

    /**
     * Returns the last of today's frames, or null when the restaurant has none today.
     */
    public Pair<Date, Date> getOperationHours(@NonNull Restaurant restaurant) {
        List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(restaurant, restaurant.getAvailabilitySchedule());
        return timeFrames.isEmpty() ? null : timeFrames.get(timeFrames.size() - 1);
    }

    /**
     * A customer checked in at this restaurant's table can only order dine-in: the list shrinks to
     * dine-in alone, or is empty when dine-in is not available now.
     */
    public List<Integer> getAvailableOrderTypes(@NonNull Restaurant restaurant) {
        List<Integer> availableMenuTypes = getAvailableMenuTypes(restaurant);
        if (availableMenuTypes.isEmpty()) {
            return Collections.emptyList();
        }

        List<Integer> availableOrderTypes = new ArrayList<Integer>(availableMenuTypes);

        if (getTableRestaurantId() == restaurant.getId()) { //user checked in this table
            if (availableOrderTypes.contains(MENU_TYPE_DINE_IN)) {
                if (availableOrderTypes.size() > 1) {
                    availableOrderTypes.clear();
                    availableOrderTypes.add(MENU_TYPE_DINE_IN);
                }
                return availableOrderTypes;
            } else {
                return Collections.emptyList();
            }
        }

        return availableOrderTypes;
    }

    /**
     * A type is offered only when its preference flag is on and validatePickUpTime still finds a
     * time today, so a type whose frames have all passed drops out. Browse-only restaurants offer
     * nothing. Order is take-out, delivery, dine-in.
     */
    public List<Integer> getAvailableMenuTypes(@NonNull Restaurant restaurant) {
        RestaurantPreference rPrefs = restaurant.getPreferences();

        if (rPrefs.getBrowseOnlyFlag()) {
            return Collections.emptyList();
        }

        ArrayList<Integer> list = new ArrayList<Integer>(3);

        if (rPrefs.getTakeOutFlag() && validatePickUpTime(restaurant, MENU_TYPE_TAKE_OUT, null, false) != null) {
            list.add(MENU_TYPE_TAKE_OUT);
        }

        if (rPrefs.getDeliveryFlag() && validatePickUpTime(restaurant, MENU_TYPE_DELIVERY, null, false) != null) {
            list.add(MENU_TYPE_DELIVERY);
        }

        if ((rPrefs.getInRestaurantOrderFlag() || rPrefs.getQuickOrderFlag()) && validatePickUpTime(restaurant, MENU_TYPE_DINE_IN, null, false) != null) {
            list.add(MENU_TYPE_DINE_IN);
        }

        return list;
    }

    /**
     * Ordering is disabled when membership is the only payment type and the code was ignored or
     * never asked, when a checked-in customer picks a type other than dine-in, when the type is
     * not available now, or for dine-in while the restaurant is closed.
     */
    public boolean isOrderDisabled(@NonNull Restaurant restaurant, int menuType) {
        List<Integer> availableOrderTypes = getAvailableOrderTypes(restaurant);
        List<Restaurant.PaymentType> availablePaymentTypes = restaurant.getSupportedPaymentTypes(menuType);

        return ((supportsMembershipPayments(restaurant, menuType) && (availablePaymentTypes.size() == 1) && isMembershipCodeIgnored(restaurant)) ||
                ((restaurant.getId() == mOrderCacheManager.getOrderInfo().getTableRestaurantId()) && menuType != MENU_TYPE_DINE_IN) ||
                (!availableOrderTypes.contains(menuType)) ||
                (menuType == MENU_TYPE_DINE_IN && !isRestaurantOpen(restaurant)));
    }

    /**
     * An item is orderable when one of its menus has no schedule, or has a frame today that ends
     * no earlier than the current time plus one increment minus one MIN; otherwise, or when no
     * menu of the type holds it, its own browse-only flag decides. A browse-only restaurant makes
     * every item browse-only.
     */
    public boolean isMenuItemBrowseOnly(@NonNull Restaurant restaurant, int menuType, @NonNull MenuItem menuItem) {
        //if restaurant is browse only
        if (restaurant.getPreferences().getBrowseOnlyFlag()) {
            return true;
        }

        //no menu of this type contains the item
        List<Menu> menus = RestaurantUtils.findMenus(restaurant, menuType, menuItem);
        if (menus.isEmpty()) {
            return menuItem.getBrowseOnlyFlag();
        }

        //check whether any menu is still available today
        for (Menu menu : menus) {
            List<AvailabilitySchedule> menuAvailability = menu.getAvailabilitySchedule();
            if (menuAvailability.isEmpty()) {
                return false;
            }
            List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(restaurant, menuAvailability);
            if (timeFrames.isEmpty()) {
                continue;
            }
            int timeIncrement = restaurant.getPickUpTimeIncrement(menuType);
            long availableTime = System.currentTimeMillis() + (timeIncrement * MIN - MIN);
            for (Pair<Date, Date> timeFrame : timeFrames) {
                Date eTime = timeFrame.second;
                if (availableTime <= eTime.getTime()) {
                    return false;
                }
            }
        }

        return menuItem.getBrowseOnlyFlag();
    }

    /**
     * Membership payments count only for an available take-out type, or an available dine-in type
     * when in-restaurant ordering is off, and only if the restaurant accepts membership for that
     * type.
     */
    public boolean supportsMembershipPayments(@NonNull Restaurant restaurant, int menuType) {
        List<Integer> availableOrderTypes = getAvailableMenuTypes(restaurant);

        return (availableOrderTypes.contains(menuType) &&
                restaurant.getSupportedPaymentTypes(menuType).contains(Restaurant.PaymentType.Membership) &&
                ((menuType == MENU_TYPE_TAKE_OUT) ||
                        ((menuType == MENU_TYPE_DINE_IN) && (!restaurant.getPreferences().getInRestaurantOrderFlag()))));
    }

    public boolean requiresTableNum(@NonNull Restaurant restaurant, int menuType) {
        return (menuType == MENU_TYPE_DINE_IN) && restaurant.isQuickOrdersRequireCheckIn(menuType);
    }

    /**
     * Decided by the first frame that is not empty and has not ended yet: open when the current
     * time is at or after its start. With no such frame the restaurant counts as closed.
     */
    public boolean isRestaurantOpen(@NonNull Restaurant restaurant) {
        List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(restaurant, restaurant.getAvailabilitySchedule());
        if (timeFrames.isEmpty()) {
            return false;
        }

        long curTime = System.currentTimeMillis();
        for (Pair<Date, Date> timeFrame : timeFrames) {
            Date sTime = timeFrame.first;
            Date eTime = timeFrame.second;
            if ((sTime.getTime() < eTime.getTime()) && (curTime <= eTime.getTime())) {
                return curTime >= sTime.getTime();
            }
        }

        return false;
    }

    private void expireOrder() {
        removeOrder(REMOVE_REASON_EXPIRED);
    }


    //put membership code to all options for given code
    protected void applyMCodeForOptions(final OrderMenuItem omi, String code) {
        if (omi.getAllOptions() != null) {
            for (OrderMenuItem opt : omi.getAllOptions()) {
                opt.setMembershipCode(code);
                applyMCodeForOptions(opt, code);
            }
        }
    }

    /**
     * The options screen is needed when mandatory options are unmet, when no price was chosen for
     * an item with several prices, when membership payment applies but the line has no membership
     * code, or when the real quantity is zero.
     */
    public boolean needChooseOptions(@NonNull Restaurant restaurant, int menuType, @NonNull OrderMenuItem orderItem, @Nullable MenuItem menuItem) {
        return (((menuItem != null) && ((!menuItem.getOptions().isEmpty()) && (!orderItem.isAllMandatorySatisfied()))) || ((orderItem.getPrice() == null) && (menuItem != null) && (menuItem.getPrices().size() > 1)) || (supportsMembershipPayments(restaurant, menuType) && (orderItem.getMembershipCode() == null)) || (orderItem.getOrderItemRealQuantity() == 0));
    }

    /**
     * Same layout as buildURL but on the payment service.
     */
    String buildPaymentUrl(String action) {
        Settings settings = getManagerContext().getSettings();
        return String.format("%s%s/v%s/%s", settings.getBaseUrl(), settings.getPaymentServiceName(), settings.getApiVersion(), action);
    }

    public void getSecurePageByRestaurant(int id, int restaurantId, double amount, ExecutionStateListener<SecureCardResponse> listener) {
        SecureCardRequestRestaurant request = new SecureCardRequestRestaurant(restaurantId, amount);
        secureRequest(id, listener, request);
    }

    public void getSecurePageByProgram(int id, int programId, double amount, ExecutionStateListener<SecureCardResponse> listener) {
        SecureCardRequestCardProgram request = new SecureCardRequestCardProgram(programId, amount);
        secureRequest(id, listener, request);
    }


    /**
     * Both secure-page requests post their body to the same customer form endpoint; only the
     * request object differs.
     */
    protected void secureRequest(int id, ExecutionStateListener<SecureCardResponse> listener, SecureRequestAble request) {
        String url = "customers/" + id + "/threeDSecure/getForm";
        request(RequestMethod.POST, buildPaymentUrl(url), null, toJSON(request), SecureCardResponse.class, TIMEOUT_LONG, listener);
    }

    public void cancelOrder(Restaurant restaurant, TableOrder order, ResponseListener<TableOrder> listener) {
        throw new RuntimeException("cancelOrder method not implemented");

    }

    public void reSubmitOrder(Restaurant restaurant, TableOrder order, ResponseListener<TableOrder> listener) {
        throw new RuntimeException("reSubmitOrder method not implemented");

    }

    /**
     * Sends the cached order as a take-out, delivery or dine-in order and, on success, clears the
     * cached order with REMOVE_REASON_ORDER_COMPLETED. Nothing is sent when the restaurant or menu
     * type is not the current order's.
     */
    public void placeOrder(final BaseActivity activity, final int menuType, final Restaurant restaurant, final List<OrderMenuItem> orderMenuItems, Discount orderDiscount, final PaymentData paymentData, final Address address, final String tableRef, String promoCode, final ResponseListener<TableOrder> listener, final PlaceOrderHandler handler) {
        if ((restaurant.getId() != mOrderCacheManager.getOrderInfo().getRestaurantID()) || (menuType != mOrderCacheManager.getOrderInfo().getMenuType())) {
            return;
        }

        // Without an explicit discount, the offer stored as the selected offer id is loaded from
        // the restaurant manager's cache and used instead.
        if (orderDiscount == null) {
            String id = Utils.getSelectedOfferID(getAppContext());
            if (!TextUtils.isEmpty(id)) {
                orderDiscount = activity.getRestaurantManager().loadOfferFromCache(id);
            }

        }

        final Discount finalOrderDiscount = orderDiscount;

        Object request = null;
        final String url;
        final Customer customer = getManagerContext().getCustomerManager().getCustomer();

        final String orderId = mOrderCacheManager.getOrderInfo().getOrderId();
        final List<OrderMenuItem> items = new ArrayList<OrderMenuItem>();
        // Each line is copied for the request so changing membership codes does not touch the
        // cached items.
        for (OrderMenuItem omi : orderMenuItems) {
            OrderMenuItem itemForRequest = omi.copyForRequest();

            if (itemForRequest.getMembershipCode() != null) {
                // A line's membership code is pushed down to all its options, taken from the
                // cached line.
                applyMCodeForOptions(itemForRequest, omi.getMembershipCode());
            }

            // Paying by membership replaces the top-level code with the restaurant's stored code;
            // options keep the code set just above.
            if ((paymentData != null) && paymentData.getPaymentMethod().equals(Restaurant.PaymentType.Membership.name())) {
                itemForRequest.setMembershipCode(getMembershipCode(restaurant));
            }

            items.add(itemForRequest);
        }

        if (paymentData != null) {
            // This changes the caller's PaymentData in place, so the payment method stays GiftCard
            // after the call.
            if (paymentData.getPaymentMethod().equals("LoyaltyAndGift")) {
                paymentData.setPaymentMethod(Restaurant.PaymentType.GiftCard.name());
            }
        }

        // Dine-in without the time picker sends no time; other cases use getPickUpTime, which may
        // store a corrected time first.
        Date time = ((menuType == MENU_TYPE_DINE_IN) && (!restaurant.displayQuickOrdersTimePicker())) ? null : getPickUpTime(restaurant, menuType);

        switch (menuType) {
            case MENU_TYPE_TAKE_OUT:
                url = String.format("restaurants/%d/customers/%d/takeoutorder.json", restaurant.getId(), customer.getId());
                // No valid take-out time means the handler's failure callback runs and, since
                // request stays null, no request is sent.
                if (time == null) {
                    handler.onPlaceOrderFail();

                    String s = "Your order for takout from" + restaurant.getName() + "expired.";
                    break;

                } else {
                    // A null or empty promo code builds the same request without a promo field.
                    if (promoCode != null) {
                        if (promoCode.isEmpty()) {
                            request = new TakeOutOrderRequest(orderId, items, paymentData, Utils.formatHumanDate(restaurant, time), orderDiscount);
                        } else {
                            request = new TakeOutOrderRequest(orderId, items, paymentData, Utils.formatHumanDate(restaurant, time), orderDiscount, promoCode);
                        }
                    } else {
                        request = new TakeOutOrderRequest(orderId, items, paymentData, Utils.formatHumanDate(restaurant, time), orderDiscount);
                    }
                    break;
                }
            case MENU_TYPE_DELIVERY:
                url = String.format("restaurants/%d/customers/%d/deliveryOrder.json", restaurant.getId(), customer.getId());
                // The delivery address must be given; its id identifies where to deliver.
                int addressId = address.getId();
                request = new DeliveryOrderRequest(orderId, addressId, items, paymentData, Utils.formatHumanDate(restaurant, time), orderDiscount, promoCode);
                break;
            case MENU_TYPE_DINE_IN:
                url = String.format("restaurants/%d/customers/%d/quickOrder.json", restaurant.getId(), customer.getId());
                // The table reference travels with the dine-in order, and the time is omitted when
                // none applies.
                request = new QuickOrderRequest(orderId, items, paymentData, (time == null) ? null : Utils.formatHumanDate(restaurant, time), tableRef, orderDiscount, promoCode);
                break;
            default:
                throw new RuntimeException();
        }

        if (request != null) {
            request(RequestMethod.POST, buildURL(url), null, toJSON(request), TableOrder.class, TIMEOUT_LONG, new ExecutionStateListener<TableOrder>(listener) {
                @Override
                public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<TableOrder> response) {
                    // Only a successful result clears the used selected-offer id and the cached
                    // order; errors leave both for a retry. The listener is told after the local
                    // cleanup.
                    if (response.hasResult()) {
                        if (finalOrderDiscount != null) {
                            Utils.removeSelectedOfferId(OrderServiceManager.this.getAppContext(), finalOrderDiscount.getExternalId());
                        }
                        OrderServiceManager.this.removeOrder(REMOVE_REASON_ORDER_COMPLETED);
                    }
                    super.onResponseReceive(rCtx, response);
                }
            });
        }
    }

    /**
     * The server's answer goes straight to the caller's listener, only when the response object is
     * non-null.
     */
    public void getMinTargetTimeFromServer(Restaurant restaurant, String orderType, List<OrderMenuItem> orderMenuItems, ResponseListener<MinTargetTime> listener) {
        final String url = String.format("restaurants/%d/items/minTargetTime", restaurant.getId());
        MinTargetTimeRequest request = new MinTargetTimeRequest(orderType, orderMenuItems);
        request(RequestMethod.POST, buildURL(url), null, toJSON(request), MinTargetTime.class, TIMEOUT_LONG, new ExecutionStateListener<MinTargetTime>(listener) {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<MinTargetTime> response) {
                if (response != null) {

                    listener.onResponseReceive(rCtx, response);
                }

            }
        });
    }

    /**
     * Asks the server which of the given items can be ordered for the chosen time. Throws when the
     * restaurant is not the one bound to the order.
     */
    public AsyncResult<OrderMenuItem[]> checkOrderItemsAvailability(@NonNull Restaurant restaurant, int menuType, List<OrderMenuItem> orderMenuItems, ResponseListener<OrderMenuItem[]> listener) {
        if (restaurant.getId() != mOrderCacheManager.getOrderInfo().getRestaurantID()) {
            throw new RuntimeException("Wrong pRestaurantID.");
        }

        final ArrayList<OrderMenuItem> omis = Utils.createOrderItemListForRequest(orderMenuItems);

        final OrderType orderType = RestaurantUtils.menuTypeToOrderType(menuType, restaurant.getPreferences().getInRestaurantOrderFlag());
        CheckOrderItemsAvailabilityRequest request;

        // Dine-in without the time picker sends the order type's name and no time; every other
        // case sends the formatted order type and the current pick-up time.
        if ((menuType == MENU_TYPE_DINE_IN) && (!restaurant.displayQuickOrdersTimePicker())) {
            request = new CheckOrderItemsAvailabilityRequest(omis, orderType.name(), null);
        } else {
            Date time = getPickUpTime(restaurant, menuType);
            request = new CheckOrderItemsAvailabilityRequest(omis, orderType.format(), Utils.formatHumanDate(restaurant, time));
        }

        return request(RequestMethod.POST, buildURL(String.format("restaurants/%d/checkOrderItemsAvailability.json", restaurant.getId())), null, toJSON(request), OrderMenuItem[].class, listener);
    }

    public void getDeliveryCharge(Restaurant restaurant, Customer customer, String postalCode, ResponseListener<DeliveryCharge> listener) {
        // The postal code is URL-encoded because it is part of the path.
        request(RequestMethod.GET, buildURL(String.format("restaurants/%d/address/%s/deliveryCharge.json", restaurant.getId(), Uri.encode(postalCode))), null, null, DeliveryCharge.class, listener);
    }

    public AsyncResult<TableOrder> createSeating(final int restaurantId, String tableNum, String seatNum, ResponseListener<TableOrder> listener) {
        JSONObject jsonBody = new JSONObject();

        // A numeric seat number is sent as a JSON number and anything else as a string; with a
        // null seat the body is an empty JSON object.
        if (null != seatNum) {
            try {
                try {
                    int seat = Integer.parseInt(seatNum);
                    jsonBody.put("seat", seat);
                } catch (NumberFormatException nfe) {
                    jsonBody.put("seat", seatNum);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }

        String body = jsonBody.toString();
        Customer customer = getManagerContext().getCustomerManager().getCustomer();

        return request(RequestMethod.POST, buildURL(String.format("restaurants/%d/tables/%s/customers/%d/seatings/create.json", restaurantId, Uri.encode(tableNum), customer.getId())), null, body, TableOrder.class, new ExecutionStateListener<TableOrder>(listener) {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<TableOrder> response) {
                // The listener is told first; the returned table order is then saved in the table
                // order cache for this restaurant.
                super.onResponseReceive(rCtx, response);
                if (response.hasResult()) {
                    TableOrderDataSource.saveInCache(OrderServiceManager.this.getManagerContext(), restaurantId, response.getResult());
                }
            }
        });
    }

    /**
     * Each line is copied for the request; replies pass through TableOrderHandler, which drops the
     * local seating on the handled error codes.
     */
    public AsyncResult<TableOrder> addItemsToTableOrder(Restaurant restaurant, int menuType, long seatingId, List<OrderMenuItem> orderMenuItems, ResponseListener<TableOrder> listener) {
        final String url;

        final List<OrderMenuItem> items = new ArrayList<OrderMenuItem>();
        for (OrderMenuItem omi : orderMenuItems) {
            omi = omi.copyForRequest();
            items.add(omi);
        }

        AddItemsToTableOrderRequest addItemsRequest = new AddItemsToTableOrderRequest(items);

        String body = toJSON(addItemsRequest);

        Customer customer = getManagerContext().getCustomerManager().getCustomer();

        url = String.format("restaurants/%d/customers/%d/seatings/%d/addItems.json", restaurant.getId(), customer.getId(), seatingId);

        return request(RequestMethod.POST, buildURL(url), null, body, TableOrder.class, TIMEOUT_LONG, new TableOrderHandler(listener));
    }

    /**
     * Unlike the other calls, the URL is built from the base URL plus the promo service path, not
     * from buildURL.
     */
    public AsyncResult<PromoResult> setPromoCode(LoadPromo request, String brandId, final ExecutionStateListener listener) {

        final Customer customer = getManagerContext().getCustomerManager().getCustomer();
        final Settings settings = getManagerContext().getSettings();
        String url = settings.getBaseUrl();

        url += "RestoLinkxPromoService.svc/v2/";

        return request(RequestMethod.POST, url + String.format("brands/%s/customers/%s/loadPromo", brandId, customer.getId()), null, toJSON(request), PromoResult.class, listener);
    }

    /**
     * On success, every cached line whose external id also appears in a seating of the server's
     * table order is removed from the local order through removeOrderItem, which also broadcasts
     * each removal.
     */
    public AsyncResult<TableOrder> getTableOrder(@NonNull final Restaurant restaurant, int orderId, ResponseListener<TableOrder> listener) {
        return request(RequestMethod.GET, buildURL(String.format("restaurants/%d/orders/%d/", restaurant.getId(), orderId)), null, null, TableOrder.class, new TableOrderHandler(listener) {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<TableOrder> response) {
                if (response.hasResult()) {
                    // drop cached items that the server already has in the table order
                    List<CustomerSeating> customerSeatings = response.getResult().getCustomerSeatings();
                    List<OrderMenuItem> cashedItems;
                    List<OrderMenuItem> responsedItemsFromOneSeating;
                    List<OrderMenuItem> mustDeleteThisItemsFromCashe = new ArrayList<>();
                    for (CustomerSeating oneSeating : customerSeatings) {

                        cashedItems = fetchAll();
                        responsedItemsFromOneSeating = oneSeating.getOrderMenuItems();
                        for (OrderMenuItem oneResponsedItem : responsedItemsFromOneSeating) {
                            for (OrderMenuItem oneCashedItem : cashedItems) {
                                if (oneCashedItem.getExternalId().equals(oneResponsedItem.getExternalId())) {
                                    mustDeleteThisItemsFromCashe.add(oneCashedItem);
                                }
                            }
                        }
                    }

                    if (!mustDeleteThisItemsFromCashe.isEmpty()) {
                        for (OrderMenuItem deleteFromCasheItem : mustDeleteThisItemsFromCashe) {
                            removeOrderItem(restaurant, MENU_TYPE_DINE_IN, deleteFromCasheItem.getExternalId());
                        }
                    }
                }

                super.onResponseReceive(rCtx, response);
            }
        });
    }

    /**
     * Sends the customer id, copied items, payment data and an optional discount as one JSON body;
     * a JSON failure is rethrown as RuntimeException.
     */
    public AsyncResult<TableOrder> closeTableOrder(@NonNull Restaurant restaurant, int orderId, List<OrderMenuItem> orderMenuItems, Discount orderDiscount, PaymentData paymentData, ResponseListener<TableOrder> listener) {
        Customer customer = getManagerContext().getCustomerManager().getCustomer();

        JSONObject jsonBody = new JSONObject();
        ArrayList<OrderMenuItem> items = new ArrayList<OrderMenuItem>();
        for (OrderMenuItem omi : orderMenuItems) {
            omi = omi.copyForRequest();
            items.add(omi);
        }

        try {
            jsonBody.put("customerID", customer.getId());
            jsonBody.put("orderMenuItems", new JSONArray(toJSON(items)));
            jsonBody.put("paymentData", new JSONObject(toJSON(paymentData)));

            if (null != orderDiscount) {
                jsonBody.put("discount", new JSONObject(toJSON(orderDiscount)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        String body = jsonBody.toString();

        return request(RequestMethod.POST, buildURL(String.format("restaurants/%d/orders/%d/", restaurant.getId(), orderId)), null, body, TableOrder.class, TIMEOUT_LONG, new TableOrderHandler(listener) {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<TableOrder> response) {
                // A closed table order also drops the seating and the cached order of that
                // restaurant, with REMOVE_REASON_ORDER_COMPLETED.
                if (response.hasResult()) {
                    completeTableOrder();
                }
                super.onResponseReceive(rCtx, response);
            }
        });
    }

    public AsyncResult<TableOrder> updateOrder(@NonNull Restaurant restaurant, TableOrder tableOrder, RestaurantDiscount orderDiscount, ResponseListener<TableOrder> listener) {
        Customer customer = getManagerContext().getCustomerManager().getCustomer();
        Object request = new UpdateOrderRequest(customer.getId(), orderDiscount);
        return request(RequestMethod.POST, buildURL(String.format("restaurants/%d/orders/%d/update.json", restaurant.getId(), tableOrder.getId())), null, toJSON(request), TableOrder.class, listener);
    }

    /**
     * Asks the server for totals of the given items. A cached selected offer replaces the
     * restaurant's own discount. Order discounts are sent only when requested and worth more than
     * zero, whereas Reward, Promotion and Promo discounts are always sent.
     */
    public AsyncResult<CalcTotals> calcTotals(BaseActivity activity, @NonNull Restaurant restaurant, int menuType, List<OrderMenuItem> orderMenuItems, boolean applyDiscount, String promoCode, String orderType, Float serviceCharge, boolean loyaltyCardBalanceFlag, ResponseListener<CalcTotals> listener) {
        Customer customer = getManagerContext().getCustomerManager().getCustomer();
        RestaurantDiscount discount = restaurant.getDiscount(menuType);

        String id = Utils.getSelectedOfferID(getAppContext());
        if (!TextUtils.isEmpty(id)) {
            RestaurantDiscount selectedOffer = activity.getRestaurantManager().loadOfferFromCache(id);
            if (selectedOffer != null) {
                discount = selectedOffer;
            }
        }

        List<OrderMenuItem> items = new ArrayList<OrderMenuItem>();
        for (OrderMenuItem omi : orderMenuItems) {
            omi = omi.copyForRequest();
            items.add(omi);
        }

        float subtotal = Utils.getSubtotal(items);

        RestaurantDiscount orderDiscount = null;
        if (applyDiscount && (discount != null) && (discount.isOrderDiscount())) {
            // Subtotal serves as both price and order subtotal, since an order discount applies to
            // the whole order.
            float discountAmount = Utils.calcDiscount(discount, subtotal, subtotal);
            if (discountAmount > 0) {
                orderDiscount = discount.copyForRequest(discountAmount);
            }
        }


        if (discount != null && (discount.getType().equals("Reward") || discount.getType().equals("Promotion") || discount.getType().equals("Promo"))) {
            orderDiscount = discount.copyForRequest();
        }

        Object request;
        StringBuilder timeString = new StringBuilder();
        // The current pick-up time is formatted in the restaurant's time zone and sent with every
        // variant of the request.
        timeString.append(Utils.formatTargetTime(restaurant.getTimeZone(), this.getPickUpTime(restaurant, menuType)));

        // Four request variants: with or without a promo code (null and empty count as none), each
        // with or without the loyalty card balance flag.
        if (promoCode != null) {
            if (promoCode.isEmpty()) {

                request = new CalcTotalsRequest(customer.getId(), items, orderDiscount, orderType, serviceCharge, timeString.toString());

                if (loyaltyCardBalanceFlag) {
                    request = new CalcTotalsRequest(customer.getId(), items, orderDiscount, orderType, serviceCharge, loyaltyCardBalanceFlag, timeString.toString());
                }
            } else {
                request = new CalcTotalsRequest(customer.getId(), items, orderDiscount, promoCode, orderType, serviceCharge, timeString.toString());
                if (loyaltyCardBalanceFlag) {
                    request = new CalcTotalsRequest(customer.getId(), items, orderDiscount, promoCode, orderType, serviceCharge, loyaltyCardBalanceFlag, timeString.toString());
                }
            }
        } else {
            request = new CalcTotalsRequest(customer.getId(), items, orderDiscount, orderType, serviceCharge, timeString.toString());
            if (loyaltyCardBalanceFlag) {
                request = new CalcTotalsRequest(customer.getId(), items, orderDiscount, orderType, serviceCharge, loyaltyCardBalanceFlag, timeString.toString());
            }
        }

        return request(RequestMethod.POST, buildURL(String.format("restaurants/%d/calcTotals.json", restaurant.getId())), null, toJSON(request), CalcTotals.class, listener);
    }

    /**
     * Fetches the details of any order by restaurant and order id without touching the cached
     * order.
     */
    public AsyncResult<TableOrder> getOrderInfo(int restaurantId, int orderId, ResponseListener<TableOrder> listener) {
        return request(RequestMethod.GET, buildURL(String.format("restaurants/%d/orders/%d/details.json", restaurantId, orderId)), null, null, TableOrder.class, listener);
    }

    /**
     * Handler wrapper for table order requests
     */
    private class TableOrderHandler extends ExecutionStateListener<TableOrder> {

        /**
         * Wraps the caller's listener; the caller is notified after the error check.
         */
        TableOrderHandler(ResponseListener<TableOrder> listener) {
            super(listener);
        }

        @Override
        public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<TableOrder> response) {
            // Errors carrying code ERR026 or ERR025 remove the table seating and the cached items
            // of that restaurant before the listener runs.
            if (response.withError()) {
                if (Utils.hasAnyErrorCode(response.getError(), "ERR026", "ERR025")) {
                    removeTableSeating(true);
                }
            }
            super.onResponseReceive(rCtx, response);
        }
    }

    /**
     * Posts the order items to the offers endpoint, with rewards excluded by the query parameter.
     */
    public void getOffers(OrderItemsRequest request, int restaurantID, int customerID, ExecutionStateListener<CardOffers> listener) {
        request(RequestMethod.POST, buildURL(String.format("restaurants/%d/customers/%d/offers?includeRewards=0", restaurantID, customerID)), null, toJSON(request), CardOffers.class, listener);


    }
}
