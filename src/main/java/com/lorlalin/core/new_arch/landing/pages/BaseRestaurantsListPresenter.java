/*
 * Drives a paged restaurant list on a view. showRestaurants caches each page and checks that the
 * view is ready. It then switches infinite scrolling on or off and either shows a single
 * restaurant, fills an empty list with an appear animation, or diffs the new list against the
 * current one on a background thread. Diff results come back through a Handler and are applied one
 * at a time from a queue. A generation counter discards results that a single-restaurant update
 * has made stale. Row binding, clicks, favourite toggles and the row count all read the same
 * mRestaurants list.
 */
package com.lorlalin.core.new_arch.landing.pages;

import android.os.Handler;
import android.support.v7.util.DiffUtil;
import android.text.TextUtils;

import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantPreference;
import com.lorlalin.core.app.Settings;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.new_arch.data.source.RestaurantsDataSource;
import com.lorlalin.core.new_arch.landing.pages.adapter.DiffUtilCallback;
import com.lorlalin.core.new_arch.landing.pages.adapter.ItemClickListener;
import com.lorlalin.core.new_arch.landing.pages.adapter.RepositoryRowView;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public abstract class BaseRestaurantsListPresenter implements BaseRestaurantsListContract.Presenter {
    private static final String TAG = BaseRestaurantsListPresenter.class.getSimpleName();

    /**
     * Set only through setViewReadyFlag. It is one of the three conditions that isViewReady
     * requires.
     */
    protected boolean mIsViewReady;

    BaseRestaurantsListContract.View mView;

    private List<Restaurant> mRestaurants = new ArrayList<>();
    /**
     * Lists waiting to be diffed. The head is the update whose diff is running, and it is removed
     * after that diff is applied, or when a single restaurant replaces the list, so only one diff
     * result is applied at a time.
     */
    private Queue<List<Restaurant>> pendingUpdates = new ArrayDeque<>();
    /**
     * Raised whenever a single restaurant replaces the list. For example, a diff starts at
     * generation 3, then a one-item page arrives and raises it to 4. When the diff result is
     * posted it sees 3 != 4 and is dropped, so it cannot overwrite the single-item list.
     */
    private int mUpdateGeneration;

    /**
     * Records that the last page removed the scroll listener, so the next non-last page adds it
     * back exactly once.
     */
    private boolean mIsScrollListenerWasRemoved;
    /**
     * Written on every showRestaurants call, including calls made while the view is not ready.
     */
    private List<Restaurant> mCachedRestaurants;
    private int mCachedOffset;
    private int mCachedLimitRestaurants;
    /**
     * Set by onRefreshRestaurantList and cleared by the next applied diff, which stops the refresh
     * indicator and scrolls to the top.
     */
    private boolean mIsManualRefreshStarted;

    private final Settings mAppSettings;
    private final RestaurantsDataSource mRestaurantsDataSource;


    public BaseRestaurantsListPresenter(TacitApp tacitApp, BaseRestaurantsListContract.View view) {
        mView = view;
        mAppSettings = tacitApp.getSettings();

        mRestaurantsDataSource =
                tacitApp.getDataManager().getRestaurantsDataSource();
    }

    /**
     * All three checks must pass. Each failure logs the first condition that failed.
     */
    @Override
    public boolean isViewReady() {
        if (!mView.isActive()) {
            mView.logChild("showRestaurants: not active");
            return false;
        }
        if (!mIsViewReady) {
            mView.logChild("showRestaurants: not ready");
            return false;
        }
        if (!mView.isViewCreated()) {
            mView.logChild("showRestaurants: view not created");
            return false;
        }
        return true;
    }

    @Override
    public void showRestaurants(List<Restaurant> restaurants, int offset, int limitRestaurants, boolean theLastPage) {
        mView.logChild("showRestaurants:-start showRestaurants: offset: " + offset + " restaurants().size:"
                + restaurants.size());

        // Caching happens before the readiness check, so getCachedRestaurants still returns a page
        // that arrived before the view was ready.
        cacheCurrentData(restaurants, offset, limitRestaurants);

        if (!isViewReady()) {
            return;
        }
        mView.logChild("showRestaurants: newRestaurantLists.size()" + restaurants.size() +
                " (limitRestaurants * (offset + 1)): " + limitRestaurants * (offset + 1));

        // After the last page the listener is removed and the adapter progress row is hidden. A
        // later non-last page, for example after a refresh, re-adds the listener through the flag.
        if (theLastPage) {
            // Disable infinite listener
            mView.removeScrollListener();
            mView.setAdapterProgress(false);
            mIsScrollListenerWasRemoved = true;
        } else {
            if (mIsScrollListenerWasRemoved) {
                mIsScrollListenerWasRemoved = false;
                mView.addScrollListener();
            }
        }

        // A one-item page replaces the list directly, without a diff. It also clears queued diffs
        // and raises the generation so that any diff still in flight is ignored.
        if (restaurants.size() == 1) {
            pendingUpdates.clear();
            mUpdateGeneration++;
            mRestaurants = new ArrayList<>(restaurants);
            mView.refreshList();
            mView.setListVisible(true);
            if (!mAppSettings.isSingleRestaurantShowInside()) {
                mView.showSingleView(true);
            }
            mView.setRefreshingLoading(false);
        } else {
            mView.showSingleView(false);

            // Suppose diff A is running and page B arrives. The queue becomes [A, B] and this call
            // returns. applyDiffResult later removes A and starts B, diffing it against the list A
            // produced.
            if (mRestaurants.size() > 0) { // list already has data: queue a diff update
                pendingUpdates.add(restaurants);
                if (pendingUpdates.size() > 1) {
                    return;
                }
                updateItemsInternal(restaurants);
            } else { // list is empty
                mRestaurants = new ArrayList<>(restaurants);
                if (mRestaurants.size() > 0) {
                    mView.refreshList();
                    animateAppearList();
                }
            }
        }
    }

    /**
     * Returns the cached list reference itself, or a new empty list when nothing has been cached
     * yet.
     */
    @Override
    public List<Restaurant> getCachedRestaurants() {
        return mCachedRestaurants == null ? new ArrayList<>() : mCachedRestaurants;
    }

    /**
     * Collects the landing-page logos of at most the first three restaurants, skipping null ones,
     * for the view to warm up. The refresh indicator stops only after the warm-up ends and only if
     * the view is still active.
     */
    private void animateAppearList() {

        List<DigitalAsset> assetsToPrefetch = new ArrayList<>();
        int restaurantsSize = mRestaurants.size();
        for (int i = 0; i < 3; i++) {
            if (restaurantsSize > i) {
                DigitalAsset digitalAsset = mRestaurants.get(i).getLandingPageLogoDigitalAssets();
                if (digitalAsset != null) {
                    assetsToPrefetch.add(digitalAsset);
                }
            }
        }

        BaseRestaurantsListContract.View.ImageWarmUpListener callable =
                new BaseRestaurantsListContract.View.ImageWarmUpListener() {
                    @Override
                    public void onImageWarmedUp() {
                        if (mView.isActive()) {
                            mView.setRefreshingLoading(false);
                        }
                    }
                };

        mView.animateAppear(assetsToPrefetch, callable);
    }

    private void updateItemsInternal(List<Restaurant> newItems) {
        // The old list is snapshotted so the background diff never reads mRestaurants while the
        // main thread changes it.
        final List<Restaurant> oldItems = new ArrayList<>(mRestaurants);
        final int generation = mUpdateGeneration;
        // The Handler is bound to the calling thread's looper, so the diff result is applied on
        // that thread rather than on the worker thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtilCallback(oldItems, newItems));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != mUpdateGeneration) {
                            return;
                        }
                        applyDiffResult(newItems, diffResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Removes the update that was just applied, which is the head of the queue, then starts the
     * next queued list, if any, against the updated mRestaurants.
     */
    private void applyDiffResult(List<Restaurant> newItems, DiffUtil.DiffResult diffResult) {
        pendingUpdates.remove();
        dispatchUpdates(newItems, diffResult);
        changeListPositionToTop();
        if (pendingUpdates.size() > 0) {
            updateItemsInternal(pendingUpdates.peek());
        }
    }

    /**
     * Only a manual refresh returns the list to the top; ordinary page updates keep the scroll
     * position.
     */
    private void changeListPositionToTop() {
        if (mIsManualRefreshStarted) {
            mIsManualRefreshStarted = false;
            mView.setRefreshingLoading(false);
            mView.scrollToPosition(0);
        }
    }

    /**
     * mRestaurants is refilled in place, so it stays the same list instance.
     */
    private void dispatchUpdates(List<Restaurant> newItems, DiffUtil.DiffResult diffResult) {
        mView.showUpdatedAdapter(diffResult);
        mRestaurants.clear();
        mRestaurants.addAll(newItems);
    }

    /**
     * Does nothing when the view is inactive. Otherwise it flags the refresh so the next applied
     * diff ends it.
     */
    @Override
    public void onRefreshRestaurantList() {
        if (mView.isActive()) {
            mView.resetScrollingListener();
            mView.setAdapterProgress(true);

            mView.setRefreshingLoading(true);
            mIsManualRefreshStarted = true;
        }
    }

    @Override
    public void loadRestaurants(int viewId) {

    }

    @Override
    public void onNeedMoreRestaurants(int lastPageOffset) {

    }


    @Override
    public void getPostalCodeByLocation() {
    }

    @Override
    public void cancelPostalLocation() {

    }
    @Override
    public void filterDeliveryByPostalCode(String postalCode) {
    }

    /**
     * position must be below the list size. With an empty list nothing is bound.
     */
    @Override
    public void onBindRepositoryRowViewAtPosition(int position, RepositoryRowView rowView, int viewId) {
        if (mRestaurants.size() == 0) {
            // nothing to bind while the list is empty
            return;
        }

        Restaurant restaurant = mRestaurants.get(position);
        RestaurantPreference preferences = restaurant.getPreferences();

        rowView.setTitle(restaurant.getName());

        formAddress(rowView, restaurant);

        // Falls back from the landing-page logo to the general logo. When both are null, no
        // picture is set on the row.
        DigitalAsset digitalAsset = restaurant.getLandingPageLogoDigitalAssets();
        if (digitalAsset == null) {
            digitalAsset = restaurant.getLogoDigitalAssets();
        }
        if (digitalAsset != null) {
            rowView.setPicture(digitalAsset);
        }

        // The dine-in badge shows when either quick order or in-restaurant ordering is enabled.
        rowView.setShowOrderTypeDineIn(preferences.getQuickOrderFlag()|| preferences.getInRestaurantOrderFlag());
        rowView.setShowOrderTypeDelivery(preferences.getDeliveryFlag());
        rowView.setShowOrderTypePay(preferences.getPayAtCounterFlag());
        rowView.setShowOrderTypeTakeout(preferences.getTakeOutFlag());

        rowView.setFavouriteEnable(restaurant.isFavoriteFlag());

        // && binds tighter than ||, so the badge shows when either the loyalty program or the gift
        // program exists with a non-zero id.
        rowView.setShowLoyaltyOrGift(restaurant.getLoyaltyProgram() != null && restaurant.getLoyaltyProgram().getProgramId() != 0 ||
                restaurant.getGiftProgram() != null && restaurant.getGiftProgram().getProgramId() != 0);

        if (mAppSettings.getDisplayBrandLogo()) {
            rowView.setCompanyBrandLogo(restaurant.getCompanyBrand().getImageLink());
        }

        // Show "Coming soon" for browse-only restaurants, otherwise "Closed" for closed ones
        boolean isShowCommingSoonOrClosed = restaurant.getPreferences().getBrowseOnlyFlag() || restaurant.getClosedFlag();
        rowView.setShowComingOrClosed(isShowCommingSoonOrClosed);
        // When a restaurant is both browse-only and closed, the argument is false, so the closed
        // text is used.
        if (isShowCommingSoonOrClosed) {
            rowView.setTextComingOrClosed(!restaurant.getClosedFlag());
        }

        // The news text is set only while the list holds exactly one restaurant.
        if (isSingleViewShowing()) {
            rowView.setNews(restaurant.getNewsText());
        }
    }

    /**
     * Single view is inferred from the list size, not from whether showSingleView was called.
     */
    private boolean isSingleViewShowing() {
        return mRestaurants.size() == 1;
    }

    /**
     * The text is the first address line, or "" when that is empty. If the distance setting is on
     * and the distance is above zero, the distance divided by 1000 is appended after a space. For
     * example, 2500 becomes Utils.approximate(2.5). With an empty first line the text then starts
     * with that space.
     */
    private void formAddress(RepositoryRowView rowView, Restaurant restaurant) {
        Address address = restaurant.getAddress();
        String addressText = "";
        addressText += TextUtils.isEmpty(address.getAddressLine1()) ? "" : address.getAddressLine1();

        boolean isAddDistance = mAppSettings.getDisplayDistance() && restaurant.getDistance() > 0.0d;
        if (isAddDistance) {
            addressText += " " + Utils.approximate(restaurant.getDistance()/1000d);
        }

        rowView.setAddress(addressText, isAddDistance);
    }

    /**
     * viewId is ignored here.
     */
    @Override
    public void setViewReadyFlag(boolean isReadyView, int viewId) {
        mIsViewReady = isReadyView;
    }

    @Override
    public int getRepositoriesRowsCount(int viewId) {
        return mRestaurants.size();
    }

    /**
     * The listener reads mRestaurants at click time, so positions refer to the list as it is then.
     * The detail transition uses a picture only when the restaurant has at least one digital
     * asset.
     */
    @Override
    public ItemClickListener onItemClick(int viewId) {
        return new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Restaurant restaurant = mRestaurants.get(position);
                boolean isUsePicForTransition = restaurant.getDigitalAssets() != null && restaurant.getDigitalAssets().size() > 0;
                mView.showDetails(restaurant, position, isUsePicForTransition);
            }

            @Override
            public void onFavouriteClick(int position) {
                Restaurant restaurant = mRestaurants.get(position);
                // The flag is changed on the model before the data source call, so the row redraws
                // at once. If the call fails, the flag is set back.
                if (restaurant.isFavoriteFlag()) {
                    restaurant.setFavoriteFlag(false);
                    mRestaurantsDataSource.removeFromFavourites(restaurant, favouriteCallback(restaurant, true));
                } else {
                    restaurant.setFavoriteFlag(true);
                    mRestaurantsDataSource.addToFavourites(restaurant, favouriteCallback(restaurant, false));
                }
                // In single view the whole single view is redrawn; otherwise only the clicked row
                // is redrawn.
                if (isSingleViewShowing()) {
                    mView.showSingleView(true);
                } else {
                    mView.refreshListItem(position);
                }
            }
        };
    }

    /**
     * previousFlag is the value before the toggle. Success does nothing because the model already
     * holds the new value.
     */
    private LoadDataCallback<Boolean> favouriteCallback(final Restaurant restaurant, final boolean previousFlag) {
        return new LoadDataCallback<Boolean>() {
            @Override
            public void onDataLoaded(Boolean returnObject) {
            }

            @Override
            public void onDataNotAvailable(String errorMessage) {
                restaurant.setFavoriteFlag(previousFlag);
                // The position is looked up again because the list may have changed since the
                // click. Nothing is redrawn if the restaurant is gone or the view is inactive.
                int position = mRestaurants.indexOf(restaurant);
                if (position < 0 || !mView.isActive()) {
                    return;
                }
                if (isSingleViewShowing()) {
                    mView.showSingleView(true);
                } else {
                    mView.refreshListItem(position);
                }
            }
        };
    }

    /**
     * Stores the passed list reference, not a copy.
     */
    private void cacheCurrentData(List<Restaurant> restaurants, int offset, int limitRestaurants) {
        mCachedRestaurants = restaurants;
        mCachedOffset = offset;
        mCachedLimitRestaurants = limitRestaurants;
    }

}
