/*
 * Room invalidation observer for the tables given to its constructor; each invalidation, whatever
 * tables changed, calls invalidate() on the owning MenuDao_Impl$66 instance.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.persistence.room.InvalidationTracker;
import android.support.annotation.NonNull;

import java.util.Set;

class MenuDao_Impl$66$1 extends InvalidationTracker.Observer {
  final MenuDao_Impl$66 owner;

  MenuDao_Impl$66$1(MenuDao_Impl$66 owner, String firstTable, String... rest) {
    super(firstTable, rest);
    this.owner = owner;
  }

  @Override
  public void onInvalidated(@NonNull Set<String> tables) {
    owner.invalidate();
  }
}
