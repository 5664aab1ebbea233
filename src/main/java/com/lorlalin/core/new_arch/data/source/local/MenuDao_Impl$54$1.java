package com.lorlalin.core.new_arch.data.source.local;

import android.arch.persistence.room.InvalidationTracker;
import android.support.annotation.NonNull;

import java.util.Set;

class MenuDao_Impl$54$1 extends InvalidationTracker.Observer {
    final MenuDao_Impl$54 liveData;

    MenuDao_Impl$54$1(MenuDao_Impl$54 liveData, String tableName, String... moreTableNames) {
        super(tableName, moreTableNames);
        this.liveData = liveData;
    }

    public void onInvalidated(@NonNull Set<String> tables) {
        liveData.invalidate();
    }
}
