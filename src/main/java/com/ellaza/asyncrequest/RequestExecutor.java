/*
 * Runs a request in a given context, converts its raw result with a ResultHandler, and reports to
 * an optional listener.
 */
package com.ellaza.asyncrequest;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface RequestExecutor {
    @NonNull
    <T, E> AsyncResult<E> execute(@NonNull RequestContext rCtx, @NonNull Request<T> request, @NonNull ResultHandler<T, E> responseHandler, @Nullable ResponseListener<E> listener);
}
