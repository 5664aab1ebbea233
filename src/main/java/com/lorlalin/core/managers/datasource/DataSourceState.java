/*
 * Represents a data source's loading state as a bit set. Every constant except NONE holds one
 * power-of-two flag, so several flags can be combined into one int. The query methods test those
 * flags with masks. isDataRetrieving is true only while some loading flag is set and no loaded
 * flag is.
 */
package com.lorlalin.core.managers.datasource;

public final class DataSourceState {
    public static final DataSourceState NONE = new DataSourceState(0);
    public static final DataSourceState SERVICE_DATA_LOADING = new DataSourceState(1);
    public static final DataSourceState SERVICE_DATA_LOADED = new DataSourceState(2);
    public static final DataSourceState SERVICE_ERROR = new DataSourceState(4);
    public static final DataSourceState CACHE_DATA_LOADING = new DataSourceState(8);
    public static final DataSourceState CACHE_DATA_LOADED = new DataSourceState(16);
    public static final DataSourceState SERVICE_DATA_REQUESTED = new DataSourceState(32);
    public static final DataSourceState CACHE_DATA_REQUESTED = new DataSourceState(64);

    private static final DataSourceState sValues[] = {
            NONE,
            SERVICE_DATA_LOADING,
            SERVICE_DATA_LOADED,
            SERVICE_ERROR,
            CACHE_DATA_LOADING,
            CACHE_DATA_LOADED,
            SERVICE_DATA_REQUESTED,
            CACHE_DATA_REQUESTED
    };

    /**
     * Searches the eight constants linearly. A combined value such as 1|32 = 33 matches none of
     * them, so a new instance is returned; states should therefore be compared with includes or
     * the is-methods rather than with ==.
     */
    static DataSourceState get(int state) {
        for (DataSourceState dss : sValues) {
            if (dss.mState == state) {
                return dss;
            }
        }
        return new DataSourceState(state);
    }

    private final int mState;

    private DataSourceState(int state) {
        mState = state;
    }

    int intState() {
        return mState;
    }

    public boolean includes(DataSourceState other) {
        // True when every bit of other is also set here. With NONE (0) as the argument it is
        // always true.
        return (mState & other.mState) == other.mState;
    }

    public boolean isDataRequested() {
        return (mState & SERVICE_DATA_REQUESTED.mState) == SERVICE_DATA_REQUESTED.mState  ||
               (mState & CACHE_DATA_REQUESTED.mState) == CACHE_DATA_REQUESTED.mState ;
    }

    /**
     * Example: 1|16 = 17 (service loading, cache loaded) counts as retrieved, so this returns
     * false.
     */
    public boolean isDataRetrieving() {
        return !isDataRetrieved() && isDataLoading();
    }

    public boolean isDataRetrieved() {
        return (mState & SERVICE_DATA_LOADED.mState) == SERVICE_DATA_LOADED.mState  ||
               (mState & CACHE_DATA_LOADED.mState) == CACHE_DATA_LOADED.mState;
    }

    public boolean isDataLoading() {
        return (mState & SERVICE_DATA_LOADING.mState) == SERVICE_DATA_LOADING.mState  ||
               (mState & CACHE_DATA_LOADING.mState) == CACHE_DATA_LOADING.mState;
    }
}
