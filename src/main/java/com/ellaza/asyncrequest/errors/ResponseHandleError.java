package com.ellaza.asyncrequest.errors;

/**
 * Error signaling issue happened in handling response.
 */
public class ResponseHandleError extends ResponseError {

    public ResponseHandleError(String msg) {
        super(msg);
    }

    /**
     * Keeps only the cause's message; the throwable is not stored as cause.
     */
    public ResponseHandleError(Throwable throwable) {
        super(throwable);
    }

}
