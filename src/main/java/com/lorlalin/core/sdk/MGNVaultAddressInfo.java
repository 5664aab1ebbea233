/*
 * Address holder of three exchange values that Gson maps to the JSON keys streetName, streetNumber
 * and postalCode. isRequired has no annotation, so Gson uses its field name; the constructor
 * always overwrites its true default.
 */
package com.lorlalin.core.sdk;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MGNVaultAddressInfo implements Serializable {

    @SerializedName("streetName")
    MGNDataExchangeObject streetName;

    @SerializedName("streetNumber")
    MGNDataExchangeObject streetNumber;

    @SerializedName("postalCode")
    MGNDataExchangeObject postalCode;

    boolean isRequired = true;

    MGNVaultAddressInfo(@NonNull MGNDataExchangeObject streetName, @NonNull MGNDataExchangeObject streetNumber, @NonNull MGNDataExchangeObject postalCode, boolean required) {
        this.streetName = streetName;
        this.streetNumber = streetNumber;
        this.postalCode = postalCode;
        isRequired = required;
    }
}
