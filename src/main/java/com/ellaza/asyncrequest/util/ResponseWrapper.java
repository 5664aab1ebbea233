/*
 * Exposes an already known Response as an AsyncResult that is complete from the start:
 * waitForResult returns or throws immediately, cancel does nothing, and each added listener is
 * called at once on the caller's thread. Listeners are not stored, so removeListener has nothing
 * to undo.
 */
package com.ellaza.asyncrequest.util;

import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.Request;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;

public class ResponseWrapper<T> implements AsyncResult<T> {
    private Response<T> mResponse;

    public ResponseWrapper(T result) {
        mResponse = Response.fromResult(result);
    }

    public ResponseWrapper(Response<T> response) {
        mResponse = response;
    }

    @Override
    public T waitForResult() throws ResponseError, RequestCanceledException {
        if (mResponse.withError()) {
            // An error response makes waitForResult throw that ResponseError instead of returning
            // a value.
            throw mResponse.getError();
        }
        return mResponse.getResult();
    }

    public Response<T> getResponse() {
        return mResponse;
    }

    @Override
    public boolean isCompleted() {
        return true;
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public boolean hasResult() {
        return true;
    }

    @Override
    public void cancel() {
    }

    @Override
    public void addListener(@NonNull ResponseListener<T> listener) {
        // Each call builds a fresh default context from an empty request, because there is no real
        // request behind this response.
        listener.onResponseReceive(RequestContext.createDefaultContext(null, Request.<T>empty()), mResponse);
    }

    @Override
    public void removeListener(@NonNull ResponseListener<T> responseListener) {

    }
}
