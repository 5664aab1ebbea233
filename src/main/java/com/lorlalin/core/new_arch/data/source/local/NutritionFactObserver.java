/*
 * Relays table changes from Room's InvalidationTracker to one NutritionFactLiveData: onInvalidated
 * ignores which tables changed and simply calls invalidate(), causing the list to be queried
 * again.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.persistence.room.InvalidationTracker;
import android.support.annotation.NonNull;

import java.util.Set;

class NutritionFactObserver extends InvalidationTracker.Observer {
        final NutritionFactLiveData liveData;

        NutritionFactObserver(NutritionFactLiveData liveData, String tableName, String... tables) {
        super(tableName, tables);
        this.liveData = liveData;
        }

@Override
public void onInvalidated(@NonNull Set<String> tables) {
        liveData.invalidate();
        }
        }
