/*
 * Serves restaurant menus, menu items and restaurant details to the UI as LiveData wrapped in
 * Resource, and manages downloaded menu images. Each menu query builds an anonymous
 * MenuBoundResource. A DATA_RETURN_* mode picks what that resource returns, and its menu cache
 * reads and writes are routed back to this repository's in-memory SparseArray, so every such query
 * shares one per-restaurant cache. Restaurant details go through NetworkBoundResource with two
 * local levels, a memory map first and a disk cache file second, and are refetched when missing,
 * when the disk file fails its age rule, or, in one overload, when the given update time differs.
 * The remaining calls run one network request, DAO query or disk task on the first activation of a
 * fresh LiveData and post its outcome.
 */
package com.lorlalin.core.new_arch.data.source;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.util.SparseArray;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.util.DiskCacheUtils;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.SpecialHolder;
import com.lorlalin.core.managers.CacheManager;
import com.lorlalin.core.new_arch.data.MenuItemGroupWithItems;
import com.lorlalin.core.new_arch.data.MenuItemNew;
import com.lorlalin.core.new_arch.data.source.local.MenuDao;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemGroupDb;
import com.lorlalin.core.new_arch.data.source.local.db.RegistrationDataDb;
import com.lorlalin.core.new_arch.data.source.mappers.MenuItemFullMapper;
import com.lorlalin.core.new_arch.data.source.mappers.MenuItemMapper;
import com.lorlalin.core.new_arch.data.source.mappers.MenusMapper;
import com.lorlalin.core.new_arch.data.source.mappers.OptionsMapper;
import com.lorlalin.core.new_arch.data.source.remote.ApiResponse;
import com.lorlalin.core.new_arch.data.source.remote.RestaurantApiService;
import com.lorlalin.core.new_arch.data.source.vo.Resource;
import com.lorlalin.core.new_arch.details.cache.FileValidationRule;
import com.lorlalin.core.utils.AppExecutors;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MenusRepository implements MenuRepositoryDataSource {

    /**
     * Created by the first getInstance call; nothing in this class resets it afterwards.
     */
    private static MenusRepository INSTANCE = null;

    private final AppExecutors mAppExecutor;

    private final MenusMapper mMenuMapper;

    private final MenuItemMapper mMenuItemMappper;

    private final OptionsMapper mOptionMapper;

    private final MenuItemFullMapper mFullMapper;

    private final MenuDao mMenuDao;

    private final RestaurantApiService mRestaurantService;

    private CacheManager mCacheManager;

    /**
     * Menus and registration data keyed by restaurant id, shared by every MenuBoundResource built
     * here; created lazily by whichever cache accessor runs first.
     */
    private SparseArray<Pair<List<Menu>, List<RegistrationDataDb>>> mCachedMenus;

    /**
     * Restaurant details by id, filled only by saveRestaurant; a LinkedHashMap keeps insertion
     * order, and saving a repeated id replaces the earlier entry.
     */
    private Map<Integer, Restaurant> mCachedRestaurantsDetails;
    /**
     * Maximum age handed to FileValidationRule for the restaurant cache file: 24*60*60*1000 =
     * 86,400,000, one day when read as milliseconds.
     */
    private long mCacheRestaurantDetailExpirationTime = 24 * 60 * 60 * 1000;
    /**
     * Held so that loadFullMenu builds its warm-up resource only once.
     */
    private LiveData<Resource<Boolean>> mFullMenuLiveData;

    /**
     * The four mappers are created here rather than passed in, and the same instances are handed
     * to every MenuBoundResource this repository builds.
     */
    private MenusRepository(@NonNull AppExecutors appExecutors,
                            @NonNull MenuDao menuDao,
                            @NonNull RestaurantApiService restaurantService,
                            CacheManager cacheManager) {
        this.mMenuDao = menuDao;
        this.mRestaurantService = restaurantService;
        this.mAppExecutor = appExecutors;
        this.mCacheManager = cacheManager;
        this.mMenuMapper = new MenusMapper();
        this.mMenuItemMappper = new MenuItemMapper();
        this.mOptionMapper = new OptionsMapper();
        this.mFullMapper = new MenuItemFullMapper();
    }

    /**
     * Only the first call's arguments are used to build the instance; later calls ignore their
     * arguments and get that same instance back.
     */
    public static MenusRepository getInstance(@NonNull AppExecutors appExecutors,
                                              @NonNull MenuDao menuDao,
                                              @NonNull RestaurantApiService service,
                                              CacheManager cacheManager) {
        if (INSTANCE == null) {
            INSTANCE = new MenusRepository(appExecutors, menuDao, service, cacheManager);
        }
        return INSTANCE;
    }

    /**
     * The pair is stored as (menus, registrationData), the reverse of the parameter order; a
     * second call for the same id replaces the first pair.
     */
    protected void cacheMenusLocal(int restaurantId,
                                 List<RegistrationDataDb> registrationData, List<Menu> menus) {
        if (mCachedMenus == null) {
            mCachedMenus = new SparseArray<>();
        }
        mCachedMenus.put(restaurantId, Pair.create(menus, registrationData));

    }

    /**
     * Never returns null: an id with nothing stored yields a fresh pair of empty lists that is not
     * put into the cache, so a miss looks the same as a cached empty menu.
     */
    protected Pair<List<Menu>, List<RegistrationDataDb>> getCachedMenus(int restaurantId) {
        if (mCachedMenus == null) {
            mCachedMenus = new SparseArray<>();
        }
        // The default pair is built on every call, even when the id is present.
        return mCachedMenus.get(restaurantId, new Pair<List<Menu>, List<RegistrationDataDb>>(new ArrayList<Menu>(),
                new ArrayList<RegistrationDataDb>()));
    }


    /**
     * Uses the by-type mode with menuType 0. Judging by the call sites in this class, the integers
     * after restaurantId fill the menu id, menu type, group id and menu item id slots, with 0
     * wherever a slot is unused. Both overrides point the resource at this repository's shared
     * menu cache.
     */
    @Override
    public LiveData<Resource<List<Menu>>> getMenus(int restaurantId) {
        return new MenuBoundResource(MenuBoundResource.DATA_RETURN_MENU_BY_TYPE,
                restaurantId, 0, 0, 0, 0, mAppExecutor, mMenuDao,
                mRestaurantService, mMenuMapper, mMenuItemMappper,
                mOptionMapper, mFullMapper) {

            @Override
            public Pair<List<Menu>, List<RegistrationDataDb>> getCachedMenus(int restaurantId) {
                return MenusRepository.this.getCachedMenus(restaurantId);
            }

            @Override
            public void cacheMenusLocal(int restaurantId,
                                      List<RegistrationDataDb> registrationData, List<Menu> menus) {
                MenusRepository.this.cacheMenusLocal(restaurantId, registrationData, menus);
            }

          }.asMenuLiveData();
    }

    /**
     * The resource is built on the first call and then reused, so every later call gets the same
     * LiveData whatever restaurantId it passes; it reports only a Boolean outcome through
     * asWarmUpLiveData.
     */
    @Override
    public LiveData<Resource<Boolean>> loadFullMenu(int restaurantId) {

        if (mFullMenuLiveData == null) {
            mFullMenuLiveData = new MenuBoundResource(MenuBoundResource.DATA_RETURN_EMPTY,
                    restaurantId, 0, 0, 0, 0, mAppExecutor, mMenuDao,
                    mRestaurantService, mMenuMapper, mMenuItemMappper,
                    mOptionMapper, mFullMapper) {

                @Override
                public Pair<List<Menu>, List<RegistrationDataDb>> getCachedMenus(int restaurantId) {
                    return MenusRepository.this.getCachedMenus(restaurantId);
                }

                @Override
                public void cacheMenusLocal(int restaurantId,
                                            List<RegistrationDataDb> registrationData, List<Menu> menus) {
                    MenusRepository.this.cacheMenusLocal(restaurantId, registrationData, menus);
                }

            }.asWarmUpLiveData();
        }

        return mFullMenuLiveData;
    }


    /**
     * Fills the menu id slot and selects the one-menu mode, yet the result type is still a list of
     * menus.
     */
    @Override
    public LiveData<Resource<List<Menu>>> getMenu(int restaurantId, int menuId) {

        return new MenuBoundResource(MenuBoundResource.DATA_RETURN_ONE_MENU,
                restaurantId,menuId, 0, 0, 0, mAppExecutor, mMenuDao,
                mRestaurantService, mMenuMapper, mMenuItemMappper,
                mOptionMapper, mFullMapper) {

            @Override
            public Pair<List<Menu>, List<RegistrationDataDb>> getCachedMenus(int restaurantId) {
                return MenusRepository.this.getCachedMenus(restaurantId);
            }

            @Override
            public void cacheMenusLocal(int restaurantId,
                                      List<RegistrationDataDb> registrationData, List<Menu> menus) {
                MenusRepository.this.cacheMenusLocal(restaurantId, registrationData, menus);
            }

        }.asMenuLiveData();
    }


    /**
     * Same mode and arguments as getMenus(int) except for menuType, so getMenus(id) behaves
     * exactly like this method with menuType 0.
     */
    @Override
    public LiveData<Resource<List<Menu>>> getMenus(int restaurantId, int menuType) {

        return new MenuBoundResource(MenuBoundResource.DATA_RETURN_MENU_BY_TYPE, restaurantId,
                0,menuType, 0, 0, mAppExecutor, mMenuDao,
                mRestaurantService, mMenuMapper, mMenuItemMappper,
                mOptionMapper, mFullMapper) {

            @Override
            public Pair<List<Menu>, List<RegistrationDataDb>> getCachedMenus(int restaurantId) {
                return MenusRepository.this.getCachedMenus(restaurantId);
            }

            @Override
            public void cacheMenusLocal(int restaurantId,
                                      List<RegistrationDataDb> registrationData, List<Menu> menus) {
                MenusRepository.this.cacheMenusLocal(restaurantId, registrationData, menus);
            }

        }.asMenuLiveData();
    }


    /**
     * Delegates straight to the DAO, passing the varargs ids through as an array.
     */
    public LiveData<List<Integer>> getMenuIdCountMenuItemsAboveZero(Long... menuIds) {
        return mMenuDao.getMenuIdCountMenuItemsAboveZero(menuIds);
    }


    /**
     * Fills the menu id and group id slots in the group mode; allergyFilters goes to the extra
     * constructor argument, and the overload without filters passes null here.
     */
    public LiveData<Resource<List<MenuItemNew>>> getMenuItems(Integer restaurantId,
                                           Integer menuId, Integer groupId, String[] allergyFilters) {

        return new MenuBoundResource(MenuBoundResource.DATA_RETURN_ITEMS_BY_GROUP,
                restaurantId,menuId, 0, groupId, 0, mAppExecutor, mMenuDao,
                mRestaurantService, mMenuMapper, mMenuItemMappper,
                mOptionMapper, mFullMapper, allergyFilters) {

            @Override
            public Pair<List<Menu>, List<RegistrationDataDb>> getCachedMenus(int restaurantId) {
                return MenusRepository.this.getCachedMenus(restaurantId);
            }

            @Override
            public void cacheMenusLocal(int restaurantId,
                                      List<RegistrationDataDb> registrationData, List<Menu> menus) {
                MenusRepository.this.cacheMenusLocal(restaurantId, registrationData, menus);
            }

        }.asMenuItemLiveData();
    }


    /**
     * Requests groups together with all their items for one menu type, with no menu id or group id
     * set.
     */
    public LiveData<Resource<List<MenuItemGroupWithItems>>> getMenuGroupWithItems(Integer restaurantId,
                                                                      final int menuType) {

        return new MenuBoundResource(MenuBoundResource.DATA_RETURN_GROUP_WITH_ALL_ITEMS,
                restaurantId,
                0, menuType, 0, 0, mAppExecutor, mMenuDao,
                mRestaurantService, mMenuMapper, mMenuItemMappper,
                mOptionMapper, mFullMapper) {

            @Override
            public Pair<List<Menu>, List<RegistrationDataDb>> getCachedMenus(int restaurantId) {
                return MenusRepository.this.getCachedMenus(restaurantId);
            }

            @Override
            public void cacheMenusLocal(int restaurantId,
                                      List<RegistrationDataDb> registrationData, List<Menu> menus) {
                MenusRepository.this.cacheMenusLocal(restaurantId, registrationData, menus);
            }

        }.asMenuItemAndAllItemsLiveData();

    }


    /**
     * Equivalent to the four-argument version with no allergy filters.
     */
    @Override
    public LiveData<Resource<List<MenuItemNew>>> getMenuItems(int restaurantId, int menuId, Integer groupId) {

        return getMenuItems(restaurantId, menuId, groupId, null);

    }


    /**
     * Puts menuItemId in the last numeric slot alongside menuId; the item detail comes back
     * through asMenuItemFullLiveData.
     */
    @Override
    public LiveData<Resource<MenuItemDetails>> getMenuItemFullDetail(int restaurantId, int menuId, Integer menuItemId) {

        return new MenuBoundResource(MenuBoundResource.DATA_RETURN_ITEM_FULL_DETAIL,
                restaurantId, menuId,
                0, 0, menuItemId, mAppExecutor, mMenuDao,
                mRestaurantService, mMenuMapper, mMenuItemMappper,
                mOptionMapper, mFullMapper) {

            @Override
            public Pair<List<Menu>, List<RegistrationDataDb>> getCachedMenus(int restaurantId) {
                return MenusRepository.this.getCachedMenus(restaurantId);
            }

            @Override
            public void cacheMenusLocal(int restaurantId,
                                      List<RegistrationDataDb> registrationData, List<Menu> menus) {
                MenusRepository.this.cacheMenusLocal(restaurantId, registrationData, menus);
            }

        }.asMenuItemFullLiveData();
    }


    /**
     * Goes straight to the network, bypassing MenuBoundResource and both local caches.
     */
    @Override
    public LiveData<Resource<MenuItemDetails>> getMenuItemWithoutCache(int restaurantId, int menuId,
                                                Integer menuItemId) {
        return new LiveData<Resource<MenuItemDetails>>() {

            // Makes the request go out on the first onActive only; an observer that leaves and
            // comes back does not resend it and receives the last value the LiveData holds.
            AtomicBoolean started = new AtomicBoolean(false);

            @Override
            protected void onActive() {
                super.onActive();
                if (started.compareAndSet(false, true)) {

                    ResponseListener<MenuItemDetails> listener = new ResponseListener<MenuItemDetails>() {

                        @Override
                        public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<MenuItemDetails> response) {

                            // postValue may be called from any thread, so this works whichever
                            // thread the request library runs the listener on.
                            if (response.hasResult()) {
                                MenuItemDetails item = response.getResult();
                                postValue(Resource.success(item));
                            } else {
                                // The error is wrapped in a new Response and read back out; only
                                // its message reaches the Resource, which carries no data.
                                Response<MenuItemDetails> error = Response.fromError(
                                        response.getError());
                                postValue(Resource.error(error.getError().getMessage(), null));
                            }
                        }
                    };

                    // Only restaurantId and menuItemId are sent with the request.
                    mRestaurantService.loadMenuItemDetails(restaurantId, menuItemId,
                            listener);
                }
            }
        };
    }


    /**
     * Restaurant details checked only against the one-day disk file rule; no expected update time
     * is compared.
     */
    public LiveData<Resource<Restaurant>> getRestaurant(final int restaurantId) {
        return new NetworkBoundResource<Restaurant, Restaurant>(mAppExecutor) {

            @Override
            protected void saveCallResult(@NonNull Restaurant data) {
                saveRestaurant(data);
            }

            @Override
            protected boolean shouldFetch(@Nullable Restaurant data) {
                // Fetches when nothing was found locally, when the cached restaurant has no update
                // time, or when FileValidationRule over the cache file and the one-day limit
                // reports it invalid; with an update time present and a valid file, all three
                // tests are false and the local copy is used.
                return data == null || data.getLastUpdatedDatetime() == null || !new FileValidationRule(
                        getRestaurantFile(restaurantId),
                        mCacheRestaurantDetailExpirationTime).isValid();
            }

            @NonNull
            @Override
            protected LiveData<Restaurant> loadFromDb() {
                return getRestaurantLocal(restaurantId);
            }

            @NonNull
            @Override
            protected LiveData<ApiResponse<Restaurant>> createCall() {
                return getRestaurantRemote(restaurantId);
            }
        }.asLiveData();
    }


    /**
     * Like getRestaurant(int), but also refetches when the cached update time differs from
     * lastUpdateTime.
     */
    @Override
    public LiveData<Resource<Restaurant>> getRestaurant(final int restaurantId, final String lastUpdateTime) {
        return new NetworkBoundResource<Restaurant, Restaurant>(mAppExecutor) {

            @Override
            protected void saveCallResult(@NonNull Restaurant data) {
                saveRestaurant(data);
            }

            @Override
            protected boolean shouldFetch(@Nullable Restaurant data) {
                // Example: a cached time "X" against a lastUpdateTime of "Y" fetches even when the
                // file is valid, while equal strings fall through to the file check; a null
                // lastUpdateTime always fetches, because equals(null) is false.
                return data == null || data.getLastUpdatedDatetime() == null || !data.getLastUpdatedDatetime().equals(lastUpdateTime) ||
                        !new FileValidationRule(
                        getRestaurantFile(restaurantId),
                        mCacheRestaurantDetailExpirationTime).isValid();
            }

            @NonNull
            @Override
            protected LiveData<Restaurant> loadFromDb() {
                return getRestaurantLocal(restaurantId);
            }

            @NonNull
            @Override
            protected LiveData<ApiResponse<Restaurant>> createCall() {
                return getRestaurantRemote(restaurantId);
            }
        }.asLiveData();
    }


    /**
     * Always asks the network and consults no cache; the Restaurant reply is reduced to its
     * current events and specials.
     */
    public LiveData<Resource<SpecialHolder>> getSpecialEvents(int restaurantId) {
        return new LiveData<Resource<SpecialHolder>>() {

            AtomicBoolean started = new AtomicBoolean(false);

            @Override
            protected void onActive() {
                super.onActive();
                if (started.compareAndSet(false, true)) {

                    ResponseListener<Restaurant> listenerReq =
                            new ResponseListener<Restaurant>() {

                                @Override
                                public void onResponseReceive(@NonNull RequestContext rCtx,
                                                              @NonNull Response<Restaurant> response) {

                                    if (response.hasResult()) {
                                        Restaurant result = response.getResult();
                                        // Only those two fields of the result are kept, and
                                        // nothing is saved locally.
                                        postValue(Resource.success(
                                                new SpecialHolder(result.getCurrentEvents(),
                                                        result.getSpecials())));
                                    } else {
                                        postValue(Resource.error(response.getError().getMessage(), null));
                                    }
                                }
                            };

                    mRestaurantService.loadSpecials(restaurantId, listenerReq);
                }
            }

        };
    }


    /**
     * Writes to memory first and then starts an asynchronous disk write, so a lookup made right
     * afterwards is answered from memory even if the file is not yet written.
     */
    private void saveRestaurant(Restaurant restaurant) {
        if (mCachedRestaurantsDetails == null) {
            mCachedRestaurantsDetails = new LinkedHashMap<>();
        }
        mCachedRestaurantsDetails.put(restaurant.getId(), restaurant);
        DiskCacheUtils.storeDataInCacheAsync(getRestaurantFile(restaurant.getId()), restaurant);
    }


    /**
     * CacheManager picks the file from the Restaurant class and the id, so saving and loading use
     * the same file for a given id.
     */
    private File getRestaurantFile(int restaurantId) {
        return mCacheManager.getCacheFile(Restaurant.class, restaurantId);
    }


    /**
     * Adapts the callback API to the LiveData<ApiResponse> that NetworkBoundResource.createCall
     * expects, sending one request on first activation.
     */
    private LiveData<ApiResponse<Restaurant>> getRestaurantRemote(int restaurantId) {
        return new LiveData<ApiResponse<Restaurant>>() {

            AtomicBoolean started = new AtomicBoolean(false);

            @Override
            protected void onActive() {
                super.onActive();
                if (started.compareAndSet(false, true)) {

                    ResponseListener<Restaurant> listenerReq =
                            new ResponseListener<Restaurant>() {

                                @Override
                                public void onResponseReceive(@NonNull RequestContext rCtx,
                                                              @NonNull Response<Restaurant> response) {

                                    if (response.hasResult()) {
                                        // Both branches build a fresh Response, so the ApiResponse
                                        // holds either the result or the error.
                                        postValue(new ApiResponse<>(Response.fromResult(response.getResult())));
                                    } else {
                                        postValue(new ApiResponse<>(Response.fromError(response.getError())));
                                    }
                                }
                            };

                    mRestaurantService.loadRestaurantDetail(restaurantId, listenerReq);
                }
            }

        };
    }


    /**
     * Acts as the database source for both getRestaurant overloads: the memory map is checked
     * first, then the disk cache file.
     */
    private LiveData<Restaurant> getRestaurantLocal(int restaurantId) {
        return new LiveData<Restaurant>() {

            AtomicBoolean started = new AtomicBoolean(false);

            @Override
            protected void onActive() {
                super.onActive();
                if (started.compareAndSet(false, true)) {

                    // A memory hit is posted without touching the disk.
                    final Restaurant cachedRestaurant = getRestaurantDetailWithId(restaurantId);

                    if (cachedRestaurant != null) {
                       postValue(cachedRestaurant);
                    } else {

                        ResponseListener<Restaurant> listener = new ResponseListener<Restaurant>() {

                            @Override
                            public void onResponseReceive(@NonNull RequestContext rCtx,
                                                          @NonNull Response<Restaurant> response) {
                                if (response.hasResult()) {
                                    postValue(response.getResult());
                                } else {
                                    // A disk miss or read error posts null, which shouldFetch in
                                    // both getRestaurant overloads answers with a fetch.
                                    postValue(null);
                                }
                            }
                        };

                        DiskCacheUtils.loadDataFromCacheAsync(getRestaurantFile(restaurantId),
                                listener);
                    }
                }
            }

        };


    }


    /**
     * Returns null when the map was never created, is empty, or has no entry for the id.
     */
    @Nullable
    private Restaurant getRestaurantDetailWithId(@NonNull Integer id) {
        if (mCachedRestaurantsDetails != null && !mCachedRestaurantsDetails.isEmpty()) {
            return mCachedRestaurantsDetails.get(id);
        }

        return null;
    }


    /**
     * Maps an external group id to the local database id. The query runs on the disk executor.
     * When no group matches, an error is posted.
     */
    public LiveData<Resource<Integer>> getInternalMenuItemGroup(final Integer externalItemGroupId) {
        return new LiveData<Resource<Integer>>() {

            AtomicBoolean started = new AtomicBoolean(false);

            @Override
            protected void onActive() {
                super.onActive();

                if (started.compareAndSet(false, true)) {
                    mAppExecutor.diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The DAO returns the row directly, which is why the lookup is done on
                            // the disk executor instead of the calling thread.
                            final MenuItemGroupDb group = mMenuDao.getMenuItemGroupByExternalGroupId(
                                    externalItemGroupId);
                            if (group != null) {
                                // A hit is handed to the main thread before postValue, while a
                                // miss posts straight from the disk thread; postValue accepts
                                // either.
                                mAppExecutor.mainThread().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        postValue(Resource.success(group.getId()));
                                    }
                                });
                            } else {
                                postValue(Resource.error("Menu item group not found", null));
                            }
                        }
                    });

                }
            }
        };
    }


    /**
     * Runs the DAO's deleteAll on the disk executor and returns immediately, with no signal when
     * the deletion finishes.
     */
    public void deleteAll() {
        mAppExecutor.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                mMenuDao.deleteAll();
            }
        });
    }


    /**
     * Both image link queries return the DAO's LiveData unchanged.
     */
    public LiveData<List<String>> getMenuAndMenuItemGroupImagesLink() {
        return mMenuDao.getMenuAndMenuItemGroupImagesLink();
    }

    public LiveData<List<String>> getMenuItemImagesLink() {
        return mMenuDao.getMenuItemImagesLink();
    }


    /**
     * The folder is deleted on the disk executor only on the first activation, and success follows
     * that deletion. Loading is posted on the first activation.
     */
    public LiveData<Resource<Boolean>> deleteImages() {
        return new LiveData<Resource<Boolean>>() {

            AtomicBoolean started = new AtomicBoolean(false);

            @Override
            protected void onActive() {
                super.onActive();

                if (started.compareAndSet(false, true)) {
                    postValue(Resource.loading(null));
                    mAppExecutor.diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The result of deleteFolder is not checked; success is posted once it
                            // returns.
                            ImageLoaderSource loaderSource = new ImageLoaderSource(mCacheManager);
                            loaderSource.deleteFolder();
                            postValue(Resource.success(true));
                        }
                    });
                }
            }
        };
    }


    /**
     * With null fileNames, or when loadSource returns false, an error follows loading.
     */
    public LiveData<Resource<Boolean>> storeImages(final List<String> fileNames, final int picType) {
        return new LiveData<Resource<Boolean>>() {

            AtomicBoolean started = new AtomicBoolean(false);

            @Override
            protected void onActive() {
                super.onActive();

                if (started.compareAndSet(false, true)) {
                    postValue(Resource.loading(null));
                    mAppExecutor.diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            // This check runs on the disk thread, so loading has already been
                            // posted before this error.
                            if (fileNames == null) {
                                postValue(Resource.error("No image file names", null));
                                return;
                            }
                            ImageLoaderSource loaderSource = new ImageLoaderSource(mCacheManager);
                            // picType is passed to loadSource unchanged; a failure carries false
                            // as its data, a success carries true.
                            boolean success = loaderSource.loadSource(fileNames, picType);
                            if (success) postValue(Resource.success(true));
                            else postValue(Resource.error("Image loading failed", false));
                        }
                    });
                }

            }
        };
    }
}
