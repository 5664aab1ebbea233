/*
 * Connects Room's InvalidationTracker to one RegistrationDataLiveData: a change to any table given
 * at construction calls invalidate(), so the registration list is queried again.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.persistence.room.InvalidationTracker;
import android.support.annotation.NonNull;

import java.util.Set;

class RegistrationDataObserver extends InvalidationTracker.Observer {
        final RegistrationDataLiveData liveData;

        RegistrationDataObserver(RegistrationDataLiveData liveData, String tableName, String... tables) {
        super(tableName, tables);
        this.liveData = liveData;
        }

@Override
public void onInvalidated(@NonNull Set<String> tables) {
        liveData.invalidate();
        }
        }
