/*
 * A ResponseError that carries only a message string.
 */
package com.ellaza.asyncrequest.errors;

public class NoResultError extends ResponseError {
    private static final long serialVersionUID = 1L;

    public NoResultError(String msg) {
        super(msg);
    }
}
