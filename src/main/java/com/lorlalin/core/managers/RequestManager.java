/*
 * Runs requests on one of three executors picked by bit flags, and executeServiceRequest adds
 * account-aware handling on top. While the current customer is loading, flagged requests are held
 * in a queue that a local broadcast receiver drains later. Each held entry then runs once the
 * customer has finished loading, or fails with AccountUpdatedError if the customer id changed.
 * Responses carrying an ApiError are logged, and an InvalidAPIKeyError can trigger guest
 * recreation followed by one replay of the same request with that flag cleared.
 */
package com.lorlalin.core.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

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
import com.ellaza.asyncrequest.executors.AsyncTaskExecutor;
import com.ellaza.asyncrequest.executors.ServiceExecutor;
import com.ellaza.asyncrequest.executors.ThreadExecutor;
import com.ellaza.asyncrequest.requests.http.HttpRequest;
import com.ellaza.asyncrequest.requests.rest.RestApiRequest;
import com.ellaza.asyncrequest.services.RequestExecutorService;
import com.ellaza.asyncrequest.util.AsyncResultProxy;
import com.ellaza.asyncrequest.util.ExecutorUtils;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.app.ManagerContext;
import com.lorlalin.core.app.ServiceManagerContext;
import com.lorlalin.core.managers.errors.AccountUpdatedError;
import com.lorlalin.core.managers.errors.ApiError;
import com.lorlalin.core.managers.errors.InvalidAPIKeyError;

import java.util.LinkedList;
import java.util.Queue;

public class RequestManager extends BaseManager {
    public static final int FLAG_NONE = 0;
    public static final int FLAG_REQUIRES_LOADED_CUSTOMER = 1;
    public static final int FLAG_RECREATE_GUEST_IF_INVALID_API_KEY = 1 << 1;
    public static final int FLAG_RETRY_IF_ERROR = 1 << 2;
    public static final int FLAG_USE_THREAD_EXECUTOR = 1 << 3;
    public static final int FLAG_USE_SERVICE_EXECUTOR = 1 << 4;
    /**
     * Equals 7 (1|2|4). Neither executor flag is set, so requests using the defaults run on the
     * async task executor.
     */
    public static final int FLAG_DEFAULTS =
                        FLAG_REQUIRES_LOADED_CUSTOMER |
                        FLAG_RECREATE_GUEST_IF_INVALID_API_KEY |
                        FLAG_RETRY_IF_ERROR;


    /**
     * These two executors are shared by every instance; the service executor is per instance and
     * created on first use.
     */
    private static final RequestExecutor sDefaultAsyncExecutor = AsyncTaskExecutor.getInstance();
    private static final RequestExecutor sThreadExecutor = ThreadExecutor.getInstance();

    @SuppressWarnings("unused")
    private static final String TAG = RequestManager.class.getSimpleName();
    /**
     * volatile so that the double-checked creation in getExecutor publishes a fully built executor
     * to other threads.
     */
    private volatile RequestExecutor mServiceExecutor;

    /**
     * Holds requests made while the customer loads; the receiver runs them in FIFO order.
     */
    private Queue<QueueEntry<?, ?>> mRequestQueue = new LinkedList<>();
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores the broadcast while the customer is still loading, leaving every entry
            // queued for a later broadcast. Otherwise it drains the whole queue, and each entry
            // checks for itself whether the customer id still matches.
            CustomerServiceManager customerManager = getManagerContext().getCustomerManager();
            if (customerManager.getCustomer().isLoading()) {
                return;
            }

