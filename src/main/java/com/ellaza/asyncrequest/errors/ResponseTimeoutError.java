package com.ellaza.asyncrequest.errors;

/**
 * Error signaling response timeout.
 */
public class ResponseTimeoutError extends ResponseError {

    /**
     * Has a public String constructor, which createFromParcel needs to rebuild this class.
     */
    public ResponseTimeoutError(String msg) {
        super(msg);
    }
}
