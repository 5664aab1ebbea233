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
 * Fills local storage ahead of time and reports only whether that worked, as a Boolean Resource.
 * The local data is read first, then the remote call is made; when isResultResponseDataSame says
 * the stored data already matches the response, nothing is saved. Work starts from the
 * constructor.
 *
 * @param <ResultType>  the type read from local storage to compare with the response
 * @param <RequestType> the type the remote call returns
 */
public abstract class WarmUpBoundResource<ResultType, RequestType> {

    private final AppExecutors appExecutors;

    private final MediatorLiveData<Resource<Boolean>> result = new MediatorLiveData<>();

    @MainThread
    WarmUpBoundResource(AppExecutors appExecutors) {
        this.appExecutors = appExecutors;
        result.setValue(Resource.<Boolean>loading(null));
        final LiveData<ResultType> dbSource = loadFromDb();
        result.addSource(dbSource, new Observer<ResultType>() {
            @Override
            public void onChanged(@Nullable ResultType data) {
                // Only the first local value is compared with the response.
                result.removeSource(dbSource);
                fetchFromNetwork(data);
            }
        });
    }

    /**
     * Skips values equal to the current one so observers are not notified twice.
     */
    @MainThread
    private void setValue(Resource<Boolean> newValue) {
        if (!Objects.equals(result.getValue(), newValue)) {
            result.setValue(newValue);
        }
    }

    private void fetchFromNetwork(final ResultType dbData) {
        final LiveData<ApiResponse<RequestType>> apiResponse = createCall();
        result.addSource(apiResponse, new Observer<ApiResponse<RequestType>>() {
            @Override
            public void onChanged(@Nullable final ApiResponse<RequestType> response) {
                result.removeSource(apiResponse);
                if (response.isSuccessful()) {
                    if (isResultResponseDataSame(dbData, response)) {
                        setValue(Resource.success(true));
                        return;
                    }
                    appExecutors.diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Success is reported only once the data is stored.
                            saveCallResult(processResponse(response));
                            appExecutors.mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    setValue(Resource.success(true));
                                }
                            });
                        }
                    });
                } else {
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

    @WorkerThread
    protected RequestType processResponse(ApiResponse<RequestType> response) {
        return response.body;
    }

    @MainThread
    protected abstract boolean isResultResponseDataSame(ResultType data, ApiResponse<RequestType> response);

    @WorkerThread
    protected abstract void saveCallResult(@NonNull RequestType item);

    @NonNull
    @MainThread
    protected abstract LiveData<ResultType> loadFromDb();

    @NonNull
    @MainThread
    protected abstract LiveData<ApiResponse<RequestType>> createCall();
}
