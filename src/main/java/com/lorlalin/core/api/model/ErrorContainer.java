package com.lorlalin.core.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a non-2xx response, parsed by ErrorChecker: the server error code (e.g. "ERR006") and
 * its message.
 */
public class ErrorContainer {

    @Expose
    @SerializedName("Code")
    String code;

    @Expose
    @SerializedName("Message")
    String message;

    public ErrorContainer() {
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
