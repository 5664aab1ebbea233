package com.lorlalin.core.new_arch.data.source.remote;

import android.support.annotation.Nullable;

import com.ellaza.asyncrequest.Response;

/**
 * Outcome of a remote call, built from the request library's Response: the result as body on
 * success, the error's message otherwise.
 */
public class ApiResponse<T> {

    private final boolean mSuccessful;

    @Nullable
    public final T body;

    @Nullable
    public final String errorMessage;

    public ApiResponse(Response<T> response) {
        if (response.withError()) {
            mSuccessful = false;
            body = null;
            errorMessage = response.getError().getMessage();
        } else {
            mSuccessful = true;
            body = response.getResult();
            errorMessage = null;
        }
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }
}
