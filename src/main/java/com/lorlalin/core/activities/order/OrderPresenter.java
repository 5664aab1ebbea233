/*
 * Drives an order screen: when the order has items, start builds the up-sell groups to offer,
 * decides once whether the restaurant uses time slots, and then asks for a target time. Slot use
 * is read from restaurant settings for the current order type, falling back to those of the All
 * type. With slots, today's slot settings are filtered to those at or after the validated pickup
 * time, sorted, and the earliest is stored as the pickup time through the order manager; without
 * slots the view's old flow is used. getTargetTime, onTimeChanged and onClickChangeTime unbox
 * mIsActiveSlotsAvailable, so they rely on start having set it first.
 */
package com.lorlalin.core.activities.order;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.util.Log;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.MenuItemGroup;
import com.lorlalin.core.api.model.MinTargetTime;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.OrderType;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantSettings;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.utils.RestaurantUtils;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

class OrderPresenter implements OrderContract.Presenter {
    private static final String TAG = OrderPresenter.class.getSimpleName();

    /**
     * Setting name and value that isRestaurantWithTimeSlots looks for; the value must equal "1"
     * exactly.
     */
    private final static String SETTING_TIME_SLOT_AVAILABILITY_FLAG = "TimeSlotAvailabilityFlag";

    private final static String TIME_SLOT_AVAILABILITY_FLAG_POSITIVE = "1";

    private final OrderContract.View mView;
    private final Restaurant mRestaurant;
    private final OrderServiceManager mOrderManager;

    /**
     * Pairs each full day name from Consts.DAYS_OF_WEEK with a three-letter form, which
     * getSlotsByDayOfWeek searches for in slot setting names.
     */
    private Pair[] DAYS_OF_WEEK_FULL_AND_SHORT = new Pair[] {Pair.create(Consts.DAYS_OF_WEEK[0], "Sun"),
            Pair.create(Consts.DAYS_OF_WEEK[1], "Mon"),
            Pair.create(Consts.DAYS_OF_WEEK[2], "Tue"),
            Pair.create(Consts.DAYS_OF_WEEK[3], "Wed"),
            Pair.create(Consts.DAYS_OF_WEEK[4], "Thu"),
            Pair.create(Consts.DAYS_OF_WEEK[5], "Fri"),
            Pair.create(Consts.DAYS_OF_WEEK[6], "Sat")};

    /**
     * Read once in the constructor; every order fetch, pickup-time read and menu lookup uses this
     * value.
     */
    private int mMenuTypeId;

    /**
     * Null until start decides; once set, later start calls skip the slot setup and only request a
     * target time again.
     */
    private Boolean mIsActiveSlotsAvailable;
    /**
     * Ascending by slot time after activateTimeSlotSelections, so index 0 is the slot taken as the
     * pickup time.
     */
    private List<RestaurantSettings> mSlotsThatFit;
    private String mMenuTypeName;
    /**
     * Settings of the current order type, or every restaurant setting when only the All type turns
     * slots on.
     */
    private List<RestaurantSettings> mListSettings;
    private boolean mRestaurantWithTimeSlotsByOrderType;
    private boolean mRestaurantWithTimeSlotsForAllOrdersType;
    /**
     * Filled by prepareUpSellItem; onWindowFocusChanged shows the up-sell only while it is
     * non-empty.
     */
    private Set<MenuItemGroup> mUpSellToShowSet = new LinkedHashSet<>();
    /**
     * Makes the animated up-sell appear only on the first qualifying focus change of this
     * presenter.
     */
    private boolean mIsShowedAnimationUpSell;

    OrderPresenter(@NonNull Restaurant restaurant, @NonNull OrderServiceManager orderManager, @NonNull OrderContract.View orderView) {

        mRestaurant = restaurant;
        mOrderManager = orderManager;
        mView = orderView;
        // getMenuTypeId reads mOrderManager and mRestaurant, so both must be assigned before this
        // call.
        mMenuTypeId = getMenuTypeId();
    }

