/*
 * Outcome of a request, holding a result, an error, or neither. The private constructor leaves the
 * static factories as the only way to build one.
 */
package com.ellaza.asyncrequest;

import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.util.DebugUtils;

public class Response<T> {
    private T mResult;
    private ResponseError mError;

    public static <T> Response<T> fromResult(@NonNull T result) {
        DebugUtils.assertNotNull(result);
        return new Response<T>(result, null);
    }

    /**
     * Boxes an int status code as the result, so callers get a Response of Integer.
     */
    public static Response<Integer> fromStatusCode(int result) {
        return new Response<Integer>(result, null);
    }

    public static <T> Response<T> fromError(@NonNull ResponseError error) {
        DebugUtils.assertNotNull(error);
        return new Response<T>(null, error);
    }

    public static <T> Response<T> fromErrorMessage(@NonNull String errMsg) {
        DebugUtils.assertNotNull(errMsg);
        return new Response<T>(null, new ResponseError(errMsg));
    }

    public static <T> Response<T> fromUnknownError() {
        // Uses the shared ResponseError.UNKNOWN instance rather than a new error.
        return new Response<T>(null, ResponseError.UNKNOWN);
    }

    public static <T> Response<T> fromException(@NonNull Exception e) {
        DebugUtils.assertNotNull(e);
        return new Response<T>(null, new ResponseError(e));
    }

    private Response(T result, ResponseError error) {
        mResult = result;
        mError = error;
    }

    public T getResult() {
        return mResult;
    }

    /**
     * Since the result can be set later, a response built from an error may end up holding both an
     * error and a result; withError and hasResult are checked independently.
     */
    public void setResult(T result) {
        mResult = result;
    }

    public ResponseError getError() {
        return mError;
    }

    public final boolean withError() {
        return mError != null;
    }

    public final boolean hasResult() {
        return mResult != null;
    }
}
