package com.lorlalin.core.sdk;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One value a host app exchanges with the SDK, e.g. the customer's e-mail, together with whether
 * the SDK requires it. A required object whose value is null makes MGNCustomerInfo invalid.
 */
public class MGNDataExchangeObject implements Serializable {

    @SerializedName("value")
    private String value;

    @SerializedName("isRequired")
    private boolean isRequired;

    public MGNDataExchangeObject(String value, boolean isRequired) {
        this.value = value;
        this.isRequired = isRequired;
    }

    public String getValue() {
        return value;
    }

    public boolean isRequired() {
        return isRequired;
    }
}
