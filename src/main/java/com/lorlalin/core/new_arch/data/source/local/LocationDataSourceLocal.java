/*
 * Serves a location that is saved and read through Utils with the app context, from one lazily
 * created instance tied to the first ManagerContext passed in. saveLocation stores what
 * getLocationData later reports. getLocationData passes the stored location to onDataLoaded, or
 * calls onDataNotAvailable when nothing is stored. The enable and disable calls and the postal
 * code lookup do nothing, and getLastKnownLocation throws.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.location.Location;
import android.support.annotation.NonNull;

import com.lorlalin.core.app.ManagerContext;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.new_arch.data.source.LocationDataSource;
import com.lorlalin.core.utils.Utils;

public class LocationDataSourceLocal implements LocationDataSource {

    private static LocationDataSourceLocal INSTANCE;
    private final ManagerContext mManagerContext;
    private LoadDataCallback<Location> mCallBack;

    private LocationDataSourceLocal(@NonNull ManagerContext managerContext) {
        mManagerContext = managerContext;
    }

    public static LocationDataSourceLocal getInstance(@NonNull ManagerContext managerContext) {
        if (INSTANCE == null) {
            INSTANCE = new LocationDataSourceLocal(managerContext);
        }

        return INSTANCE;
    }

    @Override
    public void enableRetrieveLocationData() {

    }

    @Override
    public void disableRetrieveLocationData() {

    }

    @Override
    public void getLocationData(LoadDataCallback<Location> callback) {
        // The callback runs synchronously on the calling thread, before getLocationData returns.
        Location savedLocation = Utils.getSavedLocation(this.mManagerContext.getAppContext());
        if (savedLocation != null) {
            callback.onDataLoaded(savedLocation);
        } else {
            callback.onDataNotAvailable("Cannot get location");
        }
    }

    /**
     * The callback is never invoked here, so neither a postal code nor a failure reaches it.
     */
    @Override
    public void getPostalCodeByLocation(Location location, LoadDataCallback<String> callback ) {

    }

    @Override
    public void saveLocation(Location location) {
        Utils.saveLocation(mManagerContext.getAppContext(), location);
    }

    @Override
    public Location getLastKnownLocation() {
        throw new RuntimeException("getLastKnownLocation in LocationDataSourceLocal not implemented");
    }
}
