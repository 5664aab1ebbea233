/*
 * Handle to a request running in the background. Callers either block in waitForResult, which
 * throws on error or cancellation, or register listeners for the response.
 */
package com.ellaza.asyncrequest;

import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;

public interface AsyncResult<T> {
    T waitForResult() throws ResponseError, RequestCanceledException;

    boolean isCompleted();

    boolean isCanceled();

    boolean hasResult();

    void cancel();

    void addListener(@NonNull ResponseListener<T> listener);
    void removeListener(@NonNull ResponseListener<T> listener);
}
