/*
 * Supplies device location fixes and postal-code lookups as the remote location source. One shared
 * instance owns a LocationHelper that reports back through onFoundLocation and
 * onUnableToFindLocation, which forward to the callback stored by the latest getLocationData call.
 * enableRetrieveLocationData and disableRetrieveLocationData start and stop that helper. Postal
 * codes come from an asynchronous address lookup on the given coordinates through
 * GoogleApiServiceManager.
 */
package com.lorlalin.core.new_arch.data.source.remote;

import android.location.Location;
import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.lorlalin.core.api.model.GoogleAddressInfo;
import com.lorlalin.core.app.ManagerContext;
import com.lorlalin.core.managers.GoogleApiServiceManager;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.new_arch.data.source.LocationDataSource;
import com.lorlalin.core.utils.LocationHelper;
import com.lorlalin.core.utils.LocationListener;

public class LocationDataSourceRemote implements LocationDataSource, LocationListener {
    /**
     * Created on the first getInstance call; later calls return it and ignore their arguments, so
     * the first ManagerContext and manager are kept.
     */
    private static LocationDataSourceRemote INSTANCE;

    private final LocationHelper mLocationHelper;
    /**
     * Holds only one listener: each getLocationData call replaces the previous one, and nothing
     * here clears it.
     */
    private LoadDataCallback<Location> mCallBack;
    private GoogleApiServiceManager mGoogleApiManager;

    // Prevent direct instantiation.
    private LocationDataSourceRemote(@NonNull ManagerContext managerContext, GoogleApiServiceManager googleApiManager) {
        // Passing this makes the helper's location results arrive in onFoundLocation and
        // onUnableToFindLocation below.
        mLocationHelper = new LocationHelper(managerContext.getAppContext(), this);
        mGoogleApiManager = googleApiManager;
    }

    public static LocationDataSourceRemote getInstance(@NonNull ManagerContext context, GoogleApiServiceManager googleApiManager) {
        if (INSTANCE == null) {
            INSTANCE = new LocationDataSourceRemote(context, googleApiManager);
        }
        return INSTANCE;
    }

    @Override
    public void enableRetrieveLocationData() {
        mLocationHelper.startRetrievingLocation();
    }

    @Override
    public void disableRetrieveLocationData() {
        mLocationHelper.stopRetrievingLocation();
    }

    @Override
    public void getLocationData(LoadDataCallback<Location> callback) {
        // Only registers the callback; no request is made here, so results reach it only when the
        // helper next reports.
        mCallBack = callback;
    }

    @Override
    public void getPostalCodeByLocation(Location location, final LoadDataCallback<String> callback) {
        mGoogleApiManager.getAddress(location.getLatitude(), location.getLongitude(), new ResponseListener<GoogleAddressInfo>() {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<GoogleAddressInfo> response) {
                // Success needs a result with OK status and a non-empty postal code; a missing
                // result, another status, or a null or empty code each report onDataNotAvailable
                // with an empty message.
                if (response.hasResult() && response.getResult().hasOKStatus()) {
                    final String postalCode = response.getResult().getPostalCode();
                    if (postalCode != null && !postalCode.isEmpty()) {
                        callback.onDataLoaded(postalCode);
                    } else {
                        callback.onDataNotAvailable("");
                    }
                } else {
                    callback.onDataNotAvailable("");
                }
            }
        });
    }

    @Override
    public void saveLocation(Location location) {
        // No-op for the remote data source.
    }

    @Override
    public Location getLastKnownLocation() {
        return mLocationHelper.getLastKnownLocation();
    }

    @Override
    public void onFoundLocation(Location location) {

        // Fixes reported before any callback is registered are dropped.
        if (mCallBack != null) {
            mCallBack.onDataLoaded(location);
        }
    }

    @Override
    public void onUnableToFindLocation(Exception e) {

        if (mCallBack != null) {
            mCallBack.onDataNotAvailable(e.getMessage());
        }
    }
}
