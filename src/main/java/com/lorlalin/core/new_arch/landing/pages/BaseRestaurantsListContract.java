/*
 * Pairs a restaurant list page with its presenter. BaseRestaurantsListFragment implements the View
 * side. In onResume it calls setViewReadyFlag and then loadRestaurants, and in onPause it clears
 * the flag. Its scroll listener calls onNeedMoreRestaurants and pull-to-refresh calls
 * onRefreshRestaurantList. The presenter drives the page back through the View methods.
 */
package com.lorlalin.core.new_arch.landing.pages;

import android.support.v7.util.DiffUtil;

import com.lorlalin.core.activities.BaseView;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.new_arch.landing.pages.adapter.ListAblePresenter;

import java.util.List;

public interface BaseRestaurantsListContract {

  interface View extends BaseView<Presenter>{

    boolean isActive();

    /**
     * The fragment answers true once its layout has been inflated.
     */
    boolean isViewCreated();

    void setListVisible(boolean visible);

    void setRefreshingLoading(boolean show);

    void setAdapterProgress(boolean show);

    void removeScrollListener();

    void addScrollListener();

    void refreshList();

    void showUpdatedAdapter(DiffUtil.DiffResult diffResult);

    void showDetails(Restaurant restaurant, int position, boolean isUsePhotoTransition);

    void resetScrollingListener();

    void refreshListItem(int indexToRemove);

    /**
     * The fragment prefetches each asset's image, then animates the visible rows in and calls the
     * listener.
     */
    void animateAppear(List<DigitalAsset> restaurantLogo, ImageWarmUpListener imageWarmUpListener);

    void showSingleView(boolean showSingle);

    void logChild(String message);

    void scrollToPosition(int position);

    interface ImageWarmUpListener {
      void onImageWarmedUp();
    }
  }

  interface Presenter extends ListAblePresenter {

    List<Restaurant> getCachedRestaurants();

    boolean isViewReady();

    void showRestaurants(List<Restaurant> restaurants, int offset, int limitRestaurants, boolean theLastPage);

    void onRefreshRestaurantList();

    void onNeedMoreRestaurants(int page);

    void getPostalCodeByLocation();

    void cancelPostalLocation();

    void filterDeliveryByPostalCode(String zip);

    void loadRestaurants(int viewId);

    /**
     * The fragment calls this with true on resume and false on pause, each time with its own view
     * id.
     */
    void setViewReadyFlag(boolean state, int viewId);
  }
}
