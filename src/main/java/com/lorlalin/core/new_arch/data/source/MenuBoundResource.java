/*
 * Keeps a restaurant's menus, menu items, option groups and options in the local database in step
 * with the remote restaurant service, and serves them through several MediatorLiveData results;
 * the return type given to the constructor picks which one an instance fills. initCall is the
 * entry point. When the subclass's getCachedMenus reports cached menus, it answers from the
 * database and fetches items or options only where they are missing. Otherwise initLoadMenu
 * downloads the menu list, reconciles it with the stored registration rows through
 * checkRegistrationData and checkMenuRelevance, reloads it with loadMenuFromDB and calls initCall
 * again. Multi-step loads chain LiveData sources on one mediator, adding each next source only
 * after the previous one reports SUCCESS; database work runs on the disk executor and results are
 * set on the main thread.
 */
package com.lorlalin.core.new_arch.data.source;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.util.Pair;
import android.util.Log;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.lorlalin.core.api.model.DeliveryType;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.MenuItemGroup;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.new_arch.data.MenuItemGroupWithItems;
import com.lorlalin.core.new_arch.data.MenuItemNew;
import com.lorlalin.core.new_arch.data.source.OptionGroupNew;
import com.lorlalin.core.new_arch.data.OptionNew;
import com.lorlalin.core.new_arch.data.source.local.MenuDao;
import com.lorlalin.core.new_arch.data.source.local.db.AvailabilityScheduleDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuDigitalAssetDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuGroupWithItemsBound;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemDetailBound;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemGroupDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemGroupDigitalAssetsDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemOldBound;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemsBound;
import com.lorlalin.core.new_arch.data.source.local.db.MenuOptionGroupsBound;
import com.lorlalin.core.new_arch.data.source.local.db.MenuOptionsBound;
import com.lorlalin.core.new_arch.data.source.local.db.RegistrationDataDb;
import com.lorlalin.core.new_arch.data.source.mappers.MenuItemFullMapper;
import com.lorlalin.core.new_arch.data.source.mappers.MenuItemMapper;
import com.lorlalin.core.new_arch.data.source.mappers.MenusMapper;
import com.lorlalin.core.new_arch.data.source.mappers.OptionsMapper;
import com.lorlalin.core.new_arch.data.source.remote.ApiResponse;
import com.lorlalin.core.new_arch.data.source.remote.RestaurantApiService;
import com.lorlalin.core.new_arch.data.source.vo.Resource;
import com.lorlalin.core.new_arch.data.source.vo.Status;
import com.lorlalin.core.utils.AppExecutors;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A generic class that can provide a resource backed by both local and remote data
 */
public abstract class MenuBoundResource {

    private static final String TAG = MenuBoundResource.class.getSimpleName();
    /**
     * Item group id handed to MenuItemsBound when items are loaded for DATA_RETURN_ITEMS_BY_GROUP.
     */
    private final int mGroupId;
    private final AppExecutors mAppExecutors;
    private final RestaurantApiService mRestaurantService;
    private final MenuDao mMenuDao;
    private final MenusMapper mMenuMapper;
    private final MenuItemMapper mMenuItemMapper;
    private final OptionsMapper mOptionMapper;
    private final MenuItemFullMapper mFullMapper;
    /**
     * Menus for DATA_RETURN_MENU_BY_TYPE and DATA_RETURN_ONE_MENU. The remote menu request, the
     * registration query and the database reload are also attached here as sources. Each of them
     * starts its work in onActive, so that work begins only once this mediator, or resultWarmUp
     * which can add it as a source, has an active observer.
     */
    private final MediatorLiveData<Resource<List<Menu>>> resultMenus = new MediatorLiveData<>();
    /**
     * Items of one group, filled for DATA_RETURN_ITEMS_BY_GROUP by initLoadMenuItems.
     */
    private final MediatorLiveData<Resource<List<MenuItemNew>>> resultMenuItem = new MediatorLiveData<>();
    /**
     * Full item detail for DATA_RETURN_ITEM_FULL_DETAIL, built by the five-step chain in
     * initLoadMenuItemFullDetail.
     */
    private final MediatorLiveData<Resource<MenuItemDetails>> resultMenuItemFullDetail = new MediatorLiveData<>();
    private final MediatorLiveData<Resource<MenuItemNew>> resultMenuItemShortDetail = new MediatorLiveData<>();
    /**
     * Warm-up result for DATA_RETURN_EMPTY. It becomes success(true) once the items, option groups
     * and options of the menus not yet fully cached are stored, or at once when nothing needs
     * loading.
     */
    private final MediatorLiveData<Resource<Boolean>> resultWarmUp = new MediatorLiveData<>();
    /**
     * Groups with their items for DATA_RETURN_GROUP_WITH_ALL_ITEMS, read only from the database.
     */
    private final MediatorLiveData<Resource<List<MenuItemGroupWithItems>>> resultMenuGroupAndItems = new MediatorLiveData<>();
    /**
     * One of the Consts.MENU_TYPE_* values; filterByMenuType maps it onto delivery types.
     */
    private final int mMenuType;
    private int mMenuId;
    private int mReturnType;
    private int mRestaurantId;
    /**
     * Holds the itemExternalId argument. It is used to find one item, and the group that item
     * belongs to, in the database.
     */
    private int mMenuItemId;

    /**
     * Passed to MenuItemsBound to filter items; null when the shorter constructor is used.
     */
    private String[] mAllergyFilters;

    /**
     * Selects which result initCall fills: EMPTY fills resultWarmUp, MENU_BY_TYPE and ONE_MENU
     * fill resultMenus, ITEMS_BY_GROUP fills resultMenuItem, ITEM_FULL_DETAIL fills
     * resultMenuItemFullDetail, and GROUP_WITH_ALL_ITEMS fills resultMenuGroupAndItems.
     */
    static final int DATA_RETURN_EMPTY = 0;
    static final int DATA_RETURN_MENU_BY_TYPE = 1;
    static final int DATA_RETURN_ITEMS_BY_GROUP = 2;
    static final int DATA_RETURN_GROUP_BY_EXTERNAL_ID = 3;
    static final int DATA_RETURN_ITEM_FULL_DETAIL = 4;
    static final int DATA_RETURN_ONE_MENU = 5;
    static final int DATA_RETURN_GROUP_WITH_ALL_ITEMS = 6;

    /**
     * Same as the full constructor, with no allergy filters.
     */
    @MainThread
    public MenuBoundResource(int returnType, int restaurantId, int menuId, int menuType, int groupId,
                             int itemExternalId,
                             AppExecutors appExecutors, MenuDao menuDao, RestaurantApiService restaurantApiService,
                             MenusMapper mapper,
                             MenuItemMapper menuItemMapper,
                             OptionsMapper optionMapper,
                             MenuItemFullMapper fullMapper) {
        this(returnType, restaurantId, menuId, menuType, groupId, itemExternalId, appExecutors, menuDao, restaurantApiService, mapper, menuItemMapper, optionMapper, fullMapper, null);
    }

    /**
     * initCall runs as the last step here, so the subclass's getCachedMenus is called before the
     * subclass's own field initializers and constructor body have run; that override must not
     * depend on subclass state. The main-thread annotation matters because initCall calls
     * LiveData.setValue, which is only allowed on the main thread.
     */
    @MainThread
    public MenuBoundResource(int returnType, int restaurantId, int menuId, int menuType, int groupId,
                             int itemExternalId,
                             AppExecutors appExecutors, MenuDao menuDao, RestaurantApiService restaurantApiService,
                             MenusMapper mapper,
                             MenuItemMapper menuItemMapper,
                             OptionsMapper optionMapper,
                             MenuItemFullMapper fullMapper,
                             String[] allergyFilters) {
        mReturnType = returnType;
        mMenuId = menuId;
        mGroupId = groupId;
        mRestaurantId = restaurantId;
        mMenuItemId = itemExternalId;

        mAppExecutors = appExecutors;

        mRestaurantService = restaurantApiService;
        mMenuDao = menuDao;
        mMenuType = menuType;
        mMenuMapper = mapper;
        mMenuItemMapper = menuItemMapper;
        mOptionMapper = optionMapper;
        mFullMapper = fullMapper;
        mAllergyFilters = allergyFilters;
        initCall();
    }

