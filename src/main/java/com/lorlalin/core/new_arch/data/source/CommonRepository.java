/*
 * Passes app-level settings calls through to a local source and keeps only the first-launch flag
 * in memory.
 */
package com.lorlalin.core.new_arch.data.source;

import android.support.annotation.NonNull;

public class CommonRepository implements CommonDataSource {

    /**
     * Created on the first getInstance call; later calls return it and ignore their argument.
     */
    private static CommonRepository INSTANCE = null;

    private final CommonDataSource mCommonLocalDataSource;

    // In-memory copy of the first-start flag.
    private boolean mCachedIsFirstTime;

    // Prevent direct instantiation.
    private CommonRepository(@NonNull CommonDataSource commonLocalDataSource) {
        mCommonLocalDataSource = commonLocalDataSource;
    }

    /**
     * Returns the single instance of this class, creating it if necessary.
     *
     * @return the {@link CommonRepository} instance
     */
    public static CommonRepository getInstance(CommonDataSource commonLocalDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new CommonRepository(commonLocalDataSource);
        }
        return INSTANCE;
    }

    @Override
    public boolean isFirstTimeAppStarted() {
        // Only a true value is served from memory; while the flag is false, each call reads the
        // local source again. Example: if local returns false, false, true, the first three calls
        // each read it, and true is then cached.
        if(mCachedIsFirstTime){
            return mCachedIsFirstTime;
        }
        mCachedIsFirstTime = mCommonLocalDataSource.isFirstTimeAppStarted();
        return mCachedIsFirstTime;
    }

    @Override
    public void setIsFirstTimeAppStarted(boolean isFirstTimeAppStarted) {
        mCommonLocalDataSource.setIsFirstTimeAppStarted(isFirstTimeAppStarted);
        mCachedIsFirstTime = isFirstTimeAppStarted;
    }

    @Override
    public int getRadiusForSearchRestaurants() {
        return mCommonLocalDataSource.getRadiusForSearchRestaurants();
    }

    @Override
    public boolean isNetworkInternetConnectedOrConnecting() {
        return mCommonLocalDataSource.isNetworkInternetConnectedOrConnecting();
    }
}
