/*
 * Each resource owns one MediatorLiveData that starts as loading and is fed by whichever sources
 * are attached at the moment. The constructor hands only the first local value to shouldFetch,
 * then re-attaches the same local source, either as a success feed or, through fetchFromNetwork,
 * as a loading feed while the call runs. When the call answers, both sources are detached; on
 * success the body is saved on the disk executor and a second loadFromDb is attached on the main
 * executor, and on failure the local source comes back as an error feed.
 */
package com.lorlalin.core.new_arch.data.source;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.lorlalin.core.new_arch.data.source.remote.ApiResponse;
import com.lorlalin.core.new_arch.data.source.vo.Resource;
import com.lorlalin.core.utils.AppExecutors;

/**
 * A resource backed by both local and remote data. The local data is read first; shouldFetch
 * decides whether the network is asked. A fetched result is saved on the disk executor and then
 * served by reading the local data again. Work starts from the constructor.
 *
 * @param <ResultType>  the type served from local storage
 * @param <RequestType> the type the remote call returns
 */
public abstract class NetworkBoundResource<ResultType, RequestType> {

    private final AppExecutors appExecutors;

    private final MediatorLiveData<Resource<ResultType>> result = new MediatorLiveData<>();

    @MainThread
    NetworkBoundResource(AppExecutors appExecutors) {
        this.appExecutors = appExecutors;
        result.setValue(Resource.<ResultType>loading(null));
        final LiveData<ResultType> dbSource = loadFromDb();
        result.addSource(dbSource, new Observer<ResultType>() {
            @Override
            public void onChanged(@Nullable ResultType data) {
                // MediatorLiveData rejects adding a source that is already attached with a
                // different observer, so it is detached first; this also keeps later local values
                // away from shouldFetch.
                result.removeSource(dbSource);
                if (shouldFetch(data)) {
                    fetchFromNetwork(dbSource);
                } else {
                    result.addSource(dbSource, new Observer<ResultType>() {
                        @Override
                        public void onChanged(@Nullable ResultType newData) {
                            setValue(Resource.success(newData));
                        }
                    });
                }
            }
        });
    }

    @MainThread
    private void setValue(Resource<ResultType> newValue) {
        // Skips a Resource equal to the current one, as judged by Resource's equals, so observers
        // are not notified again when a source repeats a value.
        if (!Objects.equals(result.getValue(), newValue)) {
            result.setValue(newValue);
        }
    }

    private void fetchFromNetwork(final LiveData<ResultType> dbSource) {
        final LiveData<ApiResponse<RequestType>> apiResponse = createCall();
        // The local data is re-attached so it is shown as loading while the call runs.
        result.addSource(dbSource, new Observer<ResultType>() {
            @Override
            public void onChanged(@Nullable ResultType newData) {
                setValue(Resource.loading(newData));
            }
        });
        result.addSource(apiResponse, new Observer<ApiResponse<RequestType>>() {
            @Override
            public void onChanged(@Nullable final ApiResponse<RequestType> response) {
                // Both sources are dropped before branching so the loading feed stops, and the
                // same dbSource can then be re-added on the failure path.
                result.removeSource(apiResponse);
                result.removeSource(dbSource);
                if (response.isSuccessful()) {
                    appExecutors.diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            saveCallResult(processResponse(response));
                            // addSource must run on the main thread, so after the save on the disk
                            // thread control returns through the main executor.
                            appExecutors.mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // A fresh local read, so the saved data is what is served.
                                    result.addSource(loadFromDb(), new Observer<ResultType>() {
                                        @Override
                                        public void onChanged(@Nullable ResultType newData) {
                                            setValue(Resource.success(newData));
                                        }
                                    });
                                }
                            });
                        }
                    });
                } else {
                    onFetchFailed();
                    // On failure the stored data still reaches the UI, each local value paired
                    // with the call's error message.
                    result.addSource(dbSource, new Observer<ResultType>() {
                        @Override
                        public void onChanged(@Nullable ResultType newData) {
                            setValue(Resource.error(response.errorMessage, newData));
                        }
                    });
                }
            }
        });
    }

    /**
     * Hook run on the main thread before the error feed is attached.
     */
    protected void onFetchFailed() {
    }

    public LiveData<Resource<ResultType>> asLiveData() {
        return result;
    }

    /**
     * By default the body is passed unchanged to saveCallResult; an override can reshape it on the
     * disk thread.
     */
    @WorkerThread
    protected RequestType processResponse(ApiResponse<RequestType> response) {
        return response.body;
    }

    @WorkerThread
    protected abstract void saveCallResult(@NonNull RequestType item);

    @MainThread
    protected abstract boolean shouldFetch(@Nullable ResultType data);

    @NonNull
    @MainThread
    protected abstract LiveData<ResultType> loadFromDb();

    @NonNull
    @MainThread
    protected abstract LiveData<ApiResponse<RequestType>> createCall();
}
