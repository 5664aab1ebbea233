// Stand-in for the app's REST server: an error answer, sent as the app's ErrorContainer JSON {"Code","Message"}.
package com.lorlalin.stubserver;

/** Thrown by a handler; the server answers with this HTTP status and the ErrorContainer body. */
final class ApiException extends RuntimeException {
    static final String NOT_AUTHORIZED = "ERR001";
    static final String ACCESS_DENIED = "ERR002";
    static final String BAD_REQUEST = "ERR003";
    static final String NOT_FOUND = "ERR004";
    static final String ALREADY_EXISTS = "ERR005";
    static final String WRONG_CREDENTIALS = "ERR007";
    static final String NOT_AVAILABLE = "ERR008";
    static final String CARD_EXPIRED = "ERR016";
    static final String UNREACHABLE_ADDRESS = "ERR021";
    static final String SEATING_IS_USED = "ERR022";
    static final String ORDER_EXPIRED = "ERR025";
    static final String SEATING_IS_CLOSED = "ERR026";
    static final String CANNOT_PREAUTHORIZE_CARD = "ERR031";
    static final String RELOAD_ADD_NEW_CARD = "ERR076";
    static final String COULD_NOT_RELOAD = "ERR077";
    static final String COULD_NOT_PROCESS_CARD = "ERR083";
    static final String CREDIT_CARD_REQUIRED = "ERR100";
    static final String SECURE_FORM_REQUIRED = "ERR137";

    final int status;
    final String code;

    ApiException(int status, String code, String message) {
        super(message);
        this.status = status;
        this.code = code;
    }

    static ApiException badRequest(String message) {
        return new ApiException(400, BAD_REQUEST, message);
    }

    static ApiException notFound(String what) {
        return new ApiException(404, NOT_FOUND, what + " not found.");
    }
}
