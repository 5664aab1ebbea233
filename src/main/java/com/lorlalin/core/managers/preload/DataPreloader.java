/*
 * Contract for loading a list window by window, with pause, resume and cache-age checks.
 */
package com.lorlalin.core.managers.preload;

import java.util.List;

public interface DataPreloader<T> {

    void preloadItems(List<T> items, int frameSize, int frameFloor);
    void moveToPosition(int position);
    void resume();
    void suspend();

    boolean isItemObsolete(T item);

}
