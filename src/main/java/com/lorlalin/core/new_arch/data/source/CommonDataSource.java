/*
 * Declares app-level state: first-launch flag, restaurant search radius and network status.
 */
package com.lorlalin.core.new_arch.data.source;

public interface CommonDataSource {

    boolean isFirstTimeAppStarted();

    void setIsFirstTimeAppStarted(boolean isFirstTimeAppStarted);

    int getRadiusForSearchRestaurants();

    boolean isNetworkInternetConnectedOrConnecting();
}
