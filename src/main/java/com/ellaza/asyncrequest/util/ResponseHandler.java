package com.ellaza.asyncrequest.util;

import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.errors.ResponseError;

/**
 * <p>
 * Base response listener that dispatches a response to
 * {@link #onSuccess(com.ellaza.asyncrequest.RequestContext, Object)} or
 * {@link #onError(com.ellaza.asyncrequest.RequestContext, ResponseError)}
 * and then passes it on to the wrapped listener.
 *
 * @param <T> the type of request result
 */
public abstract class ResponseHandler<T> extends ResponseListenerWrapper<T> {
    public ResponseHandler() {
        this(null);
    }

    /**
     * onCreate runs from this constructor, before any subclass field initializers or constructor
     * body.
     */
    public ResponseHandler(ResponseListener<T> listener) {
        super(listener);
        onCreate();
    }

    @Override
    public final void onResponseReceive(@NonNull RequestContext rCtx, Response<T> response) {
        // Fixed order: pre-process, then exactly one of onError or onSuccess, then post-process,
        // and only then the wrapped listener. The method is final, so subclasses customise through
        // these hooks.
        onPreProcess(response);
        if (response.withError()) onError(rCtx, response.getError());
        else onSuccess(rCtx, response.getResult());
        onPostProcess(response);

        super.onResponseReceive(rCtx, response);
    }

    protected abstract void onSuccess(RequestContext rCtx, T result);

    protected void onError(RequestContext rCtx, ResponseError error) {}

    protected void onCreate() {}

    protected void onPreProcess(Response<T> response) {}

    protected void onPostProcess(Response<T> response) {}
}
