/*
 * Carries a customer's profile as Gson-mapped, Serializable fields. Each scalar entry is an
 * MGNDataExchangeObject holding a value and a required flag. It also holds a list of delivery
 * addresses and a flag saying whether addresses are required.
 * MGNCustomerInfoRequiredFieldValidator reflects over the declared MGNDataExchangeObject fields to
 * reject required entries whose values are null. MGNCustomerInfoNotNullWrap rebuilds an instance
 * in which null entries become empty ones.
 */
package com.lorlalin.core.sdk;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * This field describes ALL information about customer
 */

public class MGNCustomerInfo implements Serializable {

    /**
     * The reflective validator checks every field of type MGNDataExchangeObject declared in this
     * class. Adding such a field extends validation automatically, and changing a field's type
     * removes it from validation.
     */
    @SerializedName("customerExternalId")
    private MGNDataExchangeObject customerExternalId;

    @SerializedName("email")
    private MGNDataExchangeObject email;

    @SerializedName("firstName")
    private MGNDataExchangeObject firstName;

    @SerializedName("lastName")
    private MGNDataExchangeObject lastName;

    @SerializedName("middleName")
    private MGNDataExchangeObject middleName;

    @SerializedName("avatarURL")
    private MGNDataExchangeObject avatarURL;

    @SerializedName("phone")
    private MGNDataExchangeObject phone;

    @SerializedName("deliveryAddresses")
    private List<MGNAddressInfo> deliveryAddresses;

    /**
     * Unlike the other fields it has no SerializedName, so its JSON key comes from Gson's field
     * naming; the initializer is always overwritten by the constructor.
     */
    private boolean isDeliveryAddressRequired = false;


    /**
     * Arguments are stored as given, with no copies or null checks; null handling happens later in
     * the wrapper and the validator.
     */
    public MGNCustomerInfo(@NonNull MGNDataExchangeObject customerExternalId, @NonNull MGNDataExchangeObject email,
                           @NonNull MGNDataExchangeObject firstName, @NonNull MGNDataExchangeObject lastName,
                           @NonNull MGNDataExchangeObject middleName, @NonNull MGNDataExchangeObject avatarURL,
                           @NonNull MGNDataExchangeObject phone, @NonNull List<MGNAddressInfo> deliveryAddresses,
                           boolean isDeliveryAddressRequird) {
        this.customerExternalId = customerExternalId;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.middleName = middleName;
        this.avatarURL = avatarURL;
        this.phone = phone;
        this.deliveryAddresses = deliveryAddresses;
        this.isDeliveryAddressRequired = isDeliveryAddressRequird;
    }

    public MGNDataExchangeObject getCustomerExternalId() {
        return customerExternalId;
    }

    public void setCustomerExternalId(MGNDataExchangeObject customerExternalId) {
        this.customerExternalId = customerExternalId;
    }

    public MGNDataExchangeObject getEmail() {
        return email;
    }

    public void setEmail(MGNDataExchangeObject email) {
        this.email = email;
    }

    public MGNDataExchangeObject getFirstName() {
        return firstName;
    }

    public void setFirstName(MGNDataExchangeObject firstName) {
        this.firstName = firstName;
    }

    public MGNDataExchangeObject getLastName() {
        return lastName;
    }

    public void setLastName(MGNDataExchangeObject lastName) {
        this.lastName = lastName;
    }

    public MGNDataExchangeObject getMiddleName() {
        return middleName;
    }

    public void setMiddleName(MGNDataExchangeObject middleName) {
        this.middleName = middleName;
    }

    public MGNDataExchangeObject getAvatarURL() {
        return avatarURL;
    }

    public void setAvatarURL(MGNDataExchangeObject avatarURL) {
        this.avatarURL = avatarURL;
    }

    public MGNDataExchangeObject getPhone() {
        return phone;
    }

    public void setPhone(MGNDataExchangeObject phone) {
        this.phone = phone;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this object's
     * addresses.
     */
    public List<MGNAddressInfo> getDeliveryAddresses() {
        return deliveryAddresses;
    }

    public void setDeliveryAddresses(List<MGNAddressInfo> deliveryAddresses) {
        this.deliveryAddresses = deliveryAddresses;
    }

    public boolean isDeliveryAddressRequired() {
        return isDeliveryAddressRequired;
    }

    public void setDeliveryAddressRequired(boolean deliveryAddressRequird) {
        isDeliveryAddressRequired = deliveryAddressRequird;
    }
}