    /**
     * Serves the requested return type from the locally cached menus; when no menus are cached,
     * loads them from the server first.
     */
    protected void initCall() {
        // Only four return types get a loading value first. DATA_RETURN_ONE_MENU,
        // DATA_RETURN_GROUP_WITH_ALL_ITEMS and DATA_RETURN_GROUP_BY_EXTERNAL_ID start with no
        // value. initCall can run twice, from the constructor and again from loadMenuFromDB after
        // a remote load, so a result may go back to loading on the second pass.
        Log.d(TAG, "initCall: ");
        if (mReturnType == DATA_RETURN_MENU_BY_TYPE) {
            resultMenus.setValue(Resource.loading(null));
        }
        if (mReturnType == DATA_RETURN_ITEMS_BY_GROUP) {
            resultMenuItem.setValue(Resource.loading(null));
        }
        if (mReturnType == DATA_RETURN_ITEM_FULL_DETAIL) {
            resultMenuItemFullDetail.setValue(Resource.loading(null));
        }
        if (mReturnType == DATA_RETURN_EMPTY) {
            resultWarmUp.setValue(Resource.loading(null));
        }
        // isMenusLocal, the cachedMenus line and getMenus each call the abstract getCachedMenus
        // separately, so the subclass's cache is read several times in this branch.
        if (isMenusLocal()) {
            final Pair<List<Menu>, List<RegistrationDataDb>> cachedMenus = getCachedMenus(mRestaurantId);
            if (mReturnType == DATA_RETURN_MENU_BY_TYPE) {
                // The cached menus are narrowed to the delivery types that match mMenuType.
                setMenuValue(Resource.success(filterByMenuType(getMenus())));
                Log.d(TAG, "return Menus by type: ");
            } else if (mReturnType == DATA_RETURN_ONE_MENU) {
                // filterByMenuById yields a one-element list, or an empty list when mMenuId is not
                // among the cached menus.
                setMenuValue(Resource.success(filterByMenuById(getMenus(), mMenuId)));
                Log.d(TAG, "return Menu: ");
            } else if (mReturnType == DATA_RETURN_ITEMS_BY_GROUP) {
                // getMenu throws a RuntimeException when no cached menu with mMenuId has a
                // registration row, so this return type needs mMenuId to be cached.
                initLoadMenuItems(getMenu(cachedMenus));
                Log.d(TAG, "initLoadMenuItems: ");
            } else if (mReturnType == DATA_RETURN_GROUP_WITH_ALL_ITEMS) {
                // Loads groups and items from the database for every cached menu matching
                // mMenuType.
                initLoadMenuGroupsWithItems(filterByMenuType(getMenus()));
                Log.d(TAG, "initLoadGroupsWithItems: ");
            } else if (mReturnType == DATA_RETURN_ITEM_FULL_DETAIL) {
                // search menu whit modifiers
                initLoadMenuItemFullDetail(getMenu(cachedMenus), getModifierMenu(cachedMenus), getMenusWithoutModifierMenu(cachedMenus.first));
                Log.d(TAG, "initLoadMenuItemFullDetail: ");
            } else if (mReturnType == DATA_RETURN_GROUP_BY_EXTERNAL_ID) {
                Log.d(TAG, "initLoadMenuItemFullDetail: ");
            } else if (mReturnType == DATA_RETURN_EMPTY) {
                // Warm-up with a filled cache loads only what filterNotFullCachedMenu reports as
                // missing.
                initLoadFullData(cachedMenus);
                Log.d(TAG, "initLoadFullData: ");
            }
        } else {
            if (mReturnType == DATA_RETURN_EMPTY) {
                final Observer<Resource<List<Menu>>> warmUpObserver = new Observer<Resource<List<Menu>>>() {
                    @Override
                    public void onChanged(@Nullable Resource<List<Menu>> listResource) {
                        if (listResource != null && listResource.status == Status.SUCCESS) {
                        }
                    }
                };
              // Adding resultMenus as a source means that observing only resultWarmUp is enough to
              // activate the remote menu load that initLoadMenu attaches to resultMenus. Once
              // loadMenuFromDB calls initCall again with a filled cache, initLoadFullData takes
              // over the warm-up.
              resultWarmUp.addSource(resultMenus, warmUpObserver);
            }
            // Every return type reaches this line on an empty cache. The requested result is
            // produced later, when loadMenuFromDB either re-enters initCall or, for
            // DATA_RETURN_MENU_BY_TYPE, sets resultMenus directly.
            initLoadMenu();
            Log.d(TAG, "initLoadMenu: ");
        }
    }

