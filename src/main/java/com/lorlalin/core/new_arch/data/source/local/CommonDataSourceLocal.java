/*
 * Answers app-wide questions by delegating to the application context and preferences held in a
 * ManagerContext. These cover the first-launch flag, the restaurant search radius and network
 * state. The class keeps no state of its own beyond that context. One instance is shared through
 * getInstance.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.support.annotation.NonNull;

import com.lorlalin.core.app.ManagerContext;
import com.lorlalin.core.new_arch.data.source.CommonDataSource;
import com.lorlalin.core.utils.NetworkUtil;
import com.lorlalin.core.utils.Utils;

public class CommonDataSourceLocal implements CommonDataSource {


    private static CommonDataSourceLocal INSTANCE = null;

    /**
     * Lazy singleton: the ManagerContext passed on the first call is kept for the life of the
     * process, and later arguments are ignored.
     */
    public static CommonDataSourceLocal getInstance(@NonNull ManagerContext managerContext) {
        if (INSTANCE == null) {
            INSTANCE = new CommonDataSourceLocal(managerContext);
        }
        return INSTANCE;
    }

    @NonNull
    private final ManagerContext mManagerContext;

    // Prevent direct instantiation.
    private CommonDataSourceLocal(@NonNull ManagerContext context) {
        mManagerContext = context;
    }


    @Override
    public boolean isFirstTimeAppStarted() {
        return Utils.getFirstTimeSetting(mManagerContext.getAppContext());
    }

    @Override
    public void setIsFirstTimeAppStarted(boolean isFirstTimeAppStarted) {
        Utils.setFirstTimeSetting(mManagerContext.getAppContext(), isFirstTimeAppStarted);
    }

    @Override
    public int getRadiusForSearchRestaurants() {
        // Uses the user's stored radius only while the radius option is enabled; otherwise it
        // returns the fixed 20000, so turning the option off ignores any stored radius.
        return (mManagerContext.getAppPreferences().isFindRestaurantsInRadiusEnabled()) ?
                mManagerContext.getAppPreferences().getFindRestaurantsRadius() :
                20000;
    }

    @Override
    public boolean isNetworkInternetConnectedOrConnecting() {
        return NetworkUtil.isNetworkConnectedOrConnecting(mManagerContext.getAppContext());
    }
}
