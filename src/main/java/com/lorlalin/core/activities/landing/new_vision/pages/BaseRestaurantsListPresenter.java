/*
 * Holds the restaurant list a page shows and turns each incoming page into a merged list: rows
 * before lastPage * limit are kept and the new page is appended. One merged row switches the view
 * to the single-restaurant layout. Otherwise an empty cache is filled at once with an appear
 * animation, and a filled cache is updated through a DiffUtil diff computed on a worker thread and
 * applied on the caller's thread. Merged lists wait in pendingUpdates and are diffed one at a time
 * from the head, while later merges build on the newest pending list; the same cache backs row
 * binding, counting and clicks.
 */
package com.lorlalin.core.activities.landing.new_vision.pages;

import android.os.Handler;
import android.support.v7.util.DiffUtil;
import android.text.TextUtils;
import android.util.Log;

import com.lorlalin.core.activities.landing.new_vision.pages.adapter.DiffUtilCallback;
import com.lorlalin.core.activities.landing.new_vision.pages.adapter.ItemClickListener;
import com.lorlalin.core.activities.landing.new_vision.pages.adapter.RepositoryRowView;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantPreference;
import com.lorlalin.core.app.Settings;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.new_arch.data.source.RestaurantsDataSource;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * The paging and postal code methods here have empty bodies; a subclass supplies the loading and
 * calls showRestaurants with each page.
 */
public class BaseRestaurantsListPresenter implements BaseRestaurantsListContract.Presenter {

    private static final String TAG = BaseRestaurantsListPresenter.class.getSimpleName();
    /**
     * Package-private so subclasses in this package can reach the view.
     */
    BaseRestaurantsListContract.View view;
    private final Settings settings;
    /**
     * The cache read by the adapter through the binding methods and getRestaurants. It is either
     * replaced, or cleared and refilled in place by applyDiffResult.
     */
    private List<Restaurant> restaurants = new ArrayList<>();
    private final RestaurantsDataSource restaurantsDataSource;
    /**
     * True while the scroll listener is detached because a short page arrived, so that a later
     * full page reattaches it exactly once.
     */
    private boolean endReached;
    /**
     * Rows of the page as the server sent it. A subclass that filters the page sets it before
     * calling showRestaurants; -1 means the page arrives unfiltered.
     */
    int unfilteredPageSize = -1;

    /**
     * Merged lists awaiting a diff; the head is the one being diffed, and the queue is emptied
     * when the view goes inactive.
     */
    private Queue<List<Restaurant>> pendingUpdates = new ArrayDeque<>();

    public BaseRestaurantsListPresenter(TacitApp app, BaseRestaurantsListContract.View view) {
        this.view = view;
        this.settings = app.getSettings();
        this.restaurantsDataSource = app.getDataManager().getRestaurantsDataSource();
    }

    @Override
    public void showRestaurants(final List<Restaurant> restaurants, int lastPage, int limit) {
        Log.d(TAG, "showRestaurants: offset: " + lastPage + " restaurants().size:" + restaurants.size());
        // The merge happens before the active check so an inactive view still gets an up-to-date
        // cache.
        List<Restaurant> mergeRestaurants = mergeRestaurants(restaurants, lastPage, limit);

        // While the view is detached, the merge becomes the cache directly and waiting lists are
        // dropped; a diff still running for a dropped list is discarded later in onDiffCalculated.
        if (!view.isActive()) {
            this.restaurants = new ArrayList<>(mergeRestaurants);
            pendingUpdates.clear();
            Log.d(TAG, "showRestaurants: not active");
            return;
        }

        // Uses the incoming page size before any filtering, not the merged size. A short page ends
        // paging, and a later full page turns it back on.
        if ((unfilteredPageSize < 0 ? restaurants.size() : unfilteredPageSize) < limit) {
            view.removeScrollListener();
            view.setAdapterProgress(false);
            endReached = true;
        } else if (endReached) {
            endReached = false;
            view.addScrollListener();
        }


        // A single merged row skips the diff: the cache is replaced and the single view is shown
        // over the list.
        if (mergeRestaurants.size() == 1) {
            this.restaurants = new ArrayList<>(mergeRestaurants);
            view.setListVisible(true);
            view.showSingleView(true);
        } else {
            view.showSingleView(false);
            // With rows already cached, the change is applied through a diff.
            if (this.restaurants.size() > 0) {
                // Diff with the cached list is calculated in a separate thread
                pendingUpdates.add(mergeRestaurants);
                // Only the head is diffed now. Later lists wait for onDiffCalculated. The refresh
                // state is cleared before this return.
                if (pendingUpdates.size() > 1) {
                    view.setRefreshingLoading(false);
                    return;
                }
                diffAndUpdateList(mergeRestaurants);
            } else {
                // With an empty cache and no list pending, the merge equals the incoming page, so
                // the page is stored, redrawn in full and its first logos animated in.
                this.restaurants = new ArrayList<>(restaurants);
                view.refreshList();
                animateTopRestaurantLogos();
            }
        }
        // Reached on every active path except the queued-update return, which clears the spinner
        // itself.
        view.setRefreshingLoading(false);
    }