            while (!mRequestQueue.isEmpty()) {
                QueueEntry<?, ?> entry = mRequestQueue.poll();
                entry.executeAsync(customerManager, RequestManager.this);

            }

        }
    };

    public RequestManager(ManagerContext context) {
        super(context);

        // The receiver is registered for the account-changed action, and queued entries run only
        // when that broadcast arrives.
        context.registerLocalReceiver(mReceiver,
                new IntentFilter("com.lorlalin.core.managers.ACCOUNT_CHANGED"));
    }


    /**
     * The service flag wins over the thread flag: flags 24 (both set) give the service executor, 8
     * gives the thread executor, and 0 or 7 give the async task executor.
     */
    protected RequestExecutor getExecutor(int flags) {
        boolean useServiceExecutor = (flags & FLAG_USE_SERVICE_EXECUTOR) == FLAG_USE_SERVICE_EXECUTOR;
        if (useServiceExecutor) {
            if (mServiceExecutor == null) {
                // Double-checked locking, so concurrent first callers end up sharing a single
                // ServiceExecutor.
                synchronized (this) {
                    if (mServiceExecutor == null) {
                        mServiceExecutor = new ServiceExecutor(getAppContext());
                    }
                }
            }

            return mServiceExecutor;

        }

        boolean useThreadExecutor = (flags & FLAG_USE_THREAD_EXECUTOR) == FLAG_USE_THREAD_EXECUTOR;
        return useThreadExecutor ? sThreadExecutor : sDefaultAsyncExecutor;
    }

    /**
     * Sends the request directly, with none of the queueing, logging or guest handling that
     * executeServiceRequest adds.
     */
    public <T, E> AsyncResult<E> executeRequest(Request<T> request,
                                                ResultHandler<T, E> handler,
                                                ResponseListener<E> listener,
                                                int flags) {
        return ExecutorUtils.execute(getExecutor(flags), request, handler, listener);
    }

    public <T, E> AsyncResult<E> executeServiceRequest(final ServiceManagerContext serviceManagerCtx,
                                                         final Request<T> request,
                                                         final ResultHandler<T, E> handler,
                                                         final ResponseListener<E> listener,
                                                         final int flags) {
        // while the customer is still loading, queue the request until the account is ready
        boolean requiresLoadedCustomer = (flags & FLAG_REQUIRES_LOADED_CUSTOMER) == FLAG_REQUIRES_LOADED_CUSTOMER;
        Customer customer = getManagerContext().getCustomerManager().getCustomer();
        // The customer id captured here lets the entry detect a different customer by the time it
        // runs. Until then the returned entry stands in as the AsyncResult.
        if (requiresLoadedCustomer && customer.isLoading()) {
            QueueEntry<T, E> entry = new QueueEntry<>(customer.getId(), request, handler, listener, flags);
            mRequestQueue.add(entry);
            return entry;
        }

        final boolean recreateGuestIfInvalidApiKey = (flags & FLAG_RECREATE_GUEST_IF_INVALID_API_KEY) ==
                FLAG_RECREATE_GUEST_IF_INVALID_API_KEY;
        final boolean retryIfError = (flags & FLAG_RETRY_IF_ERROR) ==
                FLAG_RETRY_IF_ERROR;

        // Captured at call time, so only requests made while the customer was a guest are replayed
        // after recreation.
        final boolean notRequiresAccount = customer.isGuest();
        RequestService[] services = null;
        // With the retry flag, a RequestExecutorService for the same request, handler and listener
        // is handed to ExecutorUtils.execute, and its context is built without an app context.
        // Without the flag an empty array is passed.
        if (retryIfError) {
            RequestService service = new RequestExecutorService(
                    getExecutor(flags),
                    RequestContext.createDefaultContext(null, request), request, handler, listener);
            services = new RequestService[] {service};
        } else {
            services = new RequestService[0];
        }


        return ExecutorUtils.execute(getExecutor(flags), RequestContext.createDefaultContext(getAppContext(), request),
                request, handler, new ExecutionStateListener<E>(listener) {
                    // True while guest recreation is pending, so onExecutionFinished is held back
                    // until the recreation callback decides the outcome.
                    private boolean mInvalidAPIKeyException;

                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<E> response) {
                        final ExecutionStateListener<E> self = this;

                        ResponseError err = response.getError();
                        // An ApiError is only logged with its code and message; the response still
                        // flows on below.
                        if (err != null && err instanceof ApiError) {
                            ApiError apiException = (ApiError) err;
                            getManagerContext().getLogManager().postLog("Server exception",
                                    String.format("code: %s, message: %s", apiException.getCode(),
                                            apiException.getMessage()));
                            
                        }

                        // When the flag is cleared, as on the replay, an InvalidAPIKeyError is
                        // passed to the listener like any other error.
                        if (recreateGuestIfInvalidApiKey &&
                            err != null && err instanceof InvalidAPIKeyError) {

                            InvalidAPIKeyError exp = (InvalidAPIKeyError) err;
                            mInvalidAPIKeyException = true;
                            // Built before recreation starts, so it carries the original error's
                            // code and message.
                            final Response<E> accountUpdatedResp =
                                    Response.fromException(new AccountUpdatedError(exp.getCode(), exp.getMessage()));

                            getManagerContext().getCustomerManager().recreateGuest(new ResponseListener<Customer>() {
                                @Override
                                public void onResponseReceive(@NonNull RequestContext rCtx,
                                                              @NonNull Response<Customer> response) {
                                    mInvalidAPIKeyException = false;
                                    if (response.getError() == null && notRequiresAccount
                                            && request instanceof RestApiRequest) {
                                        HttpRequest httpRequest = ((RestApiRequest) request).getHttpRequest();
                                        // The same request object is replayed, so its headers are
                                        // reset for the recreated guest before it runs again,
                                        // without another guest recreation.
                                        serviceManagerCtx.setupAuthHeader(httpRequest.getHeaders());
                                        executeServiceRequest(serviceManagerCtx, request,
                                                handler, listener, flags & ~FLAG_RECREATE_GUEST_IF_INVALID_API_KEY);
                                    } else {
                                        // A failed recreation, a non-guest or a non-REST request
                                        // is not replayed. The listener gets AccountUpdatedError
                                        // with the original code and message.
                                        self.onResponseReceive(rCtx, accountUpdatedResp);
                                        self.onExecutionFinished();
                                    }
                                }
                            });


                        } else {
                            // All other responses go straight to the wrapped listener.
                            super.onResponseReceive(rCtx, response);
                        }
                    }

                    @Override
                    public void onExecutionFinished() {
                        // Skipped while recreation is pending. The failure branch calls it after
                        // delivering AccountUpdatedError, and a replay finishes through its own
                        // wrapper.
                        if (!mInvalidAPIKeyException) {
                            super.onExecutionFinished();
                        }
                    }
                }, services);
    }

    /**
     * Stands in as the caller's AsyncResult while a request waits. Once the request runs, it
     * listens to the real execution so the proxy settles with the same response.
     */
    static class QueueEntry<T, E>  extends AsyncResultProxy<E> implements ResponseListener<E> {

        private int mCustomerId;
        private Request<T> mRequest;
        private ResultHandler<T, E> mHandler;
        private ResponseListener<E> mListener;
        private int mFlags;

        QueueEntry(int customerId,
                              Request<T> request,
                              ResultHandler<T, E> handler,
                              ResponseListener<E> listener,
                              int flags) {
            mCustomerId = customerId;
            mRequest = request;
            mHandler = handler;
            mListener = listener;
            mFlags = flags;
            // The listener is told execution started at queue time, so a progress state shows
            // while waiting for the customer.
            if (listener instanceof ExecutionStateListener) {
                ((ExecutionStateListener) listener).onExecutionStarted();
            }
        }

        void executeAsync(CustomerServiceManager customerManager, RequestManager requestManager) {
            Customer customer = customerManager.getCustomer();
            // Runs only if the loaded customer is the one the request was queued for. The flags
            // are passed unchanged, so the entry could queue again if loading restarted.
            if (customer.getId() == mCustomerId) {
                AsyncResult<E> ar = requestManager.executeServiceRequest(customerManager.getServiceManagerContext(),
                        mRequest, mHandler, mListener, mFlags);
                ar.addListener(this);
            } else {
                // Otherwise the request is never sent, and the listener and the proxy both get
                // AccountUpdatedError with an empty context.
                RequestContext rCtx = RequestContext.emptyContext();
                Response<E> response = Response.fromError(new AccountUpdatedError());
                if (mListener != null) {
                    mListener.onResponseReceive(rCtx, response);
                    if (mListener instanceof ExecutionStateListener) {
                        ((ExecutionStateListener) mListener).onExecutionFinished();
                    }
                }
                handleResponse(response);
            }
        }

        /**
         * Settles the proxy with the real response, then signals finish to a listener that tracks
         * execution state.
         */
        @Override
        public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<E> response) {
            handleResponse(response);
            if (mListener instanceof ExecutionStateListener) {
                ((ExecutionStateListener) mListener).onExecutionFinished();
            }
        }
    }

}
