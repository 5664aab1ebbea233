/*
 * Loads menus, menu items, option groups and options for a restaurant from the restaurant manager
 * reached through the shared ManagerContext. Menus come back either through a LoadDataCallback or
 * as LiveData that sends its request the first time it becomes active. Items, option groups and
 * options are fetched page by page: each call keeps its own offset and list, and its listener
 * re-requests itself until an empty page arrives, then delivers everything at once. Save and
 * delete calls do nothing here.
 */
package com.lorlalin.core.new_arch.data.source.remote;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.app.ManagerContext;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.new_arch.data.MenuItemNew;
import com.lorlalin.core.new_arch.data.OptionNew;
import com.lorlalin.core.new_arch.data.source.MenuDataSource;
import com.lorlalin.core.new_arch.data.source.OptionGroupNew;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MenuDataSourceRemote implements MenuDataSource {

    /**
     * Created on the first getInstance call; later calls return it and ignore the passed
     * ManagerContext.
     */
    private static MenuDataSourceRemote INSTANCE;

    private final ManagerContext mManagerContext;

    // Prevent direct instantiation.
    private MenuDataSourceRemote(@NonNull ManagerContext managerContext) {
        mManagerContext = managerContext;
    }

    public static MenuDataSourceRemote getInstance(@NonNull ManagerContext managerContext) {

        if (INSTANCE == null) {
            INSTANCE = new MenuDataSourceRemote(managerContext);
        }
        return INSTANCE;
    }

    @Override
    public void getMenus(int restaurantId, final LoadDataCallback<Menu[]> callback) {
        ResponseListener<Menu[]> listenerReq = new ResponseListener<Menu[]>() {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Menu[]> response) {
                if (response.hasResult()) {
                    callback.onDataLoaded(response.getResult());
                } else {
                    callback.onDataNotAvailable(response.getError().getMessage());
                }
            }
        };
        mManagerContext.getRestaurantManager().loadMenus(restaurantId, listenerReq);
    }

    @Override
    public LiveData<List<Menu>> getMenus(int restaurantId, int[] deliveryTypes) {
        // A fresh LiveData per call; deliveryTypes is not used, and the request takes only
        // restaurantId.
        return new LiveData<List<Menu>>() {
            AtomicBoolean started = new AtomicBoolean(false);
            @Override
            protected void onActive() {
                super.onActive();
                // onActive runs each time an observer becomes active; the compareAndSet lets only
                // the first activation send the request, so re-observing does not load again.
                if (started.compareAndSet(false, true)) {
                    ResponseListener<Menu[]> listenerReq = new ResponseListener<Menu[]>() {
                        @Override
                        public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Menu[]> response) {
                            if (response.hasResult()) {
                                // postValue can be called from any thread, unlike setValue. A
                                // failed response posts nothing, so observers get neither a value
                                // nor an error.
                                postValue(Arrays.asList(response.getResult()));
                            }
                        }
                    };
                    mManagerContext.getRestaurantManager().loadMenus(restaurantId, listenerReq);
                }
            }
        };
    }

    @Override
    public void getMenus(int restaurantId, int[] deliveryTypes, LoadDataCallback<Menu[]> callback) {

    }

    @Override
    public void getMenuItems(int restaurantId, final LoadDataCallback<MenuItemNew[]> callback) {
        // Page index held in a one-element array so the anonymous listener can advance it; each
        // call gets its own counter and list, so separate calls share no state.
        final int[] offset = {0};
        final int limit = 1000;
        final List<MenuItemNew> fullList = new ArrayList<>();

        final ResponseListener<MenuItemNew[]> listener = new ResponseListener<MenuItemNew[]>() {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<MenuItemNew[]> response) {
                if (response.hasResult()) {
                    MenuItemNew[] items = response.getResult();
                    // A non-empty page, even a short one, triggers another request; only an empty
                    // page ends the loop. With 2500 items, offsets 0, 1000 and 2000 return 1000,
                    // 1000 and 500, offset 3000 returns none, and the callback gets all 2500.
                    if (items.length > 0) {
                        // add on set
                        fullList.addAll(Arrays.asList(items));
                        offset[0]++; // set next
                        // Passing this reuses the same listener, so the next page lands in the
                        // same fullList and offset counter.
                        mManagerContext.getRestaurantManager().getMenuItemsByRestaurant(restaurantId, null, limit, offset[0] * limit, this);
                    } else {
                        // all data read
                        callback.onDataLoaded(fullList.toArray(new MenuItemNew[fullList.size()]));
                    }
                } else {
                    // A failed page discards the pages already collected; the callback gets only
                    // the error message.
                    callback.onDataNotAvailable(response.getError().getMessage());
                }
            }
        };
        // The first request uses offset[0], which is still 0 here, as the starting offset.
        mManagerContext.getRestaurantManager().getMenuItemsByRestaurant(restaurantId, null, limit, offset[0], listener);
    }

    @Override
    public void getOptionGroups(int restaurantId, final LoadDataCallback<OptionGroupNew[]> callback) {
        // Same paging as getMenuItems: pages of 1000 at offsets 0, 1000, 2000 and so on, ending at
        // the first empty page.
        final int[] offset = {0};
        final int limit = 1000;
        final List<OptionGroupNew> fullList = new ArrayList<>();

        final ResponseListener<OptionGroupNew[]> listener = new ResponseListener<OptionGroupNew[]>() {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<OptionGroupNew[]> response) {
                if (response.hasResult()) {
                    OptionGroupNew[] optionGroups = response.getResult();
                    if (optionGroups.length > 0) {
                        // add on set
                        fullList.addAll(Arrays.asList(optionGroups));
                        offset[0]++; // set next
                        mManagerContext.getRestaurantManager().getOptionGroupsByRestaurant(restaurantId, limit, offset[0] * limit, this);
                    } else {
                        // all data read
                        callback.onDataLoaded(fullList.toArray(new OptionGroupNew[fullList.size()]));
                    }
                } else {
                    // An error on any page drops what was gathered and reports only the message.
                    callback.onDataNotAvailable(response.getError().getMessage());
                }
            }
        };
        mManagerContext.getRestaurantManager().getOptionGroupsByRestaurant(restaurantId, limit, offset[0], listener);
    }

    @Override
    public void getOptions(int restaurantId, final LoadDataCallback<OptionNew[]> callback) {
        // Same paging as getMenuItems, here over options: offset counts pages and each follow-up
        // request starts at offset times 1000.
        final int[] offset = {0};
        final int limit = 1000;
        final List<OptionNew> fullList = new ArrayList<>();

        final ResponseListener<OptionNew[]> listener = new ResponseListener<OptionNew[]>() {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<OptionNew[]> response) {
                if (response.hasResult()) {
                    OptionNew[] options = response.getResult();
                    if (options.length > 0) {
                        // add on set
                        fullList.addAll(Arrays.asList(options));
                        offset[0]++; // set next
                        mManagerContext.getRestaurantManager().getOptionsByRestaurant(restaurantId, limit, offset[0] * limit, this);
                    } else {
                        // all data read
                        callback.onDataLoaded(fullList.toArray(new OptionNew[fullList.size()]));
                    }
                } else {
                    callback.onDataNotAvailable(response.getError().getMessage());
                }
            }
        };
        mManagerContext.getRestaurantManager().getOptionsByRestaurant(restaurantId, limit, offset[0], listener);
    }

    @Override
    public void deleteMenus(int restaurantId, Menu[] menus) {
        // No-op for the remote data source.
    }

    @Override
    public void saveMenus(int restaurantId, Menu[] menus) {
        // No-op for the remote data source.
    }

    @Override
    public LiveData<ApiResponse<List<Menu>>> getMenusRemote(int restaurantId, int[] deliveryTypes) {

        // Unlike the LiveData getMenus, failures are posted too: each response becomes an
        // ApiResponse wrapping either the menu list or the error, so observers can tell the two
        // apart. deliveryTypes is likewise unused.
        return new LiveData<ApiResponse<List<Menu>>>() {
            AtomicBoolean started = new AtomicBoolean(false);
            @Override
            protected void onActive() {
                super.onActive();
                // Same first-activation guard as getMenus, so one LiveData sends at most one
                // request.
                if (started.compareAndSet(false, true)) {
                    ResponseListener<Menu[]> listenerReq = new ResponseListener<Menu[]>() {
                        @Override
                        public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Menu[]> response) {
                            if (response.hasResult()) {
                                postValue(new ApiResponse<>(Response.fromResult(Arrays.asList(response.getResult()))));
                            } else {
                                postValue(new ApiResponse<List<Menu>>(Response.fromError(response.getError())));
                            }
                        }
                    };
                    mManagerContext.getRestaurantManager().loadMenus(restaurantId, listenerReq);
                }
            }
        };
    }
}
