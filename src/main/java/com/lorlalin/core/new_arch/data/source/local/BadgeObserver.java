/*
 * Forwards Room table-change notices to one BadgeLiveData: whenever a watched table changes,
 * onInvalidated calls invalidate(), which makes that LiveData rerun its query.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.persistence.room.InvalidationTracker;
import android.support.annotation.NonNull;

import java.util.Set;

class BadgeObserver extends InvalidationTracker.Observer {
        final BadgeLiveData liveData;

        BadgeObserver(BadgeLiveData liveData, String tableName, String... tables) {
        super(tableName, tables);
        this.liveData = liveData;
        }

@Override
public void onInvalidated(@NonNull Set<String> tables) {
        liveData.invalidate();
        }
        }
