/*
 * Forwards invalidation of the tables it was built with to a MenuItemsLiveData, so that LiveData
 * can rerun its query.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.persistence.room.InvalidationTracker;
import android.support.annotation.NonNull;

import java.util.Set;

class MenuItemsObserver extends InvalidationTracker.Observer {
    final MenuItemsLiveData liveData;

    MenuItemsObserver(MenuItemsLiveData liveData, String tableName, String... moreTableNames) {
        super(tableName, moreTableNames);
        this.liveData = liveData;
    }

    public void onInvalidated(@NonNull Set<String> tables) {
        // The set of changed tables is ignored, so a change to any watched table invalidates.
        liveData.invalidate();
    }
}
