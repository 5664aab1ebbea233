package com.ellaza.asyncrequest.exceptions;

/**
 * This error indicates that {@link com.ellaza.asyncrequest.SystemContext} is null
 * and you should deliver it before using network
 */
public class NoSystemContextException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare it; it carries no message.
     */
    private static final long serialVersionUID = 1L;
}
