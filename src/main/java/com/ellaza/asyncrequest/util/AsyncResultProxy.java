/*
 * Holds at most one response, set by handleResponse, and hands it both to blocking callers and to
 * listeners. All state is guarded by the instance monitor. waitForResult waits on it until a
 * response exists, and handleResponse stores the response, calls the pending listeners and wakes
 * waiters with notifyAll. A listener added after completion is called at once, and the constructor
 * taking a response creates an already completed instance.
 */
package com.ellaza.asyncrequest.util;

import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * {@link AsyncResult} that is completed by {@link #handleResponse(Response)}. Allows both waiting synchronously
 * for the result and handling it in listeners.
 */
public class AsyncResultProxy<T> implements AsyncResult<T> {

    private Response<T> mResponse;

    private List<ResponseListener<T>> mListeners = new LinkedList<ResponseListener<T>>();

    private boolean mCanceled;

    /**
     * This is the context passed to every listener; it is never replaced, so listeners always
     * receive the empty context.
     */
    private RequestContext mRequestContext = RequestContext.emptyContext();

    public AsyncResultProxy() {
    }

    public AsyncResultProxy(Response<T> response) {
        mResponse = response;
    }

    @Override
    public synchronized T waitForResult() throws ResponseError, RequestCanceledException {
        // wait releases the monitor, so handleResponse can run on another thread and set the
        // response.
        if (mResponse == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (mResponse.hasResult()) {
            return mResponse.getResult();
        }
        throw mResponse.getError();
    }

    @Override
    public synchronized boolean isCompleted() {
        return mResponse != null;
    }

    @Override
    public synchronized boolean isCanceled() {
        return mCanceled;
    }

    @Override
    public synchronized boolean hasResult() {
        return mResponse != null && mResponse.hasResult();
    }

    @Override
    public synchronized void cancel() {
        // Only sets the flag; afterwards addListener ignores new listeners, while a later
        // handleResponse still stores the response and calls listeners added before.
        mCanceled = true;
    }

    @Override
    public synchronized void addListener(@NonNull ResponseListener<T> listener) {
        if (mCanceled) return;

        if (mResponse == null) {
            mListeners.add(listener);
        } else {
            listener.onResponseReceive(mRequestContext, mResponse);
        }
    }

    @Override
    public synchronized void removeListener(@NonNull ResponseListener<T> listener) {
        mListeners.remove(listener);
    }

    public synchronized void handleResponse(Response<T> response) {
        if (mResponse != null) {
            // A second response is rejected, so the stored response never changes once it is set.
            throw new IllegalStateException("Response is already available");
        }
        mResponse = response;
        if (!mListeners.isEmpty()) {
            ArrayList<ResponseListener<T>> listeners = new ArrayList<ResponseListener<T>>(mListeners);
            mListeners.clear();
            for (ResponseListener<T> listener : listeners) {
                listener.onResponseReceive(mRequestContext, response);
            }
        }
        notifyAll();
    }
}
