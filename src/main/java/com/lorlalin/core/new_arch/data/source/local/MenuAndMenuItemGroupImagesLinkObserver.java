/*
 * Makes a MenuAndMenuItemGroupImagesLinkLiveData compute again by marking it invalid whenever any
 * table the observer was registered for changes.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.persistence.room.InvalidationTracker;
import android.support.annotation.NonNull;

import java.util.Set;

class MenuAndMenuItemGroupImagesLinkObserver extends InvalidationTracker.Observer {
    final MenuAndMenuItemGroupImagesLinkLiveData liveData;

    MenuAndMenuItemGroupImagesLinkObserver(MenuAndMenuItemGroupImagesLinkLiveData liveData, String tableName, String... moreTableNames) {
        super(tableName, moreTableNames);
        this.liveData = liveData;
    }

    /**
     * The set of changed tables is ignored, so a change to any watched table invalidates the whole
     * list.
     */
    public void onInvalidated(@NonNull Set<String> tables) {
        liveData.invalidate();
    }
}
