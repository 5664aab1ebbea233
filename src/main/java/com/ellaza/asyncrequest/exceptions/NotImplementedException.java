package com.ellaza.asyncrequest.exceptions;

/**
 * This exception should be thrown if something is not implemented way it should work
 */
public class NotImplementedException extends RuntimeException {
    /**
     * Unchecked; only the implicit no-argument constructor exists, so it has no message.
     */
    private static final long serialVersionUID = 1L;
}
