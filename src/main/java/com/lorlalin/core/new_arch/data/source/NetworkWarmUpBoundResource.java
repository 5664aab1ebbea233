/*
 * Runs one network call as soon as it is constructed, saves a successful body on the disk executor
 * and reports only a Boolean outcome; no cached data is read. The constructor sets loading and
 * calls fetchFromNetwork, which subscribes result to the LiveData from createCall. Each successful
 * response passes through processResponse to saveCallResult, and success is then set back on the
 * main thread. quantityRequest decides whether the source is detached after the first response and
 * whether success is set at all.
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

import java.util.Objects;

public abstract class NetworkWarmUpBoundResource<RequestType> {

    private final AppExecutors appExecutors;

    private final MediatorLiveData<Resource<Boolean>> result = new MediatorLiveData<>();

    /**
     * Expected number of responses; only the value 1 is acted on, and it drops to 0 once success
     * is set.
     */
    private int quantityRequest;

    @MainThread
    NetworkWarmUpBoundResource(AppExecutors appExecutors) {
        this(appExecutors, 1);
    }

    /**
     * createCall is invoked from this constructor, before any subclass constructor runs, so an
     * override must not rely on fields that a subclass assigns in its own constructor.
     */
    @MainThread
    NetworkWarmUpBoundResource(AppExecutors appExecutors, int quantityRequest) {
        this.appExecutors = appExecutors;
        this.quantityRequest = quantityRequest;
        result.setValue(Resource.loading(null));
        fetchFromNetwork();
    }

    /**
     * Skips a value that Resource.equals finds equal to the current one, so observers are not
     * notified twice with the same state.
     */
    @MainThread
    private void setValue(Resource<Boolean> newValue) {
        if (!Objects.equals(result.getValue(), newValue)) {
            result.setValue(newValue);
        }
    }

    private void fetchFromNetwork() {
        final LiveData<ApiResponse<RequestType>> apiResponse = createCall();
        result.addSource(apiResponse, new Observer<ApiResponse<RequestType>>() {
            @Override
            public void onChanged(@Nullable final ApiResponse<RequestType> response) {
                // With a count of 1 the source is removed before the response is handled, so later
                // emissions from the same call are ignored; with any other count it stays
                // attached.
                if (quantityRequest == 1) {
                    result.removeSource(apiResponse);
                }
                if (response.isSuccessful()) {
                    appExecutors.diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            saveCallResult(processResponse(response));
                            appExecutors.mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Example: a quantityRequest of 1 becomes 0 and success is set
                                    // once; with 2 the check fails, so the body is saved but
                                    // success is never set here.
                                    if (quantityRequest == 1) {
                                        quantityRequest--;
                                        setValue(Resource.success(true));
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // An error is set at once on the main thread where LiveData delivers
                    // observers, with no count check.
                    onFetchFailed();
                    setValue(Resource.error(response.errorMessage, false));
                }
            }
        });
    }

    protected void onFetchFailed() {
    }

    public LiveData<Resource<Boolean>> asLiveData() {
        return result;
    }

    /**
     * By default the body is returned as is; override this to transform it before saveCallResult.
     */
    @WorkerThread
    protected RequestType processResponse(ApiResponse<RequestType> response) {
        return response.body;
    }

    @WorkerThread
    protected abstract void saveCallResult(@NonNull RequestType item);

    @NonNull
    @MainThread
    protected abstract LiveData<ApiResponse<RequestType>> createCall();
}