    @Override
    public void start() {
        // With an empty order nothing happens, and mIsActiveSlotsAvailable stays null.
        if (isOrderNotEmpty()) {
            if (isHasUpSell()) {
                prepareUpSellItem();
            }
            if (mIsActiveSlotsAvailable == null) {
                mMenuTypeName = getMenuTypeName(mMenuTypeId);
                setListSettingsForTimeSlots();
                // Neither the order type's nor the All type's flag is "1", so slots are off and
                // the view's normal time flow is used.
                if (!mRestaurantWithTimeSlotsByOrderType && !mRestaurantWithTimeSlotsForAllOrdersType) {
                    mIsActiveSlotsAvailable = false;
                    setViewForNormalFlow();
                } else {
                    mIsActiveSlotsAvailable = true;
                    activateTimeSlotSelections(mListSettings, mMenuTypeId);
                }
            }
            // Runs on every start, including those after the slot decision is already made.
            getTargetTime();
        }
    }

    /**
     * The LinkedHashSet keeps the order hidden groups, drinks, sides, food, and holds a group
     * found by several routes only once. The set is cleared first, so each call rebuilds it.
     */
    private void prepareUpSellItem() {
        Set<MenuItemGroup> notDisplayedGroups = getNotDisplayedGroups();

        // Each CallableGroup selects one pairing id, letting getGroups share a single walk over
        // the order.
        Set<MenuItemGroup> drinksGroups = getGroups(new CallableGroup<Integer>() {
            @Override
            public Integer getGroupId(MenuItemGroup menuItemGroup) {
                return menuItemGroup.getDrinkPairingsGroupId();
            }
        });

        Set<MenuItemGroup> sidesGroups = getGroups(new CallableGroup<Integer>() {
            @Override
            public Integer getGroupId(MenuItemGroup menuItemGroup) {
                return menuItemGroup.getSidePairingsGroupId();
            }
        });

        Set<MenuItemGroup> foodGroups = getGroups(new CallableGroup<Integer>() {
            @Override
            public Integer getGroupId(MenuItemGroup menuItemGroup) {
                return menuItemGroup.getFoodPairingsGroupId();
            }
        });

        mUpSellToShowSet.clear();
        mUpSellToShowSet.addAll(notDisplayedGroups);
        mUpSellToShowSet.addAll(drinksGroups);
        mUpSellToShowSet.addAll(sidesGroups);
        mUpSellToShowSet.addAll(foodGroups);

        mView.showUpSell(mUpSellToShowSet.toArray(new MenuItemGroup[mUpSellToShowSet.size()]));
    }

    /**
     * Strategy that extracts a pairing group id; getGroups calls it on the group an ordered item
     * belongs to.
     */
    interface CallableGroup<V> {
        V getGroupId(MenuItemGroup menuItemGroup);
    }

    /**
     * For each ordered item, finds its own group in its menus by matching the item's menu group
     * id, asks func for the pairing id, and looks that id up among all groups of the current menu
     * type. Example: an item in group 7 whose drink pairing id is 12 adds group 12, unless group
     * 12 is not found or an ordered item already belongs to it.
     */
    private Set<MenuItemGroup> getGroups(CallableGroup<Integer> func) {
        Set<MenuItemGroup> set = new HashSet<>();
        List<OrderMenuItem> menuItems = getOrderMenuItems();

        for (OrderMenuItem menuItem : menuItems) {
            MenuItem item = menuItem.getMenuItem();
            List<Menu> menus = item.getMenus();

            for (Menu menu : menus) {
                for (MenuItemGroup menuItemGroup : menu.getMenuItemGroups()) {
                    if (item.getMenuGroupMenuId() == menuItemGroup.getId()) {
                        Integer groupToFind = func.getGroupId(menuItemGroup);

                        // The full group list for the menu type is rebuilt on every matching
                        // group.
                        MenuItemGroup groupById = findGroupById(findMenuItemGroupsFromMenus(mMenuTypeId), groupToFind);
                        if (groupById != null && !isItemWithGroupAlreadyInOrder(groupById)) {
                            set.add(groupById);
                        }
                    }
                }
            }
        }
        return set;
    }


    /**
     * Flattens the groups of every menu of the given type, skipping menus whose group list is
     * null.
     */
    private List<MenuItemGroup> findMenuItemGroupsFromMenus(int menuTypeId) {
        List<MenuItemGroup> list = new ArrayList<>();
        List<Menu> menus = mRestaurant.getMenus(menuTypeId);
        for (Menu menu : menus) {
            List<MenuItemGroup> menuItemGroups = menu.getMenuItemGroups();
            if (menuItemGroups != null) {
                list.addAll(menuItemGroups);
            }
        }
        return list;
    }

