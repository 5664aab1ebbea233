/*
 * Contract for location sources: switching updates on or off, fetching a location or its postal
 * code through callbacks, saving a location and reading the last known one.
 */
package com.lorlalin.core.new_arch.data.source;

import android.location.Location;

import com.lorlalin.core.managers.datasource.LoadDataCallback;

public interface LocationDataSource {

    void enableRetrieveLocationData();

    void disableRetrieveLocationData();

	void getLocationData(LoadDataCallback<Location> callback);

	void getPostalCodeByLocation(Location location, LoadDataCallback<String> callback);

    void saveLocation(Location location);

    Location getLastKnownLocation();
}
