/*
 * Turns a request's raw output into the result type handed to listeners, and may throw to signal
 * an error or cancellation.
 */
package com.ellaza.asyncrequest;

import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;

public interface ResultHandler<T, Result> {
    Result handle(@NonNull RequestContext rCtx, T input) throws ResponseError, RequestCanceledException;
}
