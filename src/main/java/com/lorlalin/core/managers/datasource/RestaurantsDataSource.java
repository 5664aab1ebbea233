/*
 * Loads one page of restaurants and picks the search call depending on whether a location is known
 * and brands are selected. While the source is active it listens to GPS and network location
 * updates. A fix that is not near the current one replaces the location, is saved, and triggers a
 * reload if data was already requested. The starting location comes from the last known GPS fix,
 * then the network fix, then the saved location. It is cleared when the preference for searching
 * nearby is off.
 */
package com.lorlalin.core.managers.datasource;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ManagerContext;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RestaurantsDataSource extends AbstractDataSourceV2<Restaurant[]> {
    private LocationManager mLocationManager;
    private Location mLocation;
    private boolean mWaitingForLoc;

    private int mOffset;
    private int mLimit;

    private List<CompanyBrand> mSelectedBrands;
    private List<Restaurant> mPreviousLoadedRestaurants = new ArrayList<>();

    public RestaurantsDataSource(ManagerContext managerContext, int limit, int offset, List<CompanyBrand> selectedBrands) {
        // Every instance uses one cache file keyed only by the type, whatever the location, brands
        // or paging.
        super(managerContext, managerContext.getCacheManager().getCacheFile(Restaurant[].class));
        mLocationManager = (LocationManager) managerContext.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        mLimit = limit;
        mOffset = offset;
        mPreviousLoadedRestaurants = new ArrayList<>();
        mSelectedBrands = selectedBrands;
        // Starts location updates before any listener is attached. The later call from
        // onFirstListenerAdded does nothing while mWaitingForLoc is already true.
        enableLocationUpdates();
    }

    protected Location getLocation() {
        return mLocation;
    }

    /**
     * Any last known fix that is found is saved through Utils. If both providers return null, the
     * previously saved location is used instead, and it may itself be null.
     */
    private void retrieveLastLocation() {
        String locationGPSProvider = LocationManager.GPS_PROVIDER;
        String locationNetworkProvider = LocationManager.NETWORK_PROVIDER;
        
        Location lastLoc = mLocationManager.getLastKnownLocation(locationGPSProvider);
        if (lastLoc != null) {
            mLocation = lastLoc;
            Utils.saveLocation(mManagerContext.getAppContext(), mLocation);
        } else {
            lastLoc = mLocationManager.getLastKnownLocation(locationNetworkProvider);
            if (lastLoc != null) {
                mLocation = lastLoc;
                Utils.saveLocation(mManagerContext.getAppContext(), mLocation);
            } else {
                mLocation = Utils.getSavedLocation(mManagerContext.getAppContext());
            }
        }
    }

    private boolean searchNearRestaurants() {
        return mManagerContext.getAppPreferences().isUseLocToFindRestaurantsOn();
    }

    /**
     * mWaitingForLoc guards against registering the listener twice. Updates use a minimum time of
     * 0 and a minimum distance of 100 metres. If neither provider is enabled, the method returns
     * false, though mLocation may still have been set from a last known fix.
     */
    public boolean enableLocationUpdates() {
        if (!mWaitingForLoc) {
            if (searchNearRestaurants()) {
                retrieveLastLocation();

                if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 100, mLocationListener);
                    mWaitingForLoc = true;
                }

                if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 100, mLocationListener);
                    mWaitingForLoc = true;
                }
            } else {
                // With the preference off, a null location makes executeDataRequest fall back to a
                // search that takes no location.
                mLocation = null;
            }
        }
        return mWaitingForLoc;
    }

    public void disableLocationUpdates() {
        mLocationManager.removeUpdates(mLocationListener);
        // Resetting the flag lets a later enableLocationUpdates register the listener again.
        mWaitingForLoc = false;
    }

    @Override
    protected void onFirstListenerAdded() {
        super.onFirstListenerAdded();
        enableLocationUpdates();
    }

    @Override
    protected void onAllListenerRemoved() {
        super.onAllListenerRemoved();
        disableLocationUpdates();
    }

    @Override
    protected AsyncResult<Restaurant[]> executeDataRequest(ResponseListener<Restaurant[]> listener) {
        // Returns null, so no request is made, while the customer is still loading.
        if (mManagerContext.getCustomerManager().getCustomer().isLoading()) {
            return null;
        }

        // Every branch passes mServiceDataListener rather than the listener argument, so responses
        // always go through the offset-forwarding path.
        if (mLocation == null && (mSelectedBrands == null || mSelectedBrands.isEmpty())) {
            return mManagerContext.getRestaurantManager().searchAllRestaurants(mServiceDataListener, mLimit, mOffset);
        } else
        if (mLocation == null) {
            // Brand search without a location sends an empty radius string.
            return mManagerContext.getRestaurantManager().searchAllRestaurantsByBrandId(mServiceDataListener, mSelectedBrands, mLocation, "", mLimit, mOffset);
        } else {
            // The default radius is 20000 km. The value is sent in metres, so a preference of 5
            // becomes "5000".
            int radiusInKm = 20000;
            if (mManagerContext.getAppPreferences().isFindRestaurantsInRadiusEnabled()) {
                radiusInKm = mManagerContext.getAppPreferences().getFindRestaurantsRadius();
            }
            if (mSelectedBrands != null && !mSelectedBrands.isEmpty()) {
                return mManagerContext.getRestaurantManager().searchAllRestaurantsByBrandId(mServiceDataListener, mSelectedBrands, mLocation, Integer.toString(radiusInKm * 1000), mLimit, mOffset);
            } else {
                return mManagerContext.getRestaurantManager().searchRestaurantsForLocation(mLocation, Integer.toString(radiusInKm * 1000), mLimit, mOffset, mServiceDataListener);
            }
        }
    }

    /**
     * Adds the listener straight to mListeners without notifying it. Reaching one listener still
     * runs onFirstListenerAdded, which enables location updates.
     */
    public void addListenerWithoutNotify(DataSourceListenerV2<Restaurant[]> listener) {
        mListeners.add(listener);
        if (mListeners.size() == 1) {
            onFirstListenerAdded();
        }
    }

    @Override
    public Restaurant[] getEmptyData() {
        return new Restaurant[0];
    }

    /**
     * Decides whether a new fix is close enough to ignore. Two nulls count as nearby, and exactly
     * one null does not. If both fixes have accuracy and the new one is at least twice as
     * inaccurate, the fix is nearby when within the sum of the accuracies. Example: old 100 m, new
     * 250 m, distance 300 m gives 300 <= 350, so nearby. Otherwise the limit is 100 metres.
     */
    private boolean isNearby(Location newLoc) {
        if (mLocation == null && newLoc == null) {
            return true;
        }

        if (mLocation == null || newLoc == null) {
            return false;
        }

        if (mLocation.hasAccuracy() && newLoc.hasAccuracy() && newLoc.getAccuracy() >= 2 * mLocation.getAccuracy()
                && mLocation.distanceTo(newLoc) <= (newLoc.getAccuracy() + mLocation.getAccuracy())) {
            return true;
        }

        return mLocation.distanceTo(newLoc) <= 100.0F;
    }

    /**
     * Takes effect on the next request; no reload is started here.
     */
    public void updateSelectedBrands(List<CompanyBrand> brands) {
        mSelectedBrands = brands;
    }

    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                Log.d("RestaurantsDataSource", String.format("Location received: %f, %f", location.getLatitude(), location.getLongitude()));
                // Only a fix that is not nearby is stored and saved. The reload skips the cache
                // and notifies listeners, and it happens only once data has been requested;
                // otherwise the newer location is simply kept for later.
                if (!isNearby(location)) {
                    mLocation = location;
                    Utils.saveLocation(mManagerContext.getAppContext(), location);
                    if (getState().isDataRequested()) {
                        reloadData(false, true);
                    }
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * mOffset is read both when a request is built and when its response arrives. Changing it
     * while a request is in flight makes that response carry the new offset.
     */
    public void setOffset(int offset) {
        mOffset = offset;
    }

    private final ResponseListener<Restaurant[]> mServiceDataListener = new ResponseListener<Restaurant[]>() {
        @Override
        public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Restaurant[]> response) {
            onServerResponseReceive(rCtx, response, mOffset);
        }
    };

    @Override
    public void onServerResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Restaurant[]> response, int offset) {
        // Ignores the offset argument and forwards mOffset as it is at response time.
        super.onServerResponseReceive(rCtx, response, mOffset);
    }
}
