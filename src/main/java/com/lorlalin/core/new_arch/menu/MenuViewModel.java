/*
 * Serves an Android menu screen by turning criteria set through the setters into LiveData streams
 * of restaurant, menus, groups, items and item details loaded from MenusRepository. Each setX
 * method pushes an immutable trigger object into a MutableLiveData, and the constructor wires
 * Transformations.switchMap chains so that every new trigger swaps the repository query observers
 * see. A trigger that reports isEmpty yields AbsentLiveData instead of a query. Menus by type
 * depend on two streams from the same trigger: the restaurant must load successfully first,
 * because its time zone is used to drop menus closed today. Item lists can also be narrowed by the
 * customer's allergy and dietary codes when the dietary filter preference is on.
 */
package com.lorlalin.core.new_arch.menu;

import android.app.Application;
import android.arch.core.util.Function;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.support.annotation.VisibleForTesting;

import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerAllergyProfile;
import com.lorlalin.core.api.model.CustomerDietaryProfile;
import com.lorlalin.core.api.model.CustomerFact;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.Settings;
import com.lorlalin.core.new_arch.data.MenuItemGroupWithItems;
import com.lorlalin.core.new_arch.data.MenuItemNew;
import com.lorlalin.core.new_arch.data.source.CustomerDataSource;
import com.lorlalin.core.new_arch.data.source.MenusRepository;
import com.lorlalin.core.new_arch.data.source.vo.Resource;
import com.lorlalin.core.new_arch.data.source.vo.Status;
import com.lorlalin.core.new_arch.details.ScheduleStatus;
import com.lorlalin.core.utils.AbsentLiveData;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class MenuViewModel extends AndroidViewModel {

    /**
     * Public field also returned by isOrderDisabled(), so data binding and callers share one
     * observable flag.
     */
    public final ObservableBoolean isOrderDisabled = new ObservableBoolean(false);
    /**
     * Starts at -1, which setHighlightedGroupId treats as an ordinary value to compare against, so
     * the first real group id always triggers a change.
     */
    private final ObservableInt mHighlightedGroupId = new ObservableInt(-1);
    @VisibleForTesting
    private final MutableLiveData<Integer> mExternalItemGroupId = new MutableLiveData<>();
    @VisibleForTesting
    private final MutableLiveData<MenuTrigger> mMenuTrigger = new MutableLiveData<>();
    @VisibleForTesting
    private final MutableLiveData<MenuByTypeTrigger> mMenusByTypeTrigger = new MutableLiveData<>();
    @VisibleForTesting
    private final MutableLiveData<MenuItemsTrigger> mMenuItemsTrigger = new MutableLiveData<>();
    @VisibleForTesting
    private final MutableLiveData<Integer> mSelectedGroupId = new MutableLiveData<>();
    @VisibleForTesting
    private final MutableLiveData<MenuItemTrigger> mMenuItemTrigger = new MutableLiveData<>();
    @VisibleForTesting
    private final MutableLiveData<MenuItemTrigger> mMenuItemListTrigger = new MutableLiveData<>();
    private final MenusRepository mMenuRepository;
    private final CustomerDataSource mCustomerRepository;
    private final Settings mSettings;
    private final boolean mIsStandardSpinner;
    private LiveData<Resource<Restaurant>> mObservableRestaurant;
    private LiveData<Resource<List<MenuItemNew>>> mObservableMenuItems;
    private LiveData<Resource<List<MenuItemGroupWithItems>>> mObservableMenuGroupWithItems;
    private LiveData<Resource<List<Menu>>> mObservableMenusByType;
    private LiveData<Resource<Integer>> mObservableMenuItemGroupId;
    private LiveData<Resource<List<Menu>>> mObservableMenu;
    private LiveData<Resource<MenuItemDetails>> mObservableFullDetailItem;
    private LiveData<Resource<MenuItemDetails>> mObservableFullDetailItemForList;
    private boolean mImageSmall;


    /**
     * The settings are read once here, so later changes to the spinner style or image scale are
     * not seen by this instance.
     */
    public MenuViewModel(Application context, final MenusRepository menuRepository, Settings settings, CustomerDataSource customerDataSource) {
        super(context);
        mMenuRepository = menuRepository;
        mSettings = settings;
        mCustomerRepository = customerDataSource;
        mIsStandardSpinner = mSettings.isStandardSpinner();
        // Exact float comparison: only a scale stored as exactly 0.3f counts as small, so
        // 0.30000001f would give false.
        mImageSmall = mSettings.getMenuCategoryImageWidthScale() == 0.3f;

        // Restaurant stream keyed by the by-type trigger; the last-update time is part of the
        // trigger, so a new timestamp for the same restaurant issues a fresh getRestaurant call.
        mObservableRestaurant = Transformations.switchMap(mMenusByTypeTrigger, new Function<MenuByTypeTrigger, LiveData<Resource<Restaurant>>>() {
            @Override
            public LiveData<Resource<Restaurant>> apply(MenuByTypeTrigger input) {
                if (input.isEmpty()) {
                    return AbsentLiveData.create();
                } else {

                    return menuRepository.getRestaurant(input.mRestaurantId, input.mRestaurantLastUpdateTime);
                }
            }
        });


        // Waits until the restaurant resource is SUCCESS, since filterMenuResource needs its time
        // zone; loading or error states produce an absent stream rather than unfiltered menus.
        mObservableMenusByType = Transformations.switchMap(mObservableRestaurant, new Function<Resource<Restaurant>, LiveData<Resource<List<Menu>>>>() {
            @Override
            public LiveData<Resource<List<Menu>>> apply(final Resource<Restaurant> restaurantResource) {

                if (restaurantResource == null || restaurantResource.status != Status.SUCCESS) {
                    return AbsentLiveData.create();
                }


                // Switches on the same trigger again so a change of menu type re-queries menus
                // while still closing over the restaurant resource captured above.
                return Transformations.switchMap(mMenusByTypeTrigger, new Function<MenuByTypeTrigger, LiveData<Resource<List<Menu>>>>() {
                    @Override
                    public LiveData<Resource<List<Menu>>> apply(MenuByTypeTrigger menuTrigger) {
                        if (menuTrigger.isEmpty()) {
                            return AbsentLiveData.create();
                        } else {
                            // Each repository emission is passed through filterMenuResource, so
                            // only successful lists are filtered and loading or error resources
                            // pass through unchanged.
                            return Transformations.map(menuRepository.getMenus(menuTrigger.mRestaurantId, menuTrigger.mMenuType), new Function<Resource<List<Menu>>, Resource<List<Menu>>>() {
                                @Override
                                public Resource<List<Menu>> apply(Resource<List<Menu>> menusResource) {
                                    return filterMenuResource(menusResource, restaurantResource.data);
                                }
                            });
                        }
                    }
                });

            }
        });


        mObservableMenu = Transformations.switchMap(mMenuTrigger, new Function<MenuTrigger, LiveData<Resource<List<Menu>>>>() {
            @Override
            public LiveData<Resource<List<Menu>>> apply(MenuTrigger menuTrigger) {
                if (menuTrigger.isEmpty()) {
                    return AbsentLiveData.create();
                } else {
                    return menuRepository.getMenu(menuTrigger.mRestaurantId, menuTrigger.mMenuId);
                }
            }
        });

        // A menu id of -1 selects getMenuItemWithoutCache, while any other id goes through
        // getMenuItemFullDetail; the -1 id is still forwarded to the repository.
        mObservableFullDetailItem = Transformations.switchMap(mMenuItemTrigger, new Function<MenuItemTrigger, LiveData<Resource<MenuItemDetails>>>() {
            @Override
            public LiveData<Resource<MenuItemDetails>> apply(MenuItemTrigger itemTrigger) {
                if (itemTrigger.isEmpty()) {
                    return AbsentLiveData.create();
                } else {
                    if (itemTrigger.mMenuId != -1) {
                        return menuRepository.getMenuItemFullDetail(itemTrigger.mRestaurantId, itemTrigger.mMenuId, itemTrigger.mItemId);
                    } else {
                        return menuRepository.getMenuItemWithoutCache(itemTrigger.mRestaurantId, itemTrigger.mMenuId, itemTrigger.mItemId);
                    }
                }
            }
        });

        //TODO: remove code duplication of previous
        mObservableFullDetailItemForList = Transformations.switchMap(mMenuItemListTrigger, new Function<MenuItemTrigger, LiveData<Resource<MenuItemDetails>>>() {
            @Override
            public LiveData<Resource<MenuItemDetails>> apply(MenuItemTrigger itemTrigger) {
                if (itemTrigger.isEmpty()) {
                    return AbsentLiveData.create();
                } else {
                    if (itemTrigger.mMenuId != -1) {
                        return menuRepository.getMenuItemFullDetail(itemTrigger.mRestaurantId, itemTrigger.mMenuId, itemTrigger.mItemId);
                    } else {
                        return menuRepository.getMenuItemWithoutCache(itemTrigger.mRestaurantId, itemTrigger.mMenuId, itemTrigger.mItemId);
                    }
                }
            }
        });

        // Translates an external group id into the internal one; a null id clears the stream to
        // AbsentLiveData instead of querying.
        mObservableMenuItemGroupId = Transformations.switchMap(mExternalItemGroupId, new Function<Integer, LiveData<Resource<Integer>>>() {
            @Override
            public LiveData<Resource<Integer>> apply(Integer externalId) {
                if (externalId == null) {
                    return AbsentLiveData.create();
                } else {
                    return menuRepository.getInternalMenuItemGroup(mExternalItemGroupId.getValue());
                }
            }
        });


        // Unlike the other chains this only checks for a null trigger, not isEmpty, so a trigger
        // with restaurant id 0 or a missing update time still reaches getMenuGroupWithItems.
        mObservableMenuGroupWithItems = Transformations.switchMap(mMenusByTypeTrigger,
                new Function<MenuByTypeTrigger, LiveData<Resource<List<MenuItemGroupWithItems>>>>() {
                    @Override
                    public LiveData<Resource<List<MenuItemGroupWithItems>>> apply(MenuByTypeTrigger menuTrigger) {

                        if (menuTrigger == null) {
                            return AbsentLiveData.create();
                        } else {

                            return menuRepository.getMenuGroupWithItems(menuTrigger.mRestaurantId, menuTrigger.mMenuType);
                        }
                    }
                });
    }

    public LiveData<Resource<List<MenuItemGroupWithItems>>> getObservableMenuGroupWithItems() {
        return mObservableMenuGroupWithItems;
    }

    public boolean isStandardSpinner() {
        return mIsStandardSpinner;
    }

    /**
     * Filtering only applies to SUCCESS; the result is rebuilt with Resource.success, so any
     * message or extra fields of the incoming resource are not carried over.
     */
    private Resource<List<Menu>> filterMenuResource(Resource<List<Menu>> menusResource, Restaurant info) {
        if (menusResource.status == Status.SUCCESS) {
            //we are ready to filter
            return Resource.success(filterMenus(menusResource.data, info));
        } else {
            return menusResource;
        }
    }

    LiveData<Resource<Integer>> getObservableMenuItemGroupId() {
        return mObservableMenuItemGroupId;
    }

    public LiveData<Resource<List<Menu>>> getMenu() {
        return mObservableMenu;
    }

    public LiveData<Resource<MenuItemDetails>> getObservableFullDetailItemForList() {
        return mObservableFullDetailItemForList;
    }

    /**
     * Evaluates each menu's availability schedule against the current time in the restaurant's
     * time zone and keeps every menu whose state is anything other than STATE_CLOSED_TODAY.
     */
    private List<Menu> filterMenus(List<Menu> menus, Restaurant info) {
        TimeZone timeZone = info.getTimeZone();
        List<Menu> filteredMenus = new ArrayList<>();

        // The calendar is created in the restaurant's zone so ScheduleStatus compares schedules
        // using that zone rather than the device's.
        Date now = new GregorianCalendar(timeZone).getTime();
        ScheduleStatus scheduleStatus = new ScheduleStatus(now, timeZone);
        for (Menu menu : menus) {
            int state = scheduleStatus.getCurrentState(menu.getAvailabilitySchedule());
            if (state != ScheduleStatus.STATE_CLOSED_TODAY) {
                filteredMenus.add(menu);
            }
        }

        // When nothing was removed the caller's list is returned as is; for example three menus
        // with one closed today give a new two-element list, while three open menus return the
        // original list object.
        if (filteredMenus.size() == menus.size()) {
            return menus;
        } else {
            return filteredMenus;
        }
    }

    /**
     * Skips setValue when the id is unchanged, so observers are not re-notified and the repository
     * lookup is not repeated.
     */
    void setExternalItemGroupId(Integer externalId) {
        if (Utils.equals(mExternalItemGroupId.getValue(), externalId)) {
            return;
        } else {
            mExternalItemGroupId.setValue(externalId);

        }
    }

    public ObservableBoolean isOrderDisabled() {
        return isOrderDisabled;
    }

    LiveData<Resource<MenuItemDetails>> getObservableFullDetailItem() {
        return mObservableFullDetailItem;
    }

    /**
     * Creates a new switchMap only when the criteria differ from the last call, and returns the
     * cached LiveData otherwise. Callers must observe the returned object after every call that
     * changes criteria, since a new instance replaces the previous one.
     */
    public LiveData<Resource<List<MenuItemNew>>> getMenuItems(int restaurantId, int menuId, int groupId) {
        MenuItemsTrigger update = new MenuItemsTrigger(restaurantId, menuId, groupId);
        if (mMenuItemsTrigger.getValue() == null || !mMenuItemsTrigger.getValue().equals(update)) {
            // The trigger is updated before the switchMap is built; the new chain reads the
            // trigger's current value when it gains an observer, so it starts from these criteria.
            setMenuItemsCriteria(update);

            mObservableMenuItems = Transformations.switchMap(mMenuItemsTrigger, new Function<MenuItemsTrigger, LiveData<Resource<List<MenuItemNew>>>>() {
                @Override
                public LiveData<Resource<List<MenuItemNew>>> apply(final MenuItemsTrigger menuItemsTrigger) {

                    if (menuItemsTrigger.isEmpty()) {
                        return AbsentLiveData.create();
                    } else {
                        return getMenuItemsData(menuItemsTrigger);
                    }
                }
            });
        }
        return mObservableMenuItems;
    }

    /**
     * Decides on each trigger emission whether to filter, so toggling the dietary preference takes
     * effect the next time the items trigger changes.
     */
    private LiveData<Resource<List<MenuItemNew>>> getMenuItemsData(final MenuItemsTrigger menuItemsTrigger) {
        if (!isDietaryFilterOn()) {

            return mMenuRepository.getMenuItems(menuItemsTrigger.mRestaurantId, menuItemsTrigger.mMenuId, menuItemsTrigger.mGroupId);
        } else {
            // With the filter on, the query waits for a non-null customer and re-runs whenever the
            // customer observable emits, so profile edits refresh the item list.
            return Transformations.switchMap(mCustomerRepository.getCustomerObservable(), new Function<Customer, LiveData<Resource<List<MenuItemNew>>>>() {
                @Override
                public LiveData<Resource<List<MenuItemNew>>> apply(Customer customer) {
                    if (customer == null) {
                        return AbsentLiveData.create();
                    } else {
                        return mMenuRepository.getMenuItems(menuItemsTrigger.mRestaurantId, menuItemsTrigger.mMenuId, menuItemsTrigger.mGroupId, getAllergyFilters(customer));
                    }
                }
            });
        }
    }

    /**
     * Read live from the app preferences on every call rather than cached like the spinner and
     * image settings.
     */
    public boolean isDietaryFilterOn() {
        return mSettings.getAppPreferences().isDietaryFilterOn();
    }

    /**
     * Collects the codes of allergy preferences whose value is true, then those of dietary
     * preferences, in that order. Example: allergies A true and B false, diet C true give ["A",
     * "C"]. A missing profile or preference list is skipped, and an empty result is returned as
     * null, not an empty array.
     */
    private String[] getAllergyFilters(Customer customer) {
        List<String> allergyAndDietaryFilters = new ArrayList<>();
        CustomerAllergyProfile allergyProfile = customer.getAllergyProfile();
        if (allergyProfile != null && allergyProfile.getPreferences() != null) {
            List<CustomerFact> allergyPreferences = allergyProfile.getPreferences();
            for (CustomerFact preference : allergyPreferences) {
                if (preference.getValue()) {
                    allergyAndDietaryFilters.add(preference.getCode());
                }
            }
        }

        CustomerDietaryProfile dietryProfile = customer.getDietaryProfile();
        if (dietryProfile != null && dietryProfile.getPreferences() != null) {
            List<CustomerFact> dietryPreferences = dietryProfile.getPreferences();
            for (CustomerFact preference : dietryPreferences) {
                if (preference.getValue()) {
                    allergyAndDietaryFilters.add(preference.getCode());
                }
            }
        }

        // Null here means no filter codes at all, which the repository receives in place of an
        // empty array.
        return allergyAndDietaryFilters.size() > 0 ? allergyAndDietaryFilters.toArray(new String[allergyAndDietaryFilters.size()]) : null;
    }

    public boolean getImageSmall() {
        return mImageSmall;
    }

    /**
     * The restaurant id may be null; the trigger then reports isEmpty and every stream keyed on it
     * except the group stream becomes absent.
     */
    public void setMenuByTypeCriteria(Integer restaurantId, String restaurantLastUpdateAt, int menuType) {
        MenuByTypeTrigger update = new MenuByTypeTrigger(restaurantId, restaurantLastUpdateAt, menuType);

        // Equal triggers are ignored; because equality includes the update time, passing a new
        // timestamp re-fires restaurant, menus and group queries.
        if (Utils.equals(mMenusByTypeTrigger.getValue(), update)) {
            return;
        } else {
            mMenusByTypeTrigger.setValue(update);

        }
    }

    public void setMenuCriteria(Integer restaurantId, int menuId) {
        MenuTrigger update = new MenuTrigger(restaurantId, menuId);

        if (Utils.equals(mMenuTrigger.getValue(), update)) {
            return;
        } else {
            mMenuTrigger.setValue(update);

        }
    }


    /**
     * Private because getMenuItems must rebuild mObservableMenuItems alongside any change of items
     * criteria.
     */
    private void setMenuItemsCriteria(MenuItemsTrigger update) {

        if (Utils.equals(mMenuItemsTrigger.getValue(), update)) {
            return;
        } else {
            mMenuItemsTrigger.setValue(update);

        }
    }

    /**
     * Drives getObservableFullDetailItem; a menu id of -1 selects the uncached item lookup in the
     * constructor chain.
     */
    void setMenuItemCriteria(Integer restaurantId, int menuId, int menuItemId) {
        MenuItemTrigger update = new MenuItemTrigger(restaurantId, menuId, menuItemId);

        if (Utils.equals(mMenuItemTrigger.getValue(), update)) {
            return;
        } else {
            mMenuItemTrigger.setValue(update);

        }
    }

    //TODO: remove duplication of the previous code
    public void setMenuItemForListCriteria(Integer restaurantId, int menuId, int menuItemId) {
        MenuItemTrigger update = new MenuItemTrigger(restaurantId, menuId, menuItemId);

        if (Utils.equals(mMenuItemListTrigger.getValue(), update)) {
            return;
        } else {
            mMenuItemListTrigger.setValue(update);

        }
    }

    public LiveData<Resource<Restaurant>> getRestaurant() {
        return mObservableRestaurant;
    }

    public LiveData<Resource<List<Menu>>> getMenuByType() {
        return mObservableMenusByType;
    }

    public ObservableInt getHighlightedGroupId() {
        return mHighlightedGroupId;
    }

    /**
     * ObservableInt notifies binding observers on set, so the check avoids redundant UI updates
     * when the same group is highlighted again.
     */
    public void setHighlightedGroupId(int menuGroupId) {
        if (this.mHighlightedGroupId.get() != menuGroupId) {
            mHighlightedGroupId.set(menuGroupId);
        }
    }

    /**
     * Returned as MutableLiveData, so callers can also set it directly and bypass the equality
     * check in setSelectedGroupId.
     */
    public MutableLiveData<Integer> getSelectedGroupId() {

        return mSelectedGroupId;
    }

    public void setSelectedGroupId(int menuGroupId) {
        // Comparing the Integer value with an int unboxes it, so this is a numeric comparison; the
        // null check must come first or unboxing would throw on the first call.
        if (mSelectedGroupId.getValue() == null || mSelectedGroupId.getValue() != menuGroupId) {
            mSelectedGroupId.setValue(menuGroupId);
        }
    }

    /**
     * Always sets the value, so observers are notified even when the same group is selected again,
     * for example to scroll back to it.
     */
    public void setForceSelectedGroupId(int menuGroupId) {
        mSelectedGroupId.setValue(menuGroupId);
    }

    /**
     * Criteria for the restaurant, menus-by-type and group streams; equality and hashCode cover
     * all three fields, so any change re-triggers those queries.
     */
    static class MenuByTypeTrigger {
        Integer mRestaurantId;
        Integer mMenuType;
        private String mRestaurantLastUpdateTime;

        /**
         * The int menu type is boxed into an Integer, so mMenuType is never null when built
         * through this constructor.
         */
        MenuByTypeTrigger(Integer restaurantId, String restaurantLastUpdateTime, int menuType) {
            mRestaurantId = restaurantId;
            mRestaurantLastUpdateTime = restaurantLastUpdateTime;
            mMenuType = menuType;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MenuByTypeTrigger that = (MenuByTypeTrigger) o;

            if (mRestaurantId != null ? !mRestaurantId.equals(that.mRestaurantId) : that.mRestaurantId != null)
                return false;
            if (mRestaurantLastUpdateTime != null ? !mRestaurantLastUpdateTime.equals(that.mRestaurantLastUpdateTime) : that.mRestaurantLastUpdateTime != null)
                return false;
            return mMenuType != null ? mMenuType.equals(that.mMenuType) : that.mMenuType == null;

        }

        /**
         * Standard 31-based hash over the same fields as equals, with null contributing 0, keeping
         * equal triggers in the same hash bucket.
         */
        @Override
        public int hashCode() {
            int result = mRestaurantId != null ? mRestaurantId.hashCode() : 0;
            result = 31 * result + (mRestaurantLastUpdateTime != null ? mRestaurantLastUpdateTime.hashCode() : 0);
            result = 31 * result + (mMenuType != null ? mMenuType.hashCode() : 0);
            return result;
        }

        /**
         * A restaurant id of 0 counts as empty as well as null; a missing update time also blocks
         * loading because getRestaurant needs it.
         */
        public boolean isEmpty() {
            return mRestaurantId == null || mMenuType == null || mRestaurantId == 0 || mRestaurantLastUpdateTime == null;
        }
    }

    /**
     * Criteria for a single menu by id; equality compares restaurant and menu ids so repeated
     * identical calls to setMenuCriteria do not reload.
     */
    static class MenuTrigger {
        Integer mRestaurantId;
        Integer mMenuId;

        MenuTrigger(Integer restaurantId, int menuId) {
            mRestaurantId = restaurantId;
            mMenuId = menuId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MenuTrigger menuTrigger = (MenuTrigger) o;

            if (mRestaurantId != null ? !mRestaurantId.equals(menuTrigger.mRestaurantId) : menuTrigger.mRestaurantId != null)
                return false;
            return mMenuId != null ? mMenuId.equals(menuTrigger.mMenuId) : menuTrigger.mMenuId == null;

        }

        @Override
        public int hashCode() {
            int result = mRestaurantId != null ? mRestaurantId.hashCode() : 0;
            result = 31 * result + (mMenuId != null ? mMenuId.hashCode() : 0);
            return result;
        }

        /**
         * Menu id is never null from the int constructor, so in practice emptiness comes from a
         * null or 0 restaurant id.
         */
        public boolean isEmpty() {
            return mRestaurantId == null || mMenuId == null || mRestaurantId == 0;
        }
    }

    /**
     * Criteria for the items of one group; all three ids take part in equality, which getMenuItems
     * uses to decide whether to rebuild its stream.
     */
    static class MenuItemsTrigger {
        Integer mRestaurantId;
        Integer mMenuId;
        Integer mGroupId;

        MenuItemsTrigger(Integer restaurantId, Integer menuId, Integer groupId) {
            mRestaurantId = restaurantId;
            mMenuId = menuId;
            mGroupId = groupId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MenuItemsTrigger that = (MenuItemsTrigger) o;

            if (mRestaurantId != null ? !mRestaurantId.equals(that.mRestaurantId) : that.mRestaurantId != null)
                return false;
            if (mMenuId != null ? !mMenuId.equals(that.mMenuId) : that.mMenuId != null)
                return false;
            return mGroupId != null ? mGroupId.equals(that.mGroupId) : that.mGroupId == null;

        }

        @Override
        public int hashCode() {
            int result = mRestaurantId != null ? mRestaurantId.hashCode() : 0;
            result = 31 * result + (mMenuId != null ? mMenuId.hashCode() : 0);
            result = 31 * result + (mGroupId != null ? mGroupId.hashCode() : 0);
            return result;
        }

        /**
         * A null group id makes the trigger empty, so the switchMap in getMenuItems emits
         * AbsentLiveData instead of querying.
         */
        public boolean isEmpty() {
            return mRestaurantId == null || mMenuId == null || mRestaurantId == 0 || mGroupId == null;
        }
    }

    /**
     * Shared by both detail-item triggers; the menu id may be -1 to request the uncached lookup.
     */
    static class MenuItemTrigger {
        Integer mRestaurantId;
        Integer mMenuId;
        Integer mItemId;

        MenuItemTrigger(Integer restaurantId, Integer menuId, Integer menuItemId) {
            mRestaurantId = restaurantId;
            mMenuId = menuId;
            mItemId = menuItemId;
        }

        /**
         * Any id of -1 is not empty here; only null ids or restaurant id 0 stop the lookup.
         */
        public boolean isEmpty() {
            return mRestaurantId == null || mMenuId == null || mRestaurantId == 0 || mItemId == null;
        }
    }
}