    /**
     * Returns the first menu whose id equals menuId as an immutable singleton list, or an empty
     * ArrayList when no menu matches.
     */
    private List<Menu> filterByMenuById(List<Menu> menus, int menuId) {
        for (Menu menu : menus) {
            if (menuId == menu.getId()) {
                return Collections.singletonList(menu);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Loads menu items, option groups and options for the menus that are not fully cached yet;
     * reports success at once when every menu is already fully cached.
     */
    private void initLoadFullData(final Pair<List<Menu>, List<RegistrationDataDb>> pair) {
        // Modifier menus are left out here; their option groups and options are loaded separately
        // at the end of the chain.
        final List<Menu> menus = getMenusWithoutModifierMenu(pair.first);
        // Pairs each registration row that is not full-cached with its non-modifier menu. A row
        // whose menu is the modifier menu, or whose menu is not in the list, adds nothing. So a
        // modifier menu that is not full-cached does not, on its own, start a load.
        List<Pair<Menu, RegistrationDataDb>> notFullCachedMenus = filterNotFullCachedMenu(menus, pair.second);
        // When every non-modifier menu with a registration row is fully cached, nothing is loaded
        // and resultWarmUp is set to success.
        if (notFullCachedMenus.size() == 0) {
            setMenuWarmUpValue(Resource.success(true));
            return;
        }

        // Step one of three. The items of all non-modifier menus, not only the pending ones, are
        // counted in the database and fetched remotely. isResultResponseDataSame reports what
        // compareData says about the stored count against the response.
        WarmUpBoundResource<Integer, Map<Menu, List<MenuItemNew>>> warmUpBoundResource = new WarmUpBoundResource<Integer, Map<Menu, List<MenuItemNew>>>(mAppExecutors) {
            @Override
            @NonNull
            protected boolean isResultResponseDataSame(Integer data, ApiResponse<Map<Menu, List<MenuItemNew>>> response) {
                return compareData(data, response.body);
            }

            @Override
            @NonNull
            protected LiveData<Integer> loadFromDb() {
                // The stored item count summed over these menus.
                return loadMenuItems(menus);
            }

            @Override
            protected void saveCallResult(@NonNull Map<Menu, List<MenuItemNew>> items) {
                // Stores each menu's items and marks that menu's registration rows full-cached.
                saveMenuItems(items, pair.second);
            }

            @NonNull
            @Override
            protected LiveData<ApiResponse<Map<Menu, List<MenuItemNew>>>> createCall() {
                // menus is not empty here, because a pending pair needs a matching entry in it;
                // the remote loader reads the first element as soon as it becomes active.
                return getMenuItemsRemoteIterrable(menus);
            }
        };

        final LiveData<Resource<Boolean>> menuItemsFull = warmUpBoundResource.asLiveData();

        // Each step removes its own source on SUCCESS and only then adds the next, so the loads
        // run strictly in order. Loading and error values are ignored, so resultWarmUp keeps its
        // earlier value if a step fails.
        resultWarmUp.addSource(menuItemsFull, new Observer<Resource<Boolean>>() {
            @Override
            public void onChanged(@Nullable Resource<Boolean> booleanResource) {
                if (booleanResource != null && booleanResource.status == Status.SUCCESS) {
                    resultWarmUp.removeSource(menuItemsFull);
                    // Searches the full cached list, modifier menus included, for the first
                    // modifier menu that has a registration row.
                    final Pair<Menu, RegistrationDataDb> modifierPair = getModifierMenu(Pair.create(pair.first, pair.second));
                    // Without a cached modifier menu the chain ends after the items, and
                    // resultWarmUp is set to success.
                    if (modifierPair == null) {
                        setMenuWarmUpValue(Resource.success(true));
                        return;
                    }

                    // Step two. Option groups are fetched from the server and stored under the
                    // modifier menu's id, with no database check first.
                    NetworkWarmUpBoundResource<List<OptionGroupNew>> optionsGroupRemote = new NetworkWarmUpBoundResource<List<OptionGroupNew>>(mAppExecutors) {
                        @Override
                        protected void saveCallResult(@NonNull List<OptionGroupNew> optionGroups) {
                            saveOptionsGroup(modifierPair.first.getId(), optionGroups.toArray(new OptionGroupNew[optionGroups.size()]));
                        }

                        @Override
                        @NonNull
                        protected LiveData<ApiResponse<List<OptionGroupNew>>> createCall() {
                            return getOptionsGroupRemote();
                        }
                    };

                    final LiveData<Resource<Boolean>> optionGroups = optionsGroupRemote.asLiveData();

                    resultWarmUp.addSource(optionGroups, new Observer<Resource<Boolean>>() {
                        @Override
                        public void onChanged(@Nullable Resource<Boolean> booleanResource) {
                            if (booleanResource != null && booleanResource.status == Status.SUCCESS) {
                                resultWarmUp.removeSource(optionGroups);
                                // Step three. All options of the restaurant are fetched and stored
                                // with the modifier menu's registration row.
                                NetworkWarmUpBoundResource<List<OptionNew>> optionsRemote = new NetworkWarmUpBoundResource<List<OptionNew>>(mAppExecutors) {

                                    @Override
                                    protected void saveCallResult(@NonNull List<OptionNew> options) {
                                        saveOptions(modifierPair.first.getId(), options.toArray(new OptionNew[options.size()]), modifierPair.second);
                                    }

                                    @Override
                                    @NonNull
                                    protected LiveData<ApiResponse<List<OptionNew>>> createCall() {
                                        return getOptionsRemote(mRestaurantId);
                                    }
                                };
                                final LiveData<Resource<Boolean>> options = optionsRemote.asLiveData();

                                resultWarmUp.addSource(options, new Observer<Resource<Boolean>>() {
                                    @Override
                                    public void onChanged(@Nullable Resource<Boolean> booleanResource) {
                                        if (booleanResource != null && booleanResource.status == Status.SUCCESS) {
                                            resultWarmUp.removeSource(options);
                                            // Forwards the final success; setMenuWarmUpValue skips
                                            // it when an equal value is already set.
                                            setMenuWarmUpValue(booleanResource);
                                        }
                                    }
                                });
                            }
                        }
                    });

                }
            }
        });
    }


    /**
     * Sums the item counts over every menu in the response and returns true when the stored count
     * is at least that sum. Example: a response with 3 and 5 items makes 8; a stored count of 8 or
     * 9 gives true, and 7 gives false.
     */
    private boolean compareData(Integer data, Map<Menu, List<MenuItemNew>> response) {
        int responseQuantity = 0;
        for (Map.Entry<Menu, List<MenuItemNew>> entry : response.entrySet()) {
            responseQuantity += entry.getValue().size();
        }
        return data >= responseQuantity;
    }

    @NonNull
    private LiveData<Integer> loadMenuItems(List<Menu> menus) {
        // The ids are boxed into a Long array because that is the type the count query is given.
        final Long[] menuIds = new Long[menus.size()];
        for (int i = 0; i < menus.size(); i++) {
            menuIds[i] = Long.valueOf(menus.get(i).getId());
        }
        return mMenuDao.getMenuItemsCount(menuIds);
    }

    /**
     * Saves each menu's items separately, with only that menu's registration rows, which are set
     * full-cached first. The flag is set on the row objects themselves, so the same objects in the
     * caller's list change too.
     */
    private void saveMenuItems(Map<Menu, List<MenuItemNew>> map, List<RegistrationDataDb> registrationDatas) {
        for (Map.Entry<Menu, List<MenuItemNew>> entry : map.entrySet()) {
            Menu menu = entry.getKey();
            List<MenuItemNew> items = entry.getValue();
            saveMenuItems(items.toArray(new MenuItemNew[items.size()]), setCompleteStatus(filterByMenuId(registrationDatas, menu.getId())), menu);
        }
    }

    /**
     * Keeps every row whose menu id matches, in list order; empty when none match.
     */
    private List<RegistrationDataDb> filterByMenuId(List<RegistrationDataDb> registrationDatas, int menuId) {
        List<RegistrationDataDb> list = new ArrayList<>();
        for (RegistrationDataDb regData : registrationDatas) {
            if (regData.getMenuId() == menuId) {
                list.add(regData);
            }
        }
        return list;
    }

    /**
     * Menu ids in list order; used as the id filter for the groups-with-items query.
     */
    private int[] getMenuIds(List<Menu> menus) {
        int[] menuIds = new int[menus.size()];
        for (int i = 0; i < menus.size(); i++) {
            menuIds[i] = menus.get(i).getId();
        }
        return menuIds;
    }

    /**
     * Walks the registration rows in order and pairs each one that is not full-cached with every
     * menu of the same id. The result's order follows the rows, not the menus.
     */
    private List<Pair<Menu, RegistrationDataDb>> filterNotFullCachedMenu(List<Menu> menus, List<RegistrationDataDb> registrationData) {
        List<Pair<Menu, RegistrationDataDb>> list = new ArrayList<>();
        for (RegistrationDataDb data : registrationData) {
            if (!data.isFullCached()) {
                for (Menu menu : menus) {
                    if (data.getMenuId() == menu.getId()) {
                        list.add(Pair.create(menu, data));
                    }
                }
            }
        }
        return list;
    }

    /**
     * Keeps every menu except those with DeliveryType.Modifiers, in order.
     */
    private List<Menu> getMenusWithoutModifierMenu(List<Menu> menus) {
        List<Menu> list = new ArrayList<>();
        for (Menu menu : menus) {
            if (menu.getDeliveryType() != DeliveryType.Modifiers) {
                list.add(menu);
            }
        }
        return list;
    }

    /**
     * Returns the first modifier menu, in menu order, that has a matching registration row, or
     * null when there is none.
     */
    private Pair<Menu, RegistrationDataDb> getModifierMenu(Pair<List<Menu>, List<RegistrationDataDb>> cachedMenus) {
        final List<Menu> menus = cachedMenus.first;
        final List<RegistrationDataDb> regData = cachedMenus.second;
        for (Menu menu : menus) {
            for (RegistrationDataDb data : regData) {
                if (menu.getDeliveryType() == DeliveryType.Modifiers && menu.getId() == data.getMenuId()) {
                    return Pair.create(menu, data);
                }
            }
        }
        return null;
    }

    /**
     * Builds the item detail in sequence: the item, the modifier menu's option groups, its
     * options, and the item's group. Only then are they combined. pairModifier is null when the
     * restaurant has no modifier menu; the item then comes with no option groups or options.
     */
    private void initLoadMenuItemFullDetail(final Pair<Menu, RegistrationDataDb> pairMenuItem,
                                            final Pair<Menu, RegistrationDataDb> pairModifier,
                                            final List<Menu> allMenus) {
        // Step one: the item itself, from the database or, when missing, from the server.
        final LiveData<Resource<MenuItemNew>> menuItemSource = getItemData(pairMenuItem);

        resultMenuItemFullDetail.addSource(menuItemSource, new Observer<Resource<MenuItemNew>>() {
            @Override
            public void onChanged(@Nullable final Resource<MenuItemNew> menuItemNewResource) {
                if (menuItemNewResource != null && menuItemNewResource.status == Status.SUCCESS) {
                    resultMenuItemFullDetail.removeSource(menuItemSource);
                    // With no modifier menu, a LiveData already holding an empty success lets this
                    // step pass at once, because a LiveData hands its current value to a newly
                    // added observer.
                    final LiveData<Resource<List<OptionGroupNew>>> optionsGroupSource = pairModifier == null ? MenuBoundResource.<OptionGroupNew>noModifierMenu() : getOptionsGroupSource(pairModifier.first);
                    resultMenuItemFullDetail.addSource(optionsGroupSource, new Observer<Resource<List<OptionGroupNew>>>() {
                        @Override
                        public void onChanged(@Nullable final Resource<List<OptionGroupNew>> optionGroupsResource) {
                            if (optionGroupsResource != null && optionGroupsResource.status == Status.SUCCESS) {
                                resultMenuItemFullDetail.removeSource(optionsGroupSource);
                                // The same choice for options: an empty success without a modifier
                                // menu, otherwise the database-backed options with a fetch when
                                // none are stored.
                                final LiveData<Resource<List<OptionNew>>> optionsSource = pairModifier == null ? MenuBoundResource.<OptionNew>noModifierMenu() : getOptionsSource(pairModifier.first, pairModifier.second);
                                resultMenuItemFullDetail.addSource(optionsSource, new Observer<Resource<List<OptionNew>>>() {
                                    @Override
                                    public void onChanged(@Nullable final Resource<List<OptionNew>> optionsResource) {
                                        if (optionsResource != null && optionsResource.status == Status.SUCCESS) {
                                            resultMenuItemFullDetail.removeSource(optionsSource);
                                            // getMenuCategory posts nothing when the item has no
                                            // group in the database, so the detail is only built
                                            // for items that belong to a group.
                                            final LiveData<Resource<MenuItemGroup>> menuItemCategorySource = getMenuCategory();
                                            resultMenuItemFullDetail.addSource(menuItemCategorySource, new Observer<Resource<MenuItemGroup>>() {
                                                @Override
                                                public void onChanged(@Nullable Resource<MenuItemGroup> menuItemGroupResource) {
                                                    if (menuItemGroupResource != null && menuItemGroupResource.status == Status.SUCCESS) {
                                                        resultMenuItemFullDetail.removeSource(menuItemCategorySource);
                                                        // MenuItemOldBound combines the item, its group,
                                                        // option groups, options and every non-modifier
                                                        // menu. Its emissions of every status are forwarded,
                                                        // and its source stays attached.
                                                        final LiveData<Resource<MenuItemDetails>> menuItemDetailSource = new MenuItemOldBound(mAppExecutors, mFullMapper,
                                                                menuItemNewResource.data,
                                                                menuItemGroupResource.data,
                                                                optionGroupsResource.data,
                                                                optionsResource.data,
                                                                allMenus).asLiveData();
                                                        resultMenuItemFullDetail.addSource(menuItemDetailSource, new Observer<Resource<MenuItemDetails>>() {
                                                            @Override
                                                            public void onChanged(@Nullable Resource<MenuItemDetails> menuItemDetailsResource) {
                                                                setMenuItemFullDetailValue(menuItemDetailsResource);
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });


    }

    /**
     * Always called from an observer's onChanged on the main thread, where setValue is allowed.
     * The value is set before any observer attaches, so the first observer gets a success with an
     * empty list.
     */
    private static <T> LiveData<Resource<List<T>>> noModifierMenu() {
        final MutableLiveData<Resource<List<T>>> none = new MutableLiveData<>();
        none.setValue(Resource.success(Collections.<T>emptyList()));
        return none;
    }

    /**
     * The started flag makes the disk query run only on the first activation, even if the LiveData
     * goes inactive and active again. The result hops to the main thread and reaches observers
     * through postValue.
     */
    private LiveData<Resource<MenuItemGroup>> getMenuCategory() {
        return new LiveData<Resource<MenuItemGroup>>() {
            AtomicBoolean started = new AtomicBoolean(false);
            @Override
            protected void onActive() {
                super.onActive();
                if (started.compareAndSet(false, true)) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            final MenuItemGroupDb group = mMenuDao.getMenuItemGroupByMenuItemId(mMenuItemId);
                            if (group != null) {
                                final MenuItemGroup menuItemGroup = mFullMapper.toOldMenuItemGroup(group);
                                mAppExecutors.mainThread().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        postValue(Resource.success(menuItemGroup));
                                    }
                                });
                            }
                        }
                    };
                    mAppExecutors.diskIO().execute(runnable);
                }
            }
        };
    }

    /**
     * Options come from the database for mRestaurantId. shouldFetch returns true only when none
     * are stored, and then the server's full option list is saved.
     */
    protected LiveData<Resource<List<OptionNew>>> getOptionsSource(final Menu menu, final RegistrationDataDb registrationData) {
        return new NetworkBoundResource<List<OptionNew>, List<OptionNew>>(mAppExecutors) {
            @Override
            protected void saveCallResult(@NonNull List<OptionNew> options) {
                // The registration row is flagged full-cached before it is written along with the
                // options, so storing the modifier menu's options marks that menu complete.
                registrationData.setFullCached(true);
                saveOptions(menu.getId(), options.toArray(new OptionNew[options.size()]), registrationData);
            }

            @Override
            protected boolean shouldFetch(@Nullable List<OptionNew> data) {
                return data == null || data.isEmpty();
            }

            @NonNull
            @Override
            protected LiveData<List<OptionNew>> loadFromDb() {
                return new MenuOptionsBound(mAppExecutors, mMenuDao, mOptionMapper, mRestaurantId).asLiveData();
            }

            @NonNull
            @Override
            protected LiveData<ApiResponse<List<OptionNew>>> createCall() {
                return getOptionsRemote(mRestaurantId);
            }
        }.asLiveData();
    }

    /**
     * Writes the options, their option-group memberships and the registration row for menuId in a
     * single DAO call.
     */
    private void saveOptions(int menuId, OptionNew[] options, RegistrationDataDb regData) {
        mMenuDao.insertOptionsData(menuId, mOptionMapper.toMenusItemOptionDb(options),
                mOptionMapper.toMenuItemOptionOptionGroupMembership(options), regData);
    }

    /**
     * Pages through all options of restaurantId, 1000 at a time. offset counts pages, and each
     * follow-up request starts at offset times limit. Example: pages of 1000, 1000 and 40 are
     * requested at 0, 1000 and 2000, and 2040 options are posted. A page shorter than the limit
     * ends the loop; an error on any page posts only that error, and the pages collected so far
     * are not posted.
     */
    private LiveData<ApiResponse<List<OptionNew>>> getOptionsRemote(int restaurantId) {
        return new LiveData<ApiResponse<List<OptionNew>>>() {
            AtomicBoolean started = new AtomicBoolean(false);

            @Override
            protected void onActive() {
                super.onActive();
                if (started.compareAndSet(false, true)) {
                    final int limit = 1000;
                    final int[] offset = {0};
                    final List<OptionNew> fullList = new ArrayList<>();
                    ResponseListener<OptionNew[]> listener = new ResponseListener<OptionNew[]>() {
                        @Override
                        public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull com.ellaza.asyncrequest.Response<OptionNew[]> response) {
                            if (response.hasResult()) {
                                OptionNew[] options = response.getResult();
                                fullList.addAll(Arrays.asList(options));
                                if (options.length == limit) {
                                    offset[0]++;
                                    // The listener passes itself again, so the next page lands in
                                    // the same fullList.
                                    mRestaurantService.getOptionsByRestaurant(restaurantId, limit, offset[0]*limit, this);
                                } else {
                                    postValue(new ApiResponse<>(com.ellaza.asyncrequest.Response.fromResult(fullList)));
                                }
                            } else {
                                postValue(new ApiResponse<List<OptionNew>>(com.ellaza.asyncrequest.Response.fromError(response.getError())));
                            }
                        }
                    };
                    mRestaurantService.getOptionsByRestaurant(restaurantId, limit, offset[0], listener);
                }
            }
        };
    }

    /**
     * Option groups come from the database for mRestaurantId. shouldFetch returns true only when
     * none are stored, and then the server's groups are saved under the modifier menu's id.
     */
    protected LiveData<Resource<List<OptionGroupNew>>> getOptionsGroupSource(final Menu modifierMenu) {
        return new NetworkBoundResource<List<OptionGroupNew>, List<OptionGroupNew>>(mAppExecutors) {
            @Override
            protected void saveCallResult(@NonNull List<OptionGroupNew> optionGroups) {
                saveOptionsGroup(modifierMenu.getId(), optionGroups.toArray(new OptionGroupNew[optionGroups.size()]));
            }

            @Override
            protected boolean shouldFetch(@Nullable List<OptionGroupNew> data) {
                return data == null || data.isEmpty();
            }

            @NonNull
            @Override
            protected LiveData<List<OptionGroupNew>> loadFromDb() {
                return new MenuOptionGroupsBound(mAppExecutors, mMenuDao, mOptionMapper, mRestaurantId).asLiveData();
            }

            @NonNull
            @Override
            protected LiveData<ApiResponse<List<OptionGroupNew>>> createCall() {
                return getOptionsGroupRemote();
            }
        }.asLiveData();
    }

    /**
     * Writes the groups and their option memberships for menuId in a single DAO call.
     */
    private void saveOptionsGroup(int menuId, OptionGroupNew[] optionGroups) {
        mMenuDao.insertOptionGroupsData(menuId,
                mOptionMapper.toItemOptionGroupsDb(optionGroups),
                mOptionMapper.toOptionGroupOptionMembership(optionGroups));
    }

    /**
     * Same paging as getOptionsRemote, except that the next offset is the number of groups
     * collected so far; requests use mRestaurantId.
     */
    private LiveData<ApiResponse<List<OptionGroupNew>>> getOptionsGroupRemote() {
        return new LiveData<ApiResponse<List<OptionGroupNew>>>() {
            AtomicBoolean started = new AtomicBoolean(false);

            @Override
            protected void onActive() {
                super.onActive();
                if (started.compareAndSet(false, true)) {
                    final int limit = 1000;
                    final int[] offset = {0};
                    final List<OptionGroupNew> fullList = new ArrayList<>();
                    ResponseListener<OptionGroupNew[]> listener = new ResponseListener<OptionGroupNew[]>() {
                        @Override
                        public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull com.ellaza.asyncrequest.Response<OptionGroupNew[]> response) {
                            if (response.hasResult()) {
                                OptionGroupNew[] optionGroups = response.getResult();
                                fullList.addAll(Arrays.asList(optionGroups));
                                if (optionGroups.length == limit) {
                                    // Example: after two full pages the next request starts at
                                    // 2000. A final page of exactly 1000 leads to one more
                                    // request, whose empty page then posts the list.
                                    offset[0] = fullList.size();
                                    mRestaurantService.getOptionGroupsByRestaurant(mRestaurantId, limit, offset[0], this);
                                } else {
                                    postValue(new ApiResponse<>(com.ellaza.asyncrequest.Response.fromResult(fullList)));
                                }
                            } else {
                                postValue(new ApiResponse<List<OptionGroupNew>>(com.ellaza.asyncrequest.Response.fromError(response.getError())));
                            }
                        }
                    };
                    mRestaurantService.getOptionGroupsByRestaurant(mRestaurantId, limit, offset[0], listener);
                }
            }
        };
    }

    /**
     * Loads the single item mMenuItemId from the database and fetches only when it is missing.
     */
    private LiveData<Resource<MenuItemNew>> getItemData(final Pair<Menu, RegistrationDataDb> pair) {
        return new NetworkBoundResource<MenuItemNew, List<MenuItemNew>>(mAppExecutors) {
            @Override
            protected void saveCallResult(@NonNull List<MenuItemNew> menuItem) {
                // The remote call returns every item of the menu, not only mMenuItemId. All of
                // them are stored, and the menu's registration row is marked full-cached.
                saveMenuItems(menuItem.toArray(new MenuItemNew[menuItem.size()]), setCompleteStatus(Collections.singletonList(pair.second)), pair.first);
            }

            @Override
            protected boolean shouldFetch(@Nullable MenuItemNew data) {
                return data == null;
            }

            @NonNull
            @Override
            protected LiveData<MenuItemNew> loadFromDb() {
                return new MenuItemDetailBound(mAppExecutors, mMenuDao, mMenuItemMapper, mMenuItemId).asLiveData();
            }

            @NonNull
            @Override
            protected LiveData<ApiResponse<List<MenuItemNew>>> createCall() {
                return getMenuItemsRemote(new int[]{pair.first.getId()});
            }
        }.asLiveData();
    }

    /**
     * Finds the cached menu with id mMenuId that also has a registration row, and returns the two
     * together.
     */
    private Pair<Menu, RegistrationDataDb> getMenu(Pair<List<Menu>, List<RegistrationDataDb>> cachedMenus) {
        final List<Menu> menus = cachedMenus.first;
        final List<RegistrationDataDb> regData = cachedMenus.second;
        for (Menu menu : menus) {
            for (RegistrationDataDb data : regData) {
                if (mMenuId == menu.getId() && menu.getId() == data.getMenuId()) {
                    return Pair.create(menu, data);
                }
            }
        }


        // The message reports the id and both list sizes to show how large the cache was when the
        // lookup failed.
        throw new RuntimeException("menu not found menuid = " + mMenuId + " cached menu size = " + cachedMenus.first.size() + " regData = " + cachedMenus.second.size());
    }

    /**
     * Items of one group come from the database. When none are stored, the whole menu's items are
     * fetched, saved, and the menu is marked full-cached.
     */
    private void initLoadMenuItems(final Pair<Menu, RegistrationDataDb> pair) {
        LiveData<Resource<List<MenuItemNew>>> menuItemsSource = new NetworkBoundResource<List<MenuItemNew>, List<MenuItemNew>>(mAppExecutors) {
            @Override
            protected void saveCallResult(@NonNull List<MenuItemNew> menuItems) {
                saveMenuItems(menuItems.toArray(new MenuItemNew[menuItems.size()]), setCompleteStatus(Collections.singletonList(pair.second)), pair.first);
            }

            @Override
            protected boolean shouldFetch(@Nullable List<MenuItemNew> data) {
                return data == null || data.isEmpty();
            }

            @NonNull
            @Override
            protected LiveData<List<MenuItemNew>> loadFromDb() {
                // Reads the items of mGroupId, narrowed by mAllergyFilters.
                return new MenuItemsBound(mAppExecutors, mMenuDao, mMenuItemMapper, mGroupId, mAllergyFilters).asLiveData();
            }

            @NonNull
            @Override
            protected LiveData<ApiResponse<List<MenuItemNew>>> createCall() {
                return getMenuItemsRemote(new int[]{pair.first.getId()});
            }
        }.asLiveData();
        // Every emission is forwarded, loading and error included, and this source stays attached
        // for later database changes.
        resultMenuItem.addSource(menuItemsSource, new Observer<Resource<List<MenuItemNew>>>() {
            @Override
            public void onChanged(@Nullable Resource<List<MenuItemNew>> listResource) {
                setMenuItemValue(listResource);
            }
        });
    }

    /**
     * Database-only load; no remote call is made for groups with items, so the menus' items must
     * already be stored.
     */
    private void initLoadMenuGroupsWithItems(final List<Menu> menus) {
        LiveData<Resource<List<MenuItemGroupWithItems>>> menuItemsSource = new LocalBoundResource<List<MenuItemGroupWithItems>, List<MenuItemNew>>() {
            @NonNull
            @Override
            protected LiveData<List<MenuItemGroupWithItems>> loadFromDb() {
                return new MenuGroupWithItemsBound(mMenuDao, mMenuItemMapper, getMenuIds(menus)).asLiveData();
            }
        }.asLiveData();
        resultMenuGroupAndItems.addSource(menuItemsSource, new Observer<Resource<List<MenuItemGroupWithItems>>>() {
            @Override
            public void onChanged(@Nullable Resource<List<MenuItemGroupWithItems>> listResource) {
                setMenuGroupWithItemsValue(listResource);
            }
        });
    }

    /**
     * The menu's group ids go to the item mapper together with the items. Items, assets, badges,
     * allergy facts, ingredients, nutrition, memberships, prices and the given registration rows
     * are written in a single DAO call.
     */
    private void saveMenuItems(MenuItemNew[] menuItems, List<RegistrationDataDb> registrationDatas, Menu menu) {
        List<Integer> groupIds = filterGroup(menu.getMenuItemGroups());
        mMenuDao.insertMenuItemsData(mRestaurantId,
                mMenuItemMapper.toMenuItemDb(menuItems, groupIds),
                mMenuItemMapper.toMenuItemDigitalAssetsDb(menuItems),
                mMenuItemMapper.toBadgesDb(menuItems),
                mMenuItemMapper.toAllergyFactsDb(menuItems),
                mMenuItemMapper.toIngridientsDb(menuItems),
                mMenuItemMapper.toNutritionFactsDb(menuItems),
                mMenuItemMapper.toMenuItemMembershipDb(menuItems),// which menu connected with menu item
                mMenuItemMapper.toMenuItemPriceDb(menuItems),// price for menu item
                mMenuItemMapper.toMenuItemPriceMembershipDb(menuItems),// menu item id connected with price
                registrationDatas);
    }

    /**
     * Collects the id of each group in order.
     */
    private List<Integer> filterGroup(List<MenuItemGroup> menuItemGroups) {
        List<Integer> list = new ArrayList<>(menuItemGroups.size());
        for (MenuItemGroup menuItemGroup : menuItemGroups) {
            list.add(menuItemGroup.getId());
        }
        return list;
    }

    /**
     * Pages through the items of the given menu ids, 1000 at a time. Each next offset is the
     * number of items collected so far. A short page posts the whole list; an error posts only
     * that error.
     */
    private LiveData<ApiResponse<List<MenuItemNew>>> getMenuItemsRemote(int[] filteredMenuIds) {
        return new LiveData<ApiResponse<List<MenuItemNew>>>() {
            AtomicBoolean started = new AtomicBoolean(false);

            @Override
            protected void onActive() {
                super.onActive();
                if (started.compareAndSet(false, true)) {
                    final int limit = 1000;
                    final int[] offset = {0};
                    final List<MenuItemNew> fullList = new ArrayList<>();
                    ResponseListener<MenuItemNew[]> listener = new ResponseListener<MenuItemNew[]>() {
                        @Override
                        public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull com.ellaza.asyncrequest.Response<MenuItemNew[]> response) {
                            if (response.hasResult()) {
                                MenuItemNew[] items = response.getResult();
                                fullList.addAll(Arrays.asList(items));
                                if (items.length == limit) {
                                    offset[0] = fullList.size();
                                    mRestaurantService.getMenuItemsByRestaurant(mRestaurantId, filteredMenuIds, limit, offset[0], this);
                                } else {
                                    postValue(new ApiResponse<>(com.ellaza.asyncrequest.Response.fromResult(fullList)));
                                }
                            } else {
                                postValue(new ApiResponse<List<MenuItemNew>>(com.ellaza.asyncrequest.Response.fromError(response.getError())));
                            }
                        }
                    };
                    mRestaurantService.getMenuItemsByRestaurant(mRestaurantId, filteredMenuIds, limit, offset[0], listener);
                }
            }
        };
    }

    // loads the items of every given menu page by page, one menu after another
    private LiveData<ApiResponse<Map<Menu, List<MenuItemNew>>>> getMenuItemsRemoteIterrable(final List<Menu> menus) {
        return new LiveData<ApiResponse<Map<Menu, List<MenuItemNew>>>>() {
            AtomicBoolean started = new AtomicBoolean(false);

            @Override
            protected void onActive() {
                super.onActive();
                if (started.compareAndSet(false, true)) {
                    final int limit = 1000;
                    final int[] offset = {0};
                    final int[] menuIndex = {0};
                    // A one-element array, so the same int[] can be passed as the menu-id filter
                    // on every request while its single entry moves from menu to menu.
                    final int[] menuIdForRequest = {menus.get(menuIndex[0]).getId()};
                    final Map<Menu, List<MenuItemNew>> mapToReturn = new HashMap<>();
                    final List<MenuItemNew> fullList = new ArrayList<>();
                    ResponseListener<MenuItemNew[]> listener = new ResponseListener<MenuItemNew[]>() {

                        @Override
                        public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull com.ellaza.asyncrequest.Response<MenuItemNew[]> response) {
                            if (response.hasResult()) {
                                MenuItemNew[] items = response.getResult();
                                fullList.addAll(Arrays.asList(items));
                                if (items.length < limit) {
                                    // A page shorter than 1000 closes the current menu. A copy is
                                    // stored because fullList is cleared for the next menu.
                                    // Example: menu A answers 1000 and then 200 items, so A maps
                                    // to 1200, and menu B starts again at offset 0.
                                    mapToReturn.put(menus.get(menuIndex[0]), new ArrayList<>(fullList));
                                    // The map is complete when it holds one entry per menu; only
                                    // then is it posted, once.
                                    if (mapToReturn.size() == menus.size()) {
                                        postValue(new ApiResponse<>(com.ellaza.asyncrequest.Response.fromResult(mapToReturn)));
                                    } else {
                                        fullList.clear();
                                        offset[0] = 0;
                                        menuIndex[0]++;
                                        menuIdForRequest[0] = menus.get(menuIndex[0]).getId();
                                        mRestaurantService.getMenuItemsByRestaurant(mRestaurantId, menuIdForRequest, limit, offset[0], this);
                                    }
                                } else {
                                    // A full page means more items for this menu; the next request
                                    // starts after the items collected so far.
                                    offset[0] = fullList.size();
                                    mRestaurantService.getMenuItemsByRestaurant(mRestaurantId, menuIdForRequest, limit, offset[0], this);
                                }
                            } else {
                                // An error on any menu or page posts only that error; the items
                                // collected so far are dropped.
                                postValue(new ApiResponse<>(com.ellaza.asyncrequest.Response.fromError(response.getError())));
                            }
                        }
                    };
                    mRestaurantService.getMenuItemsByRestaurant(mRestaurantId, menuIdForRequest, limit, offset[0], listener);
                }
            }
        };
    }


    /**
     * Sets full-cached on each row in place and returns the same list, so the rows can be passed
     * straight to a save.
     */
    private List<RegistrationDataDb> setCompleteStatus(List<RegistrationDataDb> dataList) {
        for (RegistrationDataDb data : dataList) {
            data.setFullCached(true);
        }
        return dataList;
    }

    private boolean isWarmUp() {
        return mReturnType == DATA_RETURN_EMPTY;
    }

    private List<Menu> getMenus() {
        return getCachedMenus(mRestaurantId).first;
    }

    /**
     * Treats the subclass's cache as present when it holds at least one menu, whatever its
     * registration rows.
     */
    private boolean isMenusLocal() {
        return getCachedMenus(mRestaurantId).first.size() > 0;
    }

    /**
     * Returns the cached menus paired with their registration rows for restaurantId. initCall
     * treats a non-empty menu list as a cache hit, and getMenu and getModifierMenu match menus to
     * rows by menu id.
     */
    public abstract Pair<List<Menu>, List<RegistrationDataDb>> getCachedMenus(int restaurantId);

    /**
     * The source is removed on its first value, whether success or error, so the request is
     * handled once.
     */
    private void initLoadMenu() {
        final LiveData<ApiResponse<List<Menu>>> menusRemote = getMenusRemote(mRestaurantId);

        resultMenus.addSource(menusRemote, new Observer<ApiResponse<List<Menu>>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<List<Menu>> remoteResponseMenu) {
                resultMenus.removeSource(menusRemote);
                // When the request fails, falls back to whatever the database already holds.
                if (remoteResponseMenu.isSuccessful()) {
                    final List<Menu> menus = remoteResponseMenu.body;
                    checkRegistrationData(menus);
                } else {
                    loadMenuFromDB();
                }
            }
        });
    }

    /**
     * Reads this restaurant's registration rows once and then decides how to reconcile the remote
     * menus with them.
     */
    private void checkRegistrationData(final List<Menu> menus) {
        final LiveData<List<RegistrationDataDb>> regData = mMenuDao.getRegistrationData(mRestaurantId);
        resultMenus.addSource(regData, new Observer<List<RegistrationDataDb>>() {
            @Override
            public void onChanged(@Nullable final List<RegistrationDataDb> registrationData) {
                resultMenus.removeSource(regData);
                // With no rows for this restaurant, looks up a stored row for each remote menu id
                // on the disk executor.
                if (registrationData == null || registrationData.size() == 0) {
                    mAppExecutors.diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            List<RegistrationDataDb> suitableRegDatas = new ArrayList<>();
                            for (Menu menu : menus) {
                                RegistrationDataDb regFromDb = mMenuDao.getRegistrationByMenuOne(menu.getId());
                                if (regFromDb != null) {
                                    // Each row found by menu id is reassigned to this restaurant
                                    // and then inserted with the menus' schedules.
                                    regFromDb.setRestaurantId(mRestaurantId);
                                    suitableRegDatas.add(regFromDb);
                                }
                            }
                            if (suitableRegDatas.size() > 0) {
                                mMenuDao.insertMenuPartData(mMenuMapper.toAvailableSchedulesDb(menus.toArray(new Menu[menus.size()]), mRestaurantId), suitableRegDatas);
                            }
                            mAppExecutors.mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (suitableRegDatas.size() > 0) {
                                        // After the insert, the check runs again against the new
                                        // rows. When no row was found for any menu,
                                        // filterMenusToUpdate sees no rows and selects every
                                        // remote menu for a full save.
                                        checkRegistrationData(menus);
                                    } else {
                                        checkMenuRelevance(menus, registrationData);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    checkMenuRelevance(menus, registrationData);
                }
            }
        });
    }

    /**
     * The three menu sets are computed on the calling thread; the database work then runs on the
     * disk executor.
     */
    protected void checkMenuRelevance(final List<Menu> menus, @Nullable final List<RegistrationDataDb> registrationData) {
        final int[] menusThatNotExist = filterMenusThatNotExists(menus, registrationData);
        final List<Menu> menusToFullUpdate = filterMenusToUpdate(menus, registrationData);
        final List<Menu> menuToUpdateOnlySchedules = filterThatNotContainsInFullUpdate(menus, menusToFullUpdate);
        mAppExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Order matters: menus the server no longer returns are removed first, then
                // changed menus are rewritten in full, then only the schedules of the rest are
                // updated. loadMenuFromDB runs on the main thread only after all three writes.
                deleteMenuUsedForOne(mRestaurantId, menusThatNotExist);
                saveMenus(mRestaurantId, menusToFullUpdate.toArray(new Menu[menusToFullUpdate.size()]));
                updateSchedules(mRestaurantId, menuToUpdateOnlySchedules.toArray(new Menu[menuToUpdateOnlySchedules.size()]));
                mAppExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        loadMenuFromDB();
                    }
                });
            }
        });
    }

    @WorkerThread
    private void deleteMenuUsedForOne(int restaurantId, int[] menusThatNotExist) {
        if (menusThatNotExist.length > 0) {
            for (int menuId : menusThatNotExist) {
                if (mMenuDao.getRegistrationByMenu(menuId).size() > 1) {
                    mMenuDao.deleteRegistrationData(menuId, restaurantId);
                } else {
                    mMenuDao.deleteFullMenu(restaurantId, new int[]{menuId});
                }
            }
        }
    }

    /**
     * Returns the menu ids of registration rows that the server no longer returns. Example: rows
     * for menus 1, 2 and 3 against remote menus 2 and 3 give [1].
     */
    private int[] filterMenusThatNotExists(List<Menu> menus, List<RegistrationDataDb> registrationData) {
        List<Integer> list = new ArrayList<>();
        for (RegistrationDataDb registrationDataDb : registrationData) {
            boolean menuFoundInResponse = false;
            for (Menu menu : menus) {
                if (menu.getId() == registrationDataDb.getMenuId()) {
                    menuFoundInResponse = true;
                }
            }
            if (!menuFoundInResponse) {
                list.add(registrationDataDb.getMenuId());
            }
        }
        return toIntArray(list);
    }

    /**
     * Unboxes the list into a new int array of the same length and order.
     */
    int[] toIntArray(List<Integer> list) {
        int[] ret = new int[list.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = list.get(i);
        }
        return ret;
    }

    /**
     * Rewrites only the schedules of these menus; does nothing for an empty array.
     */
    private void updateSchedules(int restaurantId, Menu[] updateOnlySchedules) {
        if (updateOnlySchedules.length > 0) {
            mMenuDao.updateSchedules(restaurantId, getMenuIds(updateOnlySchedules), mMenuMapper.toAvailableSchedulesDb(updateOnlySchedules, restaurantId));
        }
    }

    /**
     * Remote menus whose id is not in the full-update list. Example: remote menus 1, 2 and 3 with
     * 2 due for a full update give menus 1 and 3.
     */
    private List<Menu> filterThatNotContainsInFullUpdate(List<Menu> menus, List<Menu> menusToFullUpdate) {
        List<Menu> list = new ArrayList<>();
        for (Menu menu : menus) {
            boolean isContainsInFullUpdate = false;
            for (Menu menuFullUpdate : menusToFullUpdate) {
                if (menu.getId() == menuFullUpdate.getId()) {
                    isContainsInFullUpdate = true;
                    break;
                }
            }
            if (!isContainsInFullUpdate) {
                list.add(menu);
            }
        }
        return list;
    }

    /**
     * Reads all menus of the restaurant, not filtered by delivery type, and hands them to the
     * subclass through cacheMenusLocal before any result is set.
     */
    protected void loadMenuFromDB() {
        resultMenus.addSource(getMenusFromDb(null), new Observer<Pair<List<Menu>, List<RegistrationDataDb>>>() {
            @Override
            public void onChanged(@NonNull Pair<List<Menu>, List<RegistrationDataDb>> pair) {
                cacheMenusLocal(mRestaurantId, pair.second, pair.first);
                // return menu and look for info of what menu to get (info about items etc.)
                if (mReturnType == DATA_RETURN_MENU_BY_TYPE) {
                    setMenuValue(Resource.success(filterByMenuType(pair.first)));
                } else {
                    // Other return types re-enter initCall, which then finds the menus through
                    // getCachedMenus if cacheMenusLocal stored them.
                    initCall();
                }
            }
        });
    }

    /**
     * MENU_TYPE_NONE keeps every non-modifier menu. TAKE_OUT keeps PickUp menus, DELIVERY keeps
     * Delivery menus, and DINE_IN keeps EatIn and Quick menus. Any other value gives an empty
     * list.
     */
    private List<Menu> filterByMenuType(List<Menu> menus) {
        if (mMenuType == Consts.MENU_TYPE_NONE) {
            return getMenusWithoutModifierMenu(menus);
        }
        List<Menu> list = new ArrayList<>();
        for (Menu menu : menus) {
            switch (mMenuType) {

                case Consts.MENU_TYPE_TAKE_OUT:
                    if (menu.getDeliveryType() == DeliveryType.PickUp) {
                        list.add(menu);
                    }
                    break;
                case Consts.MENU_TYPE_DELIVERY:
                    if (menu.getDeliveryType() == DeliveryType.Delivery) {
                        list.add(menu);
                    }
                    break;
                case Consts.MENU_TYPE_DINE_IN:
                    if (menu.getDeliveryType() == DeliveryType.EatIn || menu.getDeliveryType() == DeliveryType.Quick) {
                        list.add(menu);
                    }
                    break;
                default:
                    break;
            }
        }
        return list;
    }

    /**
     * Receives every menu read from the database together with the restaurant's registration rows;
     * getCachedMenus reads this cache later.
     */
    public abstract void cacheMenusLocal(int restaurantId, List<RegistrationDataDb> registrationDatas, List<Menu> menus);

    /**
     * A null deliveryTypes reads every menu of the restaurant, otherwise only those delivery
     * types. All queries run once on the disk executor, and the pair is posted after a hop to the
     * main thread.
     */
    private LiveData<Pair<List<Menu>, List<RegistrationDataDb>>> getMenusFromDb(final int[] deliveryTypes) {
        return new LiveData<Pair<List<Menu>, List<RegistrationDataDb>>>() {
            AtomicBoolean started = new AtomicBoolean(false);

            @Override
            protected void onActive() {
                super.onActive();

                if (started.compareAndSet(false, true)) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            final List<MenuDb> menusDb = deliveryTypes != null ?
                                    mMenuDao.getMenusByRestaurantId(mRestaurantId, deliveryTypes) :
                                    mMenuDao.getMenusByRestaurant(mRestaurantId);
                            final List<AvailabilityScheduleDb> schedulesDb = mMenuDao.getMenusSchedulesByRestaurantId(mRestaurantId);
                            final List<MenuDigitalAssetDb> menuDigitalAssetDbs = mMenuDao.getMenusAsset(getMenusId(menusDb));
                            final List<MenuItemGroupDb> menuItemGroupDbs = mMenuDao.getMenuItemGroupById(getMenusId(menusDb));
                            final List<MenuItemGroupDigitalAssetsDb> menuItemGroupDigitalAssetsDbs = mMenuDao.getMenuItemGroupDigitalAssets(getMenusGroupId(menuItemGroupDbs));
                            final List<RegistrationDataDb> registrationDatas = mMenuDao.getRegistrationDataByRestaurantId(mRestaurantId);
                            // Builds menus with their schedules, then adds digital assets, then
                            // item groups with group assets, then last-update times from the
                            // registration rows.
                            final Menu[] menus = mMenuMapper.addLastUpdateTime(
                                    mMenuMapper.addMenuItemsGroup(
                                            mMenuMapper.addMenuDigitalAssets(
                                                    mMenuMapper.toMenus(menusDb, schedulesDb),
                                                    menuDigitalAssetDbs),
                                            mMenuMapper.toMenuItemGroups(menuItemGroupDbs, menuItemGroupDigitalAssetsDbs)),
                                    registrationDatas);
                            mAppExecutors.mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Menus without registration rows, or rows without menus, are
                                    // reported as two empty lists, so callers see either both
                                    // lists filled or both empty.
                                    if (menus.length > 0 && registrationDatas.size() > 0) {
                                        postValue(Pair.create(Arrays.asList(menus), registrationDatas));
                                    } else {
                                        final List<Menu> menus = Collections.emptyList();
                                        final List<RegistrationDataDb> regData = Collections.emptyList();
                                        postValue(Pair.create(menus, regData));
                                    }
                                }
                            });

                        }

                        private int[] getMenusGroupId(List<MenuItemGroupDb> menuItemGroupDbs) {
                            int[] ids = new int[menuItemGroupDbs.size()];
                            for (int i = 0; i < menuItemGroupDbs.size(); i++) {
                                ids[i] = menuItemGroupDbs.get(i).getId();
                            }
                            return ids;
                        }

                        private int[] getMenusId(List<MenuDb> menusDb) {
                            int[] ids = new int[menusDb.size()];
                            for (int i = 0; i < menusDb.size(); i++) {
                                ids[i] = menusDb.get(i).getId();
                            }
                            return ids;
                        }
                    };
                    mAppExecutors.diskIO().execute(runnable);
                }
            }


        };
    }

    /**
     * Builds fresh registration rows for this restaurant and loads the stored rows of the same
     * menu ids. Each stored row gets the new timestamp of its menu, so after the rewrite every row
     * of a re-saved menu carries the same timestamp.
     */
    private void saveMenus(int restaurantId, Menu[] menus) {
        int[] menuIds = getMenuIds(menus);
        List<RegistrationDataDb> registrationData = mMenuMapper.toRegistrationData(restaurantId, menus);
        List<RegistrationDataDb> regDataOtherRestaurants = mMenuDao.getRegistrationDataByMenus(menuIds);
        for (RegistrationDataDb currentRestaurant : registrationData) {
            for (RegistrationDataDb data : regDataOtherRestaurants) {
                if (currentRestaurant.getMenuId() == data.getMenuId()) {
                    data.setTimeStamp(currentRestaurant.getTimeStamp());
                }
            }
        }
        if (regDataOtherRestaurants.size() > 0) {
            registrationData.addAll(regDataOtherRestaurants);
        }

        // The old data of these menus is deleted before the fresh menus, assets, schedules,
        // groups, group assets and registration rows are inserted.
        mMenuDao.deleteFullMenu(restaurantId, menuIds);
        mMenuDao.insertMenuData(
                mMenuMapper.toMenusDb(menus),
                mMenuMapper.toMenuDigitalAssetsDb(menus),
                mMenuMapper.toAvailableSchedulesDb(menus, restaurantId),
                mMenuMapper.toMenuItemGroupsDb(menus),
                mMenuMapper.toMenuItemGroupDigitalAssetsDb(menus),
                registrationData);
    }

    /**
     * Array form of getMenuIds, used when menus are saved or when only their schedules are
     * updated.
     */
    private int[] getMenuIds(Menu[] menus) {
        int[] menuIds = new int[menus.length];
        for (int i = 0; i < menus.length; i++) {
            menuIds[i] = menus[i].getId();
        }
        return menuIds;
    }

    
    /**
     * With no rows, every remote menu is selected. Otherwise a menu is selected when it has no
     * row, when its row is not full-cached, or when its row is full-cached but older than the
     * remote update time. Example: a full-cached row older than the remote menu selects it, and
     * one at the same time does not.
     */
    private List<Menu> filterMenusToUpdate(List<Menu> remoteMenu, List<RegistrationDataDb> registrationData) {
        if (registrationData == null || registrationData.size() == 0) {
            return remoteMenu;
        }
        List<Menu> list = new ArrayList<>();
        for (Menu menu : remoteMenu) {
            boolean menuFound = false;
            for (RegistrationDataDb dataDb : registrationData) {
                if (dataDb.getMenuId() == menu.getId()) {//if found checks for status
                    menuFound = true;
                    if (dataDb.isFullCached()) {
                        if (isRemoteMenuNewer(menu, dataDb)) {
                            list.add(menu); // add to update
                        }
                    } else {
                        list.add(menu);
                    }
                }
            }
            if (!menuFound) {
               list.add(menu);
            }
        }
        return list;
    }

    private boolean isRemoteMenuNewer(Menu remoteMenu, RegistrationDataDb registrationData) {
        // Strictly after, so equal times count as not newer.
        return Utils.parseDate(remoteMenu.getLastUpdatedDatetime()).after(registrationData.getTimeStamp());
    }

    /**
     * Requests the menu list once, on first activation, and posts either the result array as a
     * list or the error.
     */
    private LiveData<ApiResponse<List<Menu>>> getMenusRemote(final int restId) {
        return new LiveData<ApiResponse<List<Menu>>>() {
            AtomicBoolean started = new AtomicBoolean(false);

            @Override
            protected void onActive() {
                super.onActive();
                if (started.compareAndSet(false, true)) {
                    ResponseListener<Menu[]> listenerReq = new ResponseListener<Menu[]>() {
                        @Override
                        public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Menu[]> response) {
                            if (response.hasResult()) {
                                postValue(new ApiResponse<>(com.ellaza.asyncrequest.Response.fromResult(Arrays.asList(response.getResult()))));
                            } else {
                                postValue(new ApiResponse<List<Menu>>(com.ellaza.asyncrequest.Response.fromError(response.getError())));
                            }
                        }
                    };
                    mRestaurantService.loadMenus(restId, listenerReq);
                }

            }
        };

    }

    /**
     * Skips setValue when the new resource equals the current one under Objects.equals, where two
     * nulls count as equal. Observers are then not notified of a repeated value; the setters below
     * work the same way.
     */
    @MainThread
    private void setMenuValue(Resource<List<Menu>> newValue) {
        if (!Objects.equals(resultMenus.getValue(), newValue))
            resultMenus.setValue(newValue);
    }

    @MainThread
    private void setMenuItemValue(Resource<List<MenuItemNew>> newValue) {
        if (!Objects.equals(resultMenuItem.getValue(), newValue))
            resultMenuItem.setValue(newValue);
    }

    @MainThread
    private void setMenuGroupWithItemsValue(Resource<List<MenuItemGroupWithItems>> newValue) {
        if (!Objects.equals(resultMenuGroupAndItems.getValue(), newValue))
            resultMenuGroupAndItems.setValue(newValue);
    }


    @MainThread
    private void setMenuItemShortDetailValue(Resource<MenuItemNew> newValue) {
        if (!Objects.equals(resultMenuItemShortDetail.getValue(), newValue))
            resultMenuItemShortDetail.setValue(newValue);
    }

    @MainThread
    private void setMenuItemFullDetailValue(Resource<MenuItemDetails> newValue) {
        if (!Objects.equals(resultMenuItemFullDetail.getValue(), newValue))
            resultMenuItemFullDetail.setValue(newValue);
    }

    @MainThread
    private void setMenuWarmUpValue(Resource<Boolean> newValue) {
        if (!Objects.equals(resultWarmUp.getValue(), newValue))
            resultWarmUp.setValue(newValue);
    }

    /**
     * Each getter returns the mediator itself; callers observe the one that matches the return
     * type given to the constructor.
     */
    public LiveData<Resource<List<Menu>>> asMenuLiveData() {
        return resultMenus;
    }

    public LiveData<Resource<List<MenuItemNew>>> asMenuItemLiveData() {
        return resultMenuItem;
    }

    public LiveData<Resource<List<MenuItemGroupWithItems>>> asMenuItemAndAllItemsLiveData() {
        return resultMenuGroupAndItems;
    }

    public MediatorLiveData<Resource<MenuItemNew>> asMenuItemShortLiveData() {
        return resultMenuItemShortDetail;
    }

    public LiveData<Resource<MenuItemDetails>> asMenuItemFullLiveData() {
        return resultMenuItemFullDetail;
    }

    public LiveData<Resource<Boolean>> asWarmUpLiveData() {
        return resultWarmUp;
    }

}