    /**
     * Linear search returning the first group with the id, or null when none matches.
     */
    private MenuItemGroup findGroupById(List<MenuItemGroup> menuItemGroups, Integer groupToFind) {
        for (MenuItemGroup menuItemGroup : menuItemGroups) {
            if (menuItemGroup.getId() == groupToFind) {
                return menuItemGroup;
            }
        }
        return null;
    }


    /**
     * Collects every hidden group in any menu of an ordered item, not only the item's own group,
     * leaving out groups the order already contains.
     */
    private Set<MenuItemGroup> getNotDisplayedGroups() {
        Set<MenuItemGroup> set = new HashSet<>();
        List<OrderMenuItem> menuItems = getOrderMenuItems();
        for (OrderMenuItem menuItem : menuItems) {
            MenuItem item = menuItem.getMenuItem();
            List<Menu> menus = item.getMenus();

            for (Menu menu : menus) {
                for (MenuItemGroup menuItemGroup : menu.getMenuItemGroups()) {
                    if (menuItemGroup.isDontDisplayFlag() && !isItemWithGroupAlreadyInOrder(menuItemGroup)) {
                        set.add(menuItemGroup);
                    }
                }
            }
        }
        return set;
    }


    /**
     * True when some ordered item belongs directly to the group, so the up-sell does not offer a
     * group already in the order.
     */
    private boolean isItemWithGroupAlreadyInOrder(MenuItemGroup menuItemGroup) {
        List<OrderMenuItem> orderMenuItems = getOrderMenuItems();
        for (OrderMenuItem orderMenuItem : orderMenuItems) {
            if (menuItemGroup.getId() == orderMenuItem.getMenuItem().getMenuGroupMenuId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cheap gate for prepareUpSellItem: stops at the first ordered item whose own group is hidden
     * or has a pairing.
     */
    private boolean isHasUpSell() {
        List<OrderMenuItem> menuItems = getOrderMenuItems();
        for (OrderMenuItem menuItem : menuItems) {
            MenuItem item = menuItem.getMenuItem();
            List<Menu> menus = item.getMenus();

            for (Menu menu : menus) {
                List<MenuItemGroup> menuItemGroups = menu.getMenuItemGroups();
                if (menuItemGroups != null) {
                    if (isItemGroupFoundAndHasPairings(item, menuItemGroups)) return true;
                }
            }
        }
        return false;
    }

    /**
     * A pairing id of 0 counts as no pairing, so a group qualifies only with the hidden flag or a
     * nonzero pairing id.
     */
    private boolean isItemGroupFoundAndHasPairings(MenuItem item, List<MenuItemGroup> menuItemGroups) {
        for (MenuItemGroup menuItemGroup : menuItemGroups) {
            if (item.getMenuGroupMenuId() == menuItemGroup.getId()
                    && (menuItemGroup.isDontDisplayFlag()
                    || menuItemGroup.getDrinkPairingsGroupId() != 0
                    || menuItemGroup.getFoodPairingsGroupId() != 0
                    || menuItemGroup.getSidePairingsGroupId() != 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: if the TakeOutOrder settings carry the flag with "1", mListSettings is those
     * settings. If not, but the All settings do, mListSettings becomes every restaurant setting,
     * so slots of all order types feed slot selection. Otherwise both flags stay false.
     */
    private void setListSettingsForTimeSlots() {
        mListSettings = getSettingsByOrderType(mMenuTypeName);
        mRestaurantWithTimeSlotsByOrderType = isRestaurantWithTimeSlots(mListSettings);
        mRestaurantWithTimeSlotsForAllOrdersType = false;
        if (!mRestaurantWithTimeSlotsByOrderType) {
            mRestaurantWithTimeSlotsForAllOrdersType = isRestaurantWithTimeSlots(getSettingsByOrderType(getMenuTypeName(OrderType.All.ordinal())));
            if (mRestaurantWithTimeSlotsForAllOrdersType) {
                mListSettings = getAllRestaurantSettings();
            }
        }

    }


    /**
     * Unboxes the Boolean, so start must have set it on a non-empty order.
     */
    void getTargetTime() {
        if (mIsActiveSlotsAvailable) {
            getTargetTimeNew();
        } else {
            mView.getTargetTimeOld();
        }
    }

    /**
     * Only take-out and delivery ask the server; other types do nothing, and an empty order
     * returns before the timer animation starts.
     */
    private void getTargetTimeNew() {
        if (mMenuTypeId == Consts.MENU_TYPE_TAKE_OUT || mMenuTypeId == Consts.MENU_TYPE_DELIVERY) {
            final List<OrderMenuItem> orderMenuItems = getOrderMenuItems();
            if (orderMenuItems.isEmpty()) return;

            mView.animateTimer();
            mOrderManager.getMinTargetTimeFromServer(mRestaurant,
                    mMenuTypeName,
                    orderMenuItems,
                    new ResponseListener<MinTargetTime>() {
                        @Override
                        public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<MinTargetTime> response) {
                            // An invalid target time shows the error. A valid one that is later
                            // than the current pickup is stored before the slots are recomputed,
                            // so the recalculation runs after the manager holds the new target;
                            // the result is stored again in every has-result case.
                            if (response.hasResult()) {
                                Date targetTime = Utils.parseDate(response.getResult().getTargetTime());
                                if (isNotValidPickupTime(targetTime)) {
                                    mView.showErrorMessageOld();
                                } else {
                                    Date pickupTime = mOrderManager.getPickUpTime(mRestaurant, mMenuTypeId);
                                    if (pickupTime != null && targetTime != null && pickupTime.before(targetTime)) {
                                        mOrderManager.setMinTargetTime(response.getResult());
                                        activateTimeSlotSelections(mListSettings, mMenuTypeId);
                                    }
                                }
                                mOrderManager.setMinTargetTime(response.getResult());
                            } else {
                                mView.showErrorMessageOld();
                            }
                        }
                    });
        }
    }

    /**
     * The target counts as invalid when the manager's validation returns null for it.
     */
    private boolean isNotValidPickupTime(Date targetTime) {
        return mOrderManager.validatePickUpTime(mRestaurant,
                mMenuTypeId, targetTime, false) == null;
    }

    @SuppressWarnings("unused")
    private boolean isNeedGetNewTargetTime() {
        MinTargetTime targetTime = mOrderManager.getMinTargetTime();

        Date pickUpTime = mOrderManager.getPickUpTime(mRestaurant, mMenuTypeId);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT" + mRestaurant.getTimeZone()));

        return (pickUpTime != null && calendar.getTime().getTime() > pickUpTime.getTime()) || targetTime == null;
    }

    /**
     * Keeps settings whose name contains "Slot", then those naming today, then those at or after
     * the validated pickup time (none if validation gives null), sorts them and sets the earliest
     * as pickup. The flag setting passes the first filter but its name holds no short day, so the
     * day filter drops it. Example: on Monday with slots at 11:30 and 12:00 and pickup 11:45, only
     * 12:00 remains and becomes the pickup time.
     */
    private void activateTimeSlotSelections(List<RestaurantSettings> listSettingsByType, int menuTypeId) {
        List<RestaurantSettings> slotsFromSettings = getSlotsFromSettings(listSettingsByType);
        List<RestaurantSettings> slotsByDayOfWeek = getSlotsByDayOfWeek(slotsFromSettings, getCurrentDay());
        Date pickupTime = mOrderManager.validatePickUpTime(mRestaurant, mMenuTypeId, null, false);
        mSlotsThatFit = pickupTime != null
                ? calculateSlotsForCurrentPickupTime(slotsByDayOfWeek, pickupTime)
                : new ArrayList<RestaurantSettings>();

        // Ascending by parsed time; equal times compare as 0 and keep their relative order.
        Collections.sort(mSlotsThatFit, new Comparator<RestaurantSettings>() {
            @Override
            public int compare(RestaurantSettings o1, RestaurantSettings o2) {
                Date date1 = Utils.parseTime(mRestaurant.getTimeZone(), o1.getValue());
                Date date2 = Utils.parseTime(mRestaurant.getTimeZone(), o2.getValue());
                if (date1 != null && date1.after(date2)) {
                    return 1;
                } else if (date2 != null && date2.after(date1)) {
                    return -1;
                }
                return 0;
            }
        });


        // Debug logging only; it does not change the chosen slots.
        Log.d(TAG, "activateTimeSlotSelections: getPickupTime" + getPickupTime(menuTypeId));

        for (RestaurantSettings restaurantSettings: mSlotsThatFit) {
            Log.d(TAG, "activateTimeSlotSelections: restaurantSettings: " + restaurantSettings);
            Log.d(TAG, "activateTimeSlotSelections: time: " + Utils.parseTime(mRestaurant.getTimeZone(), restaurantSettings.getValue()));
        }
        setPickupTime(mSlotsThatFit);
    }

    /**
     * No fitting slot clears the stored pickup time; otherwise the first, earliest slot is stored.
     */
    private void setPickupTime(List<RestaurantSettings> listSlots) {
        if (listSlots.size() == 0) {
            setOrderTime(null);
        } else {
            onSelectSlot(listSlots.get(0));
        }
    }

    private boolean isOrderNotEmpty() {
        return getOrderMenuItems().size() > 0;
    }

    /**
     * Queries the order manager on every call, so each check sees the order as it is now.
     */
    private List<OrderMenuItem> getOrderMenuItems() {
        return mOrderManager.fetchAll(mRestaurant, mMenuTypeId);
    }

    private Date getPickupTime(int menuType) {
        return mOrderManager.getPickUpTime(mRestaurant, menuType);
    }

    /**
     * No slots shows the cannot-order message only while the order still has items; one slot and
     * several slots use different views, and both show the stored pickup time.
     */
    private void setViewSlots(List<RestaurantSettings> mSlotsThatFit) {
        int size = mSlotsThatFit.size();
        if (size == 0) {
            if (isOrderNotEmpty())
                mView.showCannotOrderSlot();
        } else {

            if (size == 1) {
                mView.showOnlyOneSlot();
            } else{
                mView.showSlotToSelect();
            }
            mView.showTimeView(getPickupTime(mMenuTypeId));
        }
    }

    /**
     * Keeps slots whose time equals or follows the pickup time; slots whose value cannot be parsed
     * are dropped.
     */
    private List<RestaurantSettings> calculateSlotsForCurrentPickupTime(List<RestaurantSettings> slots, Date pickUpTime) {

        List<RestaurantSettings> result = new ArrayList<>();
        TimeZone timeZone = mRestaurant.getTimeZone();

        for (RestaurantSettings slot : slots) {
            Date currentSlotTime = Utils.parseTime(timeZone, slot.getValue());

            if (currentSlotTime != null) {
                if (currentSlotTime.after(pickUpTime) || currentSlotTime.equals(pickUpTime)) {
                    result.add(slot);
                }
            }
        }
        return result;
    }

    /**
     * The day lookup uses contains and does not stop early, so the last matching pair wins. A day
     * that matches no name throws IllegalArgumentException, which passes up through
     * activateTimeSlotSelections. Slot names also match by contains, so a name holding "Mon"
     * counts for Monday.
     */
    private List<RestaurantSettings> getSlotsByDayOfWeek(List<RestaurantSettings> slots, String dayOfWeek) {
        List<RestaurantSettings> result = new ArrayList<>();
        String shortDayName = null;

        for (Pair days : DAYS_OF_WEEK_FULL_AND_SHORT) {
            if (((String) days.first).contains(dayOfWeek)) {
                shortDayName = (String)days.second;
            }
        }

        if (shortDayName == null)
            throw new IllegalArgumentException("Illegal argument dayOfWeek");

        for (RestaurantSettings slot : slots) {
            if (slot.getName().contains(shortDayName)) {
                result.add(slot);
            }
        }


        return result;
    }


    private List<RestaurantSettings> getSlotsFromSettings(List<RestaurantSettings> settings) {
        //List of settings with name like "SlotName"
        List<RestaurantSettings> listSlots = new ArrayList<>();

        for (RestaurantSettings restaurantSettings : settings) {
            if (restaurantSettings.getName().contains("Slot")) {
                listSlots.add(restaurantSettings);
            }
        }
        return listSlots;
    }

    private String getCurrentDay() {
        return Utils.getCurrentDayOfWeek(mRestaurant);
    }

    private Date getTime(String time) {
        return Utils.parseTime(mRestaurant.getTimeZone(), time);
    }

    /**
     * Only the first flag setting is read; no flag setting means no slots.
     */
    private boolean isRestaurantWithTimeSlots(List<RestaurantSettings> listSettingsByType) {
        //list for Settings with SlotAvailabilityFlag name
            List<RestaurantSettings> listWithFlags = getSettingsBySettingName(listSettingsByType, SETTING_TIME_SLOT_AVAILABILITY_FLAG);

        return listWithFlags.size() > 0 && listWithFlags.get(0).getValue().equals(TIME_SLOT_AVAILABILITY_FLAG_POSITIVE);
    }

    /**
     * Exact, case-sensitive name match; all matches are returned in list order.
     */
    private List<RestaurantSettings> getSettingsBySettingName(List<RestaurantSettings> listSettings, String settingName) {

        List<RestaurantSettings> result = new ArrayList<>();
        for (RestaurantSettings restaurantSettings : listSettings) {
            if (restaurantSettings.getName().equals(settingName)) {
                result.add(restaurantSettings);
            }
        }
        return result;
    }

    @Override
    public String getMenuTypeName(int menuTypeId) {
        String menuType;
        if (menuTypeId == OrderType.All.ordinal()) {
            menuType = OrderType.All.name();
        } else if (menuTypeId == OrderType.TakeOutOrder.ordinal()) {
            menuType = OrderType.TakeOutOrder.name();
        } else if (menuTypeId == OrderType.InRestaurantQuickOrder.ordinal()) {
            menuType = OrderType.InRestaurantQuickOrder.name();
        } else if (menuTypeId == OrderType.InRestaurantTableOrder.ordinal()) {
            menuType = OrderType.InRestaurantTableOrder.name();
        } else if (menuTypeId == OrderType.DeliveryOrder.ordinal()) {
            menuType = OrderType.DeliveryOrder.name();
        } else {
            throw new RuntimeException(TAG + "Menu type name not implemented");
        }

        return menuType;
    }


    @Override
    public int getMenuTypeId() {
        return mOrderManager.getMenuType(mRestaurant);
    }

    @Override
    public List<RestaurantSettings> getSettingsByOrderType(String orderType) {
        List<RestaurantSettings> listSettings = new ArrayList<>();

        List<RestaurantSettings> fullListSettings = getAllRestaurantSettings();

        for (RestaurantSettings restaurantSettings : fullListSettings) {
            if (restaurantSettings.getOrderType().format().equals(orderType)) {
                listSettings.add(restaurantSettings);
            }
        }
        return listSettings;
    }

    /**
     * Returns the restaurant's list itself, which mListSettings may then reference.
     */
    private List<RestaurantSettings> getAllRestaurantSettings() {
        return mRestaurant.getRestaurantSettings();
    }


    /**
     * A null slot is ignored; a value that fails to parse passes null on and clears the pickup
     * time.
     */
    public void onSelectSlot(RestaurantSettings ts) {
        if (ts != null) {
            Date pickupTime = Utils.parseTime(mRestaurant.getTimeZone(), ts.getValue());
            setOrderTime(pickupTime);
        }
    }

    private void setOrderTime(Date time) {
        mOrderManager.setPickUpTime(mRestaurant, mMenuTypeId, time);
    }

    @Override
    public void onTimeChanged() {
        if (mIsActiveSlotsAvailable) {
            setViewSlots(mSlotsThatFit);
        } else {
            setViewForNormalFlow();
        }
    }

    private void setViewForNormalFlow() {
        mView.updateTimeOld();
    }

    public void onClickChangeTime() {
        if (mIsActiveSlotsAvailable) {
            // The slot picker receives the device's default time zone, not the restaurant's.
            mView.showSelectAvailableSlot(mSlotsThatFit, TimeZone.getDefault());
        } else {
            mView.actionOnClickButtonOld();
        }
    }

    @Override
    public void onClickUpSell(MenuItemGroup menuGroup) {
        // Only the first menu found is opened; when none is found nothing happens.
        List<Menu> menus = RestaurantUtils.findMenus(
                mRestaurant,
                mMenuTypeId,
                menuGroup);
        if (menus.size() > 0) {
            mView.showMenu(mRestaurant, mMenuTypeId, menus.get(0), menuGroup.getId(), menuGroup);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (mUpSellToShowSet.size() > 0 && !mIsShowedAnimationUpSell) {
            mView.showUpSell(true);
            mIsShowedAnimationUpSell = true;
        } else if (mUpSellToShowSet.size() > 0) {
            mView.showUpSell(false);
        }
    }
}
