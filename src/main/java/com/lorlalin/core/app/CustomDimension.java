package com.lorlalin.core.app;

/**
 * Pairs each custom dimension with a fixed integer index, 1 for AppName and 2 for AppVersion,
 * which getIndex returns.
 */
public enum CustomDimension {
    AppName(1),
    AppVersion(2),;

    private int mIndex;

    CustomDimension(int index) {
        this.mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }
}
