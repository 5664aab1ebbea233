/*
 * Passes each invalidation of its watched tables on to an OptionByRestaurantIdLiveData by calling
 * its invalidate method.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.persistence.room.InvalidationTracker;
import android.support.annotation.NonNull;

import java.util.Set;

class OptionByRestaurantIdObserver extends InvalidationTracker.Observer {
    final OptionByRestaurantIdLiveData liveData;

    OptionByRestaurantIdObserver(OptionByRestaurantIdLiveData liveData, String tableName, String... moreTableNames) {
        super(tableName, moreTableNames);
        this.liveData = liveData;
    }

    public void onInvalidated(@NonNull Set<String> tables) {
        // Which tables changed is not examined; any watched table's change leads to this call.
        liveData.invalidate();
    }
}
