/*
 * Listener that forwards each received response to an inner listener through
 * CommonUtils.fireResponseEvent; ResponseHandler runs its own handling first and then calls super
 * to forward.
 */
package com.ellaza.asyncrequest.util;

import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;

/**
 * <p>
 * Wrapper for {@link ResponseListener} interface.
 */
public class ResponseListenerWrapper<T> implements ResponseListener<T> {
    private ResponseListener<T> mInnerListener;

    public ResponseListenerWrapper(ResponseListener<T> listener) {
        mInnerListener = listener;
    }

    @Override
    public void onResponseReceive(@NonNull RequestContext rCtx, Response<T> response) {
        // The inner listener can be null, since ResponseHandler's no-argument constructor passes
        // null.
        CommonUtils.fireResponseEvent(rCtx, response, mInnerListener);
    }
}
