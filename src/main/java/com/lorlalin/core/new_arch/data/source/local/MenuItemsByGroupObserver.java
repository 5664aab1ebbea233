/*
 * Forwards every invalidation the tracker reports for its watched tables to the owning
 * MenuItemsByGroupLiveData by calling invalidate(). It ignores which tables the reported set
 * names.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.persistence.room.InvalidationTracker;
import android.support.annotation.NonNull;

import java.util.Set;

class MenuItemsByGroupObserver extends InvalidationTracker.Observer {
  final MenuItemsByGroupLiveData owner;

  MenuItemsByGroupObserver(MenuItemsByGroupLiveData owner, String firstTable, String... otherTables) {
    super(firstTable, otherTables);
    this.owner = owner;
  }

  @Override
  public void onInvalidated(@NonNull Set<String> _tables) {
    owner.invalidate();
  }
}