    @Override
    public List<Restaurant> getRestaurants() {
        // Returns the live cache, not a copy, so callers see later in-place updates.
        return restaurants;
    }

    /**
     * Collects the non-null landing logos of at most the first three rows: two rows give at most
     * two assets, and no rows give an empty list, which makes the fragment animate right away.
     */
    private void animateTopRestaurantLogos() {
        List<DigitalAsset> topAssets = new ArrayList<>();
        int size = restaurants.size();
        for (int i = 0; i < 3; i++) {
            if (size > i) {
                DigitalAsset assetsToPrefetch = restaurants.get(i).getLandingPageLogoDigitalAssets();
                if (assetsToPrefetch != null) {
                    topAssets.add(assetsToPrefetch);
                }
            }
        }
        view.animateAppear(topAssets);
    }

    private List<Restaurant> mergeRestaurants(final List<Restaurant> restaurants, int lastPage, int limit) {
        // Merges on top of the newest list: the last pending one if any, else the cache.
        List<Restaurant> latest = this.restaurants;
        // Lists still waiting to be diffed are newer than the cache, so the last one is merged into.
        for (List<Restaurant> pending : pendingUpdates) {
            latest = pending;
        }
        List<Restaurant> tmpRestaurants = new ArrayList<>(latest);
        // When both the base and the page hold the same single restaurant, the page replaces it as
        // it is.
        if (latest.size() == 1 && restaurants.size() == 1 && latest.get(0).getId() == restaurants.get(0).getId()) {
            return restaurants;
        } else {
            // For example, lastPage 2 and limit 20 keep the first 40 cached rows and append the
            // new page. The index is clamped to the size of the list merged into.
            int firstIndex = lastPage * limit;

            if (firstIndex > tmpRestaurants.size()) {
                firstIndex = tmpRestaurants.size();
            }

            // With 30 base rows, lastPage 2 and limit 20 give firstIndex 40, clamped to 30, so the
            // page follows all 30 rows; lastPage 0 keeps nothing and the page replaces the list.
            // The sublist is a view over the fresh copy, so addAll grows that copy and leaves the
            // base list untouched.
            List<Restaurant> oldList = tmpRestaurants.subList(0, firstIndex);

            oldList.addAll(restaurants);
            return oldList;
        }
    }

