/*
 * Marks a rejected or unauthorized API key; ErrorChecker throws it for codes ERR001 and ERR006,
 * and for a 403 with an empty body.
 */
package com.lorlalin.core.managers.errors;

public class InvalidAPIKeyError extends ApiError {

    private static final long serialVersionUID = 1L;

    public static final String ERROR_CODE_NOT_AUTHORIZED = "ERR001";
    public static final String ERROR_CODE_INVALID_API_KEY = "ERR006";

    /**
     * The match ignores case, and a null code gives false.
     */
    public static boolean isInvalidAPIKeyError(String errCode) {
        return ERROR_CODE_NOT_AUTHORIZED.equalsIgnoreCase(errCode) || ERROR_CODE_INVALID_API_KEY.equalsIgnoreCase(errCode);
    }

    public InvalidAPIKeyError(String msg) {
        super(msg);
    }

    public InvalidAPIKeyError(String errCode, String msg){
        super(errCode, msg);
    }
}
