/*
 * Combines a remote location source and a local one behind the same LocationDataSource interface,
 * held as one process-wide instance. Location reads go to the remote source. Each location it
 * delivers is kept in memory and saved to the local source before the caller sees it. Enabling,
 * disabling and postal-code lookups pass straight to the remote source, and saving writes only to
 * the local one.
 */
package com.lorlalin.core.new_arch.data.source;

import android.location.Location;
import android.support.annotation.NonNull;

import com.lorlalin.core.managers.datasource.LoadDataCallback;

public class LocationRepository implements LocationDataSource {

    private static LocationRepository INSTANCE = null;

    private final LocationDataSource mLocationRemoteDataSource;

    private final LocationDataSource mLocationLocalDataSource;

    private boolean mCacheLocationIsDirty = false;

    private Location mCachedLocation;

    // Prevent direct instantiation.
    private LocationRepository(@NonNull LocationDataSource locationRemoteDataSource,
                               @NonNull LocationDataSource locationLocalDataSource) {
        mLocationRemoteDataSource = locationRemoteDataSource;
        mLocationLocalDataSource = locationLocalDataSource;
    }

    /**
     * Only the first call's arguments are used; later calls return the existing instance and
     * ignore the sources passed in.
     */
    public static LocationRepository getInstance(LocationDataSource locationRemoteDataSource,
                                                 LocationDataSource locationLocalDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new LocationRepository(locationRemoteDataSource, locationLocalDataSource);
        }
        return INSTANCE;
    }

    @Override
    public void enableRetrieveLocationData(){
        mLocationRemoteDataSource.enableRetrieveLocationData();
    }

    @Override
    public void disableRetrieveLocationData(){
        mLocationRemoteDataSource.disableRetrieveLocationData();
    }

    /**
     * A cached location that is present and not marked dirty answers the call once and ends it.
     * Otherwise the callback may fire twice: first with the remote source's last known location,
     * if it has one, then again when the remote request answers.
     */
    @Override
    public void getLocationData(LoadDataCallback<Location> callback) {

        if (mCachedLocation != null && !mCacheLocationIsDirty) {
            callback.onDataLoaded(mCachedLocation);
            return;
        }


        Location location = mLocationRemoteDataSource.getLastKnownLocation();

        if(location != null){
            callback.onDataLoaded(location);
        }

        getLocationFromRemoteDataSource(callback);
    }

    @Override
    public void getPostalCodeByLocation(Location location, LoadDataCallback<String> callback) {
        mLocationRemoteDataSource.getPostalCodeByLocation(location, callback);
    }

    @Override
    public void saveLocation(Location location) {
        mLocationLocalDataSource.saveLocation(location);
    }

    /**
     * Always throws a RuntimeException; getLocationData reads the last known location from the
     * remote source instead of calling this.
     */
    @Override
    public Location getLastKnownLocation() {
        throw new RuntimeException("getLastKnownLocation for LocationRepository not implemented");
    }

    /**
     * The memory cache and local store are updated before the caller's callback runs, so a later
     * getLocationData can answer from memory. A failure is passed on with its description and
     * leaves the cache as it was.
     */
    private void getLocationFromRemoteDataSource(final LoadDataCallback<Location> callback) {
        mLocationRemoteDataSource.getLocationData(new LoadDataCallback<Location>() {
            @Override
            public void onDataLoaded(Location location) {
                refreshLocationCache(location);
                refreshLocationLocalDataSource(location);
                callback.onDataLoaded(location);
            }

            @Override
            public void onDataNotAvailable(String desc) {
                callback.onDataNotAvailable(desc);
            }
        });
    }

    private void refreshLocationLocalDataSource(Location location) {
        mLocationLocalDataSource.saveLocation(location);
    }

    private void refreshLocationCache(Location location) {
        mCachedLocation = location;
    }

}
