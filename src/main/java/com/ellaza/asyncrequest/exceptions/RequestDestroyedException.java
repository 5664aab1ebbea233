/*
 * A checked exception with no message or fields; code that throws it must declare or catch it.
 */
package com.ellaza.asyncrequest.exceptions;

public class RequestDestroyedException extends Exception {
    private static final long serialVersionUID = 1L;
}
