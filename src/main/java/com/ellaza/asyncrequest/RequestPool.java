/*
 * Caps how many requests run at once through a RequestExecutor and queues the rest. Below the cap,
 * add starts a request at once. At the cap, it wraps the request in a RequestEntry, appends it to
 * a bounded queue and returns the entry as its AsyncResult. Each started request gets a wrapping
 * listener that, on response, lowers the running count and starts the oldest queued entry not yet
 * canceled. The queue object is the lock for both the queue and the running count.
 */
package com.ellaza.asyncrequest;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.executors.AsyncTaskExecutor;
import com.ellaza.asyncrequest.util.DebugUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class RequestPool<T, E> {
    private Context mSystemContext;
    private RequestExecutor mExecutor;
    /**
     * Count of requests started and not yet answered; it changes only while the mPool lock is
     * held.
     */
    private int mCurRequestNum;
    private int mMaxRequestNum;
    private int mMaxPoolSize;
    private Queue<RequestEntry<T, E>> mPool;

    public RequestPool(Context systemContext, int maxRequestNum, int maxPoolSize) {
        this(systemContext, maxRequestNum, maxPoolSize, AsyncTaskExecutor.getInstance());
    }

    public RequestPool(Context systemContext, int maxRequestNum, int maxPoolSize, RequestExecutor executor) {
        mSystemContext = systemContext;
        mMaxRequestNum = maxRequestNum;
        mMaxPoolSize = maxPoolSize;
        mExecutor = executor;
        mPool = new LinkedList<RequestEntry<T, E>>();
        mCurRequestNum = 0;
    }

    public AsyncResult<E> add(Request<T> request, ResultHandler<T, E> handler, ResponseListener<E> listener) {
        synchronized (mPool) {
            if (mCurRequestNum >= mMaxRequestNum) {
                RequestEntry<T, E> entry = new RequestEntry<T, E>();

                entry.request = request;
                entry.handler = handler;
                entry.addListener(listener);

                // The size test runs before the add, so the queue can hold mMaxPoolSize + 1
                // entries. With a limit of 2, sizes 0, 1 and 2 pass and the queue reaches 3; from
                // then on each new entry cancels and drops the oldest.
                if (mPool.size() > mMaxPoolSize) {
                    mPool.poll().cancel();
                }

                mPool.add(entry);
                return entry;

            } else {
                return executeRequest(request, handler, listener);
            }
        }
    }

    /**
     * Callers must hold the mPool lock, as both do, because the running count is raised here after
     * the executor returns.
     */
    private AsyncResult<E> executeRequest(Request<T> request, ResultHandler<T, E> handler, ResponseListener<E> listener) {
        AsyncResult<E> ar = mExecutor.execute(
                RequestContext.createDefaultContext(mSystemContext, request), request, handler, new ResponseListener<E>() {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, Response<E> response) {
                synchronized (mPool) {
                    mCurRequestNum--;

                    RequestEntry<T, E> entry;

                    // At most one queued request starts per response, so the running count stays
                    // at its cap.
                    while ((entry = mPool.poll()) != null) {
                        // Locking the entry keeps a cancel from slipping between the canceled
                        // check and setAsyncResult. A cancel either comes first and the entry is
                        // skipped, or comes after and is forwarded to the running request.
                        synchronized (entry) {
                            // A canceled entry is discarded here and the next one is tried.
                            if (!entry.isCanceled()) {
                                // The entry itself is the listener, so when its request answers it
                                // stores the response and passes it to every listener added to it.
                                AsyncResult<E> ar = executeRequest(entry.request, entry.handler, entry);

                                // If the executor already answered during execute, nothing is left
                                // to cancel, so no running result is kept.
                                if (!ar.isCompleted()) {
                                    entry.setAsyncResult(ar);
                                }
                                break;
                            }
                        }
                    }
                }

                listener.onResponseReceive(rCtx, response);
            }
        });

        mCurRequestNum++;

        return ar;
    }

    /**
     * Queued request that acts as the caller's AsyncResult and, once started, as the listener of
     * its own execution. Its monitor guards its state and is what waitForResult waits on.
     */
    private static final class RequestEntry<T, E> implements AsyncResult<E>, ResponseListener<E> {
        private Request<T> request;
        private ResultHandler<T, E> handler;
        private Response<E> mResponse;
        private List<ResponseListener<E>> mListeners = new LinkedList<ResponseListener<E>>();
        private boolean mCanceled;
        private RequestContext mExecContext;
        private AsyncResult<E> mAsyncResult;

        @Override
        public synchronized E waitForResult() throws ResponseError, RequestCanceledException {
            checkIfCanceled();

            if (mResponse == null) {
                try {
                    super.wait();

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // There is only a single wait, so waking without a response, whether from cancel, an
            // interrupt or otherwise, is reported as cancellation.
            if ((mResponse == null) ||  isCanceled()) {
                throw new RequestCanceledException();
            }

            if (mResponse.withError()) {
                throw mResponse.getError();
            }

            return mResponse.getResult();
        }

        @Override
        public synchronized boolean isCompleted() {
            return (mResponse != null);
        }

        @Override
        public synchronized boolean isCanceled() {
            return mCanceled;
        }

        @Override
        public synchronized boolean hasResult() {
            return ((mResponse != null) && mResponse.hasResult());
        }

        /**
         * Forwards the cancel to the running request if one started, marks the entry so the queue
         * skips it later, and wakes any thread blocked in waitForResult.
         */
        @Override
        public synchronized void cancel() {
            if (mAsyncResult != null) {
                mAsyncResult.cancel();
            }

            mCanceled = true;
            super.notifyAll();
        }

        @Override
        public synchronized void addListener(@NonNull ResponseListener<E> listener) {
            DebugUtils.assertNotNull(listener);

            // A listener added after completion is called at once with the stored context and
            // response, on the adding thread.
            if (isCompleted()) {
                listener.onResponseReceive(mExecContext, mResponse);

            } else {
                mListeners.add(listener);
            }
        }

        @Override
        public synchronized void removeListener(@NonNull ResponseListener<E> listener) {
            mListeners.remove(listener);
        }

        private void checkIfCanceled() throws RequestCanceledException {
            if (isCanceled()) {
                throw new RequestCanceledException();
            }
        }

        @Override
        public void onResponseReceive(@NonNull RequestContext rCtx, Response<E> response) {
            List<ResponseListener<E>> listeners;

            synchronized (this) {
                mExecContext = rCtx;
                mResponse = response;

                // Listeners are copied and the list is cleared under the lock, then called outside
                // it. A null response clears them without calling any.
                if (response == null || mListeners.isEmpty()) {
                    listeners = null;
                } else {
                    listeners = new ArrayList<ResponseListener<E>>(mListeners);
                }

                mListeners.clear();
                super.notifyAll();
            }

            if (listeners != null) {
                for (ResponseListener<E> listener : listeners) {
                    listener.onResponseReceive(mExecContext, response);
                }
            }
        }

        void setAsyncResult(AsyncResult<E> asyncResult) {
            mAsyncResult = asyncResult;
        }
    }
}
