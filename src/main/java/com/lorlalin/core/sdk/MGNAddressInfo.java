/*
 * Holds one customer address as Gson-mapped, Serializable fields, plus a flag marking the default
 * address. Each address part is an MGNDataExchangeObject, which pairs a value with a required
 * flag. The constructor sets every field at once, and there are no setters. Seven fields are
 * public and can be reassigned directly; the rest are package-private and reached from outside the
 * package only through the getters.
 */
package com.lorlalin.core.sdk;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Field describes any address entered by customer
 */

public class MGNAddressInfo implements Serializable {

    /**
     * The SerializedName keys fix the JSON shape: address parts use capitalized keys such as
     * AddressLine1, while the flag below uses defaultAddressFlag. Renaming a Java field leaves the
     * JSON unchanged, but changing a key breaks existing payloads.
     */
    @SerializedName("AddressLine1")
    public MGNDataExchangeObject addressLine1;

    @SerializedName("AddressLine2")
    public MGNDataExchangeObject addressLine2;

    @SerializedName("AddressLine3")
    public MGNDataExchangeObject addressLine3;

    @SerializedName("City")
    public MGNDataExchangeObject city;

    @SerializedName("PostalCode")
    public MGNDataExchangeObject postalCode;

    @SerializedName("State")
    public MGNDataExchangeObject state;

    @SerializedName("Province")
    public MGNDataExchangeObject province;

    /**
     * Package-private from here through buzzCode, so code outside com.lorlalin.core.sdk must go
     * through the getters.
     */
    @SerializedName("Country")
    MGNDataExchangeObject country;

    @SerializedName("PhoneNum")
    MGNDataExchangeObject phoneNumber;

    @SerializedName("PhoneExt")
    MGNDataExchangeObject phoneExt;

    @SerializedName("SuiteNumber")
    MGNDataExchangeObject suiteNumber;

    @SerializedName("BuzzCode")
    MGNDataExchangeObject buzzCode;

     /**
      * A primitive, so a JSON document without this key leaves it false.
      */
     @SerializedName("defaultAddressFlag")
    public boolean defaultAddressFlag;

    /**
     * Constructor
     */
    public MGNAddressInfo(@NonNull MGNDataExchangeObject addressLine1, @NonNull MGNDataExchangeObject addressLine2,
                           @NonNull MGNDataExchangeObject addressLine3, @NonNull MGNDataExchangeObject city,
                           @NonNull MGNDataExchangeObject postalCode, @NonNull MGNDataExchangeObject state,
                           @NonNull MGNDataExchangeObject province, @NonNull MGNDataExchangeObject country,
                           @NonNull MGNDataExchangeObject phoneNumber, @NonNull MGNDataExchangeObject phoneExt,
                           @NonNull MGNDataExchangeObject suiteNumber, @NonNull MGNDataExchangeObject buzzCode,
                           @NonNull boolean defaultAddressFlag) {
        // References are stored as given, with no copying or null checks; the NonNull annotations
        // only state the contract for tools and callers.
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.addressLine3 = addressLine3;
        this.city = city;
        this.postalCode = postalCode;
        this.state = state;
        this.province = province;
        this.country = country;
        this.phoneNumber = phoneNumber;
        this.phoneExt = phoneExt;
        this.suiteNumber = suiteNumber;
        this.buzzCode = buzzCode;
        this.defaultAddressFlag = defaultAddressFlag;
    }

    public MGNDataExchangeObject getAddressLine1() {
        return addressLine1;
    }

    public MGNDataExchangeObject getAddressLine2() {
        return addressLine2;
    }

    public MGNDataExchangeObject getAddressLine3() {
        return addressLine3;
    }

    public MGNDataExchangeObject getCity() {
        return city;
    }

    public MGNDataExchangeObject getPostalCode() {
        return postalCode;
    }

    public MGNDataExchangeObject getState() {
        return state;
    }

    public MGNDataExchangeObject getProvince() {
        return province;
    }

    public MGNDataExchangeObject getCountry() {
        return country;
    }

    public MGNDataExchangeObject getPhoneNumber() {
        return phoneNumber;
    }

    public MGNDataExchangeObject getPhoneExt() {
        return phoneExt;
    }

    public MGNDataExchangeObject getSuiteNumber() {
        return suiteNumber;
    }

    public MGNDataExchangeObject getBuzzCode() {
        return buzzCode;
    }

    public boolean isDefaultAddressFlag() {
        return defaultAddressFlag;
    }
}