    private void diffAndUpdateList(final List<Restaurant> newRestaurants) {

        // A snapshot, because the cache can change on the main thread while the diff runs.
        final ArrayList<Restaurant> previousRestaurants = new ArrayList<>(restaurants);

        // Created on the calling thread, so the result is posted back to that thread's looper.
        final Handler handler = new Handler();
        new Thread(new Runnable() {

            @Override
            public void run() {
                final DiffUtil.DiffResult diffResult =
                        DiffUtil.calculateDiff(new DiffUtilCallback(previousRestaurants, newRestaurants));

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDiffCalculated(newRestaurants, diffResult);
                    }
                });
            }
        }).start();
    }

    private void onDiffCalculated(List<Restaurant> newRestaurants, DiffUtil.DiffResult diffResult) {
        // A list no longer at the head was replaced while the view was inactive, so it is dropped.
        if (pendingUpdates.peek() != newRestaurants) {
            return;
        }
        pendingUpdates.remove();
        applyDiffResult(newRestaurants, diffResult);
        // Once the head is applied, the next waiting list is diffed against the updated cache.
        if (pendingUpdates.size() > 0) {
            diffAndUpdateList(pendingUpdates.peek());
        }
    }
    /**
     * Should be called on the main thread
     */
    private void applyDiffResult(List<Restaurant> newRestaurants, DiffUtil.DiffResult diffResult) {
        view.showUpdatedAdapter(diffResult);
        restaurants.clear();
        restaurants.addAll(newRestaurants);
    }

    @Override
    public void onRefreshRestaurantList() {
        // Resets paging and shows progress only; this base version fetches no fresh list.
        view.resetScrollingListener();
        view.setAdapterProgress(true);
        view.setRefreshingLoading(true);
    }

    @Override
    public void onNeedMoreRestaurants(int page) {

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

    @Override
    public void onBindRepositoryRowViewAtPosition(int position, RepositoryRowView rowView, int viewId) {
        // Guards the single view, which binds position 0 even while the cache is empty.
        if (restaurants.size() == 0) return;
        Restaurant restaurant = restaurants.get(position);
        RestaurantPreference preference = restaurant.getPreferences();

        rowView.setTitle(restaurant.getName());

        bindAddress(rowView, restaurant);
        DigitalAsset restaurantLogo = restaurant.getLandingPageLogoDigitalAssets();

        if (restaurantLogo != null) {
            rowView.setPicture(restaurantLogo);
        }

        // Dine-in covers both quick order and in-restaurant ordering.
        rowView.setShowOrderTypeDineIn(preference.getQuickOrderFlag() || preference.getInRestaurantOrderFlag());
        rowView.setShowOrderTypeDelivery(preference.getDeliveryFlag());
        rowView.setShowOrderTypePay(preference.getPayAtCounterFlag());
        rowView.setShowOrderTypeTakeout(preference.getTakeOutFlag());

        rowView.setFavouriteEnable(restaurant.isFavoriteFlag());

        // Shown when either the loyalty program or the gift program is present with a nonzero id.
        rowView.setShowLoyaltyOrGift(restaurant.getLoyaltyProgram() != null && restaurant.getLoyaltyProgram().getProgramId() != 0
                || restaurant.getGiftProgram() != null && restaurant.getGiftProgram().getProgramId() != 0);

        // The brand logo is shown only when enabled in settings
        if (settings.getDisplayBrandLogo()) {
            rowView.setCompanyBrandLogo(restaurant.getCompanyBrand().getImageLink());
        }

        // Browse-only or closed rows show the banner; the text flag is true only for browse-only
        // rows that are not closed.
        boolean show = restaurant.getPreferences().getBrowseOnlyFlag() || restaurant.getClosedFlag();
        rowView.setShowComingOrClosed(show);
        if (show) rowView.setTextComingOrClosed(!restaurant.getClosedFlag());
        // News text is bound only when the cache holds exactly one restaurant.
        if (isSingleRestaurant()) {
            rowView.setNews(restaurant.getNewsText());
        }

    }

    /**
     * Builds the first address line, then adds the distance divided by 1000 when shown: a distance
     * of 2500 passes 2.5 to Utils.approximate. An empty address line gives an empty start, so the
     * text can begin with a space.
     */
    private void bindAddress(RepositoryRowView rowView, Restaurant restaurant) {
        Address address = restaurant.getAddress();
        StringBuilder builder = new StringBuilder();
        builder.append(TextUtils.isEmpty(address.getAddressLine1()) ? "" : address.getAddressLine1());

        boolean showDistance = settings.getDisplayDistance() && restaurant.getDistance() > 0.0;
        if (showDistance) {
            builder.append(" ");
            builder.append(Utils.approximate(restaurant.getDistance() / 1000.0));
        }

        rowView.setAddress(builder.toString(), showDistance);
    }

    @Override
    public int getRepositoriesRowsCount(int viewId) {
        // The view id is ignored; every page counts the same cache.
        return restaurants.size();
    }

    @Override
    public ItemClickListener onItemClick(int viewId) {
        // The listener reads the cache at click time, so it reflects updates made after it was
        // created.
        return new ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                Restaurant selected = restaurants.get(pos);
                // The flag is true with more than one row, which makes the fragment animate from
                // the row image.
                view.showDetails(selected, pos, restaurants.size() > 1);
            }

            @Override
            public void onFavouriteClick(int pos) {
                Restaurant restaurant = restaurants.get(pos);
                // The flag is flipped on the cached object first, then the data source is told.
                if (restaurant.isFavoriteFlag()) {
                    restaurant.setFavoriteFlag(false);
                    restaurantsDataSource.removeFromFavourites(restaurant);
                } else {
                    restaurant.setFavoriteFlag(true);
                    restaurantsDataSource.addToFavourites(restaurant);
                }

                // The single view is rebuilt as a whole, while in the list only the clicked row is
                // redrawn.
                if (isSingleRestaurant()) {
                    view.showSingleView(true);
                } else {
                    view.refreshListItem(pos);
                }
            }
        };
    }

    private boolean isSingleRestaurant() {
        return restaurants.size() == 1;
    }

}
