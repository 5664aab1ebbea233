/*
 * Callback that receives a request's response together with its context.
 */
package com.ellaza.asyncrequest;

import android.support.annotation.NonNull;

public interface ResponseListener<T> {
    void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<T> response);
}
