package com.ellaza.asyncrequest.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.ExecutionStateListener;
import com.ellaza.asyncrequest.Request;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.RequestExecutor;
import com.ellaza.asyncrequest.RequestService;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.ResultHandler;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.executors.AsyncTaskExecutor;

/**
 * <p>
 * Utility class for easy requests execution.
 */
public final class ExecutorUtils {
    /**
     * Executes {@link Request} with default {@link ResultHandler} and without a {@link ResponseListener}
     */
    @NonNull
    public static <T> AsyncResult<T> execute(@NonNull RequestExecutor executor, @NonNull Request<T> request) {
        // A null listener fails the ExecutionStateListener check, so the request goes straight to
        // the executor.
        return execute(executor, request, null);
    }

    /**
     * Executes {@link Request} with default {@link ResultHandler} and pass value to {@link ResponseListener}
     */
    @NonNull
    public static <T> AsyncResult<T> execute(@NonNull RequestExecutor executor, @NonNull Request<T> request, @Nullable ResponseListener<T> listener) {
        // Identity handler: passes the raw result through unchanged, so the result type equals the
        // request type.
        ResultHandler<T, T> emptyHandler = new ResultHandler<T, T>() {
            @Override
            public T handle(@NonNull RequestContext rCtx, T rawResult) throws ResponseError,
                    RequestCanceledException {
                return rawResult;
            }
        };

        return execute(executor, request, emptyHandler, listener);
    }

    /**
     * Executes {@link Request} with {@link ResultHandler} and pass value to {@link ResponseListener}
     */
    @NonNull
    public static <T, R> AsyncResult<R> execute(@NonNull RequestExecutor executor,
                                                @NonNull Request<T> request,
                                                @NonNull ResultHandler<T,R> resultHandler,
                                                @Nullable ResponseListener<R> listener,
                                                @NonNull RequestService... services) {
        // Services are registered here because the five-argument overload called next does not
        // register any.
        RequestContext rCtx = RequestContext.createDefaultContext(null, request);
        registerServices(rCtx, services);
        return execute(executor, rCtx, request, resultHandler, listener);
    }

    /**
     * Executes {@link Request} with {@link RequestContext}, {@link ResultHandler} and pass value to {@link ResponseListener}
     */
    @NonNull
    public static <T, R> AsyncResult<R> execute(@NonNull RequestExecutor executor,
                                                @NonNull RequestContext rCtx,
                                                @NonNull Request<T> request,
                                                @NonNull ResultHandler<T,R> resultHandler,
                                                @Nullable ResponseListener<R> listener) {
        // State listeners go through executeEx so they receive start and finish callbacks around
        // the response.
        if (listener instanceof ExecutionStateListener) {
            return executeEx(executor, rCtx, request, resultHandler, (ExecutionStateListener<R>)listener);
        } else {
            return executor.execute(rCtx, request, resultHandler, listener);
        }
    }

    /**
     * Executes {@link Request} with {@link RequestContext}, {@link ResultHandler} and pass value to {@link ResponseListener}
     */
    @NonNull
    public static <T, R> AsyncResult<R> execute(@NonNull RequestExecutor executor,
                                                @NonNull RequestContext rCtx,
                                                @NonNull Request<T> request,
                                                @NonNull ResultHandler<T,R> resultHandler,
                                                @Nullable ResponseListener<R> listener,
                                                @NonNull RequestService... services) {
        // Each branch registers the services exactly once: executeEx does it itself, the other
        // branch does it here.
        if (listener instanceof ExecutionStateListener) {
            return executeEx(executor, rCtx, request, resultHandler, (ExecutionStateListener<R>)listener, services);
        } else {
            registerServices(rCtx, services);
            return executor.execute(rCtx, request, resultHandler, listener);
        }
    }

    /**
     * Executes {@link Request} on the default executor with a default {@link RequestContext}, {@link ResultHandler} and pass value to {@link ResponseListener}
     */
    @NonNull
    public static <T, R> AsyncResult<R> execute(@NonNull Request<T> request,
                                                @NonNull ResultHandler<T,R> resultHandler,
                                                @Nullable ResponseListener<R> listener,
                                                @NonNull RequestService... services) {
        // Same as the executor overloads, but always runs on sDefaultExecutor.
        RequestContext rCtx = RequestContext.createDefaultContext(null, request);
        registerServices(rCtx, services);
        return execute(sDefaultExecutor, rCtx, request, resultHandler, listener);
    }

    /**
     * Executes {@link Request} with {@link RequestExecutor}, {@link RequestContext}, {@link ResultHandler} and pass value to {@link ExecutionStateListener}
     */
    @NonNull
    public static <T, R> AsyncResult<R> executeEx(@NonNull RequestExecutor executor,
                                                  @NonNull RequestContext rCtx,
                                                  @NonNull Request<T> request,
                                                  @NonNull ResultHandler<T,R> resultHandler,
                                                  @NonNull ExecutionStateListener<R> listener,
                                                  @NonNull RequestService... services) {
        registerServices(rCtx, services);
        // Called synchronously on the calling thread, before the request is handed to the
        // executor.
        listener.onExecutionStarted();
        // The wrapper reports onExecutionFinished after the response has been delivered.
        return executor.execute(rCtx, request, resultHandler, new ResponseListenerWrapper<>(listener));
    }

    /**
     * Default request executor. Used to execute requests without direct specify executor object.
     */
    public static final RequestExecutor sDefaultExecutor;

    static {
        // Static initialisation completes before any static method of this class runs, so the
        // execute overloads always see a set executor.
        sDefaultExecutor = AsyncTaskExecutor.getInstance();
    }

    /**
     * Private constructor for inability to create an object of this class.
     */
    private ExecutorUtils() {
    }

    /**
     * Registers each service under its own name, in array order; an empty array leaves rCtx
     * unchanged.
     */
    private static void registerServices(@NonNull RequestContext rCtx, @NonNull RequestService ... services) {
        if (services.length > 0) {
            for (RequestService rService: services) {
                rCtx.registerService(rService.getName(), rService);
            }
        }
    }

    /**
     * Adapts an ExecutionStateListener to a plain ResponseListener and closes the started/finished
     * pair opened in executeEx.
     */
    private static final class ResponseListenerWrapper<T> implements ResponseListener<T> {
        ExecutionStateListener<T> mListener;

        ResponseListenerWrapper(ExecutionStateListener<T> listener) {
            mListener = listener;
        }

        @Override
        public void onResponseReceive(@NonNull RequestContext rCtx, Response<T> response) {
            mListener.onResponseReceive(rCtx, response);
            // Reached only if onResponseReceive returns normally.
            mListener.onExecutionFinished();
        }
    }
}
