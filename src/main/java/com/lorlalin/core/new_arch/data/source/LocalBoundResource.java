package com.lorlalin.core.new_arch.data.source;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorlalin.core.new_arch.data.source.vo.Resource;

/**
 * A resource served from local storage only: loading first, then every value the local source
 * gives as success. Work starts from the constructor.
 *
 * @param <ResultType>  the type served from local storage
 * @param <RequestType> kept for symmetry with NetworkBoundResource; no remote call is made
 */
public abstract class LocalBoundResource<ResultType, RequestType> {

    private final MediatorLiveData<Resource<ResultType>> result = new MediatorLiveData<>();

    @MainThread
    LocalBoundResource() {
        result.setValue(Resource.<ResultType>loading(null));
        final LiveData<ResultType> dbSource = loadFromDb();
        result.addSource(dbSource, new Observer<ResultType>() {
            @Override
            public void onChanged(@Nullable ResultType data) {
                setValue(Resource.success(data));
            }
        });
    }

    /**
     * Skips values equal to the current one so observers are not notified twice.
     */
    @MainThread
    private void setValue(Resource<ResultType> newValue) {
        if (!Objects.equals(result.getValue(), newValue)) {
            result.setValue(newValue);
        }
    }

    public LiveData<Resource<ResultType>> asLiveData() {
        return result;
    }

    @NonNull
    @MainThread
    protected abstract LiveData<ResultType> loadFromDb();
}
