/*
 * Presents an AsyncResult of one type as an AsyncResult of another, converting values with the
 * subclass's adapt method. Status queries and cancel go straight to the wrapped result, and
 * listeners added here are kept in a local list. One internal listener on the wrapped result
 * converts the response once, removes itself and passes the converted response to the listeners
 * collected so far.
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

public abstract class AsyncResultAdapter<T, R> implements AsyncResult<R> {

    private AsyncResult<T> mAsyncResult;

    private List<ResponseListener<R>> mListeners = new LinkedList<ResponseListener<R>>();

    private Response<R> mAdaptedResponse;

    public AsyncResultAdapter(@NonNull AsyncResult<T> asyncResult) {
        mAsyncResult = asyncResult;
        // mListener is set by a field initializer and is therefore already non-null here, because
        // instance initializers run before the constructor body.
        mAsyncResult.addListener(mListener);
    }

    protected abstract R adapt(T o);

    @Override
    public R waitForResult() throws ResponseError, RequestCanceledException {
        // Each call adapts the value again, so adapt runs once for each waiting caller.
        return adapt(mAsyncResult.waitForResult());
    }

    @Override
    public boolean isCompleted() {
        return mAsyncResult.isCompleted();
    }

    @Override
    public boolean isCanceled() {
        return mAsyncResult.isCanceled();
    }

    @Override
    public boolean hasResult() {
        return mAsyncResult.hasResult();
    }

    @Override
    public void cancel() {
        mAsyncResult.cancel();
    }

    @Override
    public void addListener(@NonNull ResponseListener<R> listener) {
        mListeners.add(listener);
        if (mAsyncResult.isCompleted()) {
            mAsyncResult.addListener(mListener);
        }
    }

    @Override
    public void removeListener(@NonNull ResponseListener<R> listener) {
        mListeners.remove(listener);
    }

    private ResponseListener<T> mListener = new ResponseListener<T>() {
        @Override
        public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<T> response) {
            mAsyncResult.removeListener(this);

            // An error response is passed on with its error unchanged; adapt is only called when
            // there is a result.
            mAdaptedResponse = response.hasResult() ?
                    Response.<R>fromResult(adapt(response.getResult())) :
                    Response.<R>fromError(response.getError());

            // Listeners are copied and the list cleared before calling them, so a listener that
            // adds or removes listeners does not disturb this loop.
            ArrayList<ResponseListener<R>> listeners = new ArrayList<>(mListeners);
            mListeners.clear();

            for (ResponseListener<R> listener : listeners) {
                listener.onResponseReceive(rCtx, mAdaptedResponse);
            }
        }
    };
}
