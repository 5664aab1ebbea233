package com.lorlalin.core.utils;

import android.arch.lifecycle.LiveData;

/**
 * A LiveData whose only value is null. Used where a switchMap has nothing to load, so observers
 * get null instead of waiting forever.
 */
public class AbsentLiveData<T> extends LiveData<T> {

    private AbsentLiveData() {
        postValue(null);
    }

    public static <T> LiveData<T> create() {
        return new AbsentLiveData<T>();
    }
}
