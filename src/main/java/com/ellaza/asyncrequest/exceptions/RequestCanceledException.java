/*
 * A checked InterruptedException, so catch blocks for interruption also receive it.
 */
package com.ellaza.asyncrequest.exceptions;

public class RequestCanceledException extends InterruptedException {
    private static final long serialVersionUID = 1L;
}
