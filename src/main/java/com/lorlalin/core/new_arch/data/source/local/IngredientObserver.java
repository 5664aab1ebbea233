/*
 * Links Room's InvalidationTracker to one IngredientLiveData: a change to any table it was
 * constructed to watch calls invalidate(), and the LiveData then recomputes its list.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.persistence.room.InvalidationTracker;
import android.support.annotation.NonNull;

import java.util.Set;

class IngredientObserver extends InvalidationTracker.Observer {
        final IngredientLiveData liveData;

        IngredientObserver(IngredientLiveData liveData, String tableName, String... tables) {
        super(tableName, tables);
        this.liveData = liveData;
        }

@Override
public void onInvalidated(@NonNull Set<String> tables) {
        liveData.invalidate();
        }
        }
