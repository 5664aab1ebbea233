/*
 * A ResponseError for connection failures, built from a message or from a cause.
 */
package com.ellaza.asyncrequest.errors;

/**
 * Error signaling connection issues.
 */
public class ConnectionError extends ResponseError {

    public ConnectionError(String msg) {
        super(msg);
    }

    /**
     * Only the cause's message is kept.
     */
    public ConnectionError(Throwable throwable) {
        super(throwable);
    }
}
