/*
 * Carries an address's server id, three street lines, city, postal code, province, state, country,
 * phone and default-delivery flag, with accessors for the fields callers read or change. Equality
 * and hashing cover only the fields that describe the place, and treat null and empty text alike,
 * so an address built by hand compares equal to a stored one with the same text. The Parcel form
 * writes and reads every field in one fixed order.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Postal address of a restaurant or a customer's delivery address. Parsed by Gson, sent back in
 * the customer profile, passed as a Parcel and also Serializable.
 */
public class Address implements Parcelable, Serializable {

    /**
     * Fixed so that Java serialization does not derive an id from the class shape; an incompatible
     * change to the fields needs a new value.
     */
    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("Id")
    int id;

    @Expose
    @SerializedName("AddressLine1")
    String addressLine1;

    @Expose
    @SerializedName("AddressLine2")
    String addressLine2;

    @Expose
    @SerializedName("AddressLine3")
    String addressLine3;

    @Expose
    @SerializedName("City")
    String city;

    @Expose
    @SerializedName("PostalCode")
    String postalCode;

    @Expose
    @SerializedName("Province")
    String province;

    @Expose
    @SerializedName("State")
    String state;

    @Expose
    @SerializedName("Country")
    String country;

    @Expose
    @SerializedName("PhoneNumber")
    String phoneNumber;

    /**
     * Marks the customer's default delivery address. It takes part in equals, so the same place
     * with a different flag counts as a different address.
     */
    @Expose
    @SerializedName("DefaultDeliveryAddressFlag")
    boolean defaultDeliveryAddressFlag;

    /**
     * Empty constructor used by Gson, which then sets the fields from JSON.
     */
    public Address() {
    }

    /**
     * Vault address: only the postal code and the street line are known.
     */
    public Address(String postalCode, String addressLine1) {
        this.postalCode = postalCode;
        this.addressLine1 = addressLine1;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Address(Parcel in) {
        id = in.readInt();
        addressLine1 = in.readString();
        addressLine2 = in.readString();
        addressLine3 = in.readString();
        city = in.readString();
        postalCode = in.readString();
        province = in.readString();
        state = in.readString();
        country = in.readString();
        phoneNumber = in.readString();
        // The flag travels as an int, 1 for true and 0 for false.
        defaultDeliveryAddressFlag = in.readInt() > 0;
    }

    public int getId() {
        return id;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public void setAddressLine3(String addressLine3) {
        this.addressLine3 = addressLine3;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean getDefaultDeliveryAddressFlag() {
        return defaultDeliveryAddressFlag;
    }

    public void setDefaultDeliveryAddressFlag(boolean defaultDeliveryAddressFlag) {
        this.defaultDeliveryAddressFlag = defaultDeliveryAddressFlag;
    }

    /**
     * Two addresses are equal when the lines, city, postal code, state, province and default flag
     * match; null and "" count as the same. The server id, country and phone are not compared, so
     * an address typed in by a host app matches the stored one it describes.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Address)) {
            return false;
        }
        Address other = (Address) o;
        // Example: if the lines and city are equal, the postal code is null on one side and "" on
        // the other, and the flags match, the addresses are equal. The same two with flags true
        // and false are not equal.
        return defaultDeliveryAddressFlag == other.defaultDeliveryAddressFlag
                && same(addressLine1, other.addressLine1)
                && same(addressLine2, other.addressLine2)
                && same(addressLine3, other.addressLine3)
                && same(city, other.city)
                && same(postalCode, other.postalCode)
                && same(state, other.state)
                && same(province, other.province);
    }

    @Override
    public int hashCode() {
        // Starts from the flag and folds in, multiplying by 31 at each step, exactly the fields
        // equals compares, so equal addresses that differ in id, country or phone still hash
        // alike.
        int result = defaultDeliveryAddressFlag ? 1 : 0;
        result = 31 * result + hash(addressLine1);
        result = 31 * result + hash(addressLine2);
        result = 31 * result + hash(addressLine3);
        result = 31 * result + hash(city);
        result = 31 * result + hash(postalCode);
        result = 31 * result + hash(state);
        result = 31 * result + hash(province);
        return result;
    }

    private static boolean same(String a, String b) {
        // Maps null to "" before comparing, so a missing line and a blank one match.
        return TextUtils.equals(a == null ? "" : a, b == null ? "" : b);
    }

    private static int hash(String s) {
        // Null hashes as 0 instead of throwing.
        return s == null ? 0 : s.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor, so a new field has to be added to both at
        // the same place.
        dest.writeInt(id);
        dest.writeString(addressLine1);
        dest.writeString(addressLine2);
        dest.writeString(addressLine3);
        dest.writeString(city);
        dest.writeString(postalCode);
        dest.writeString(province);
        dest.writeString(state);
        dest.writeString(country);
        dest.writeString(phoneNumber);
        dest.writeInt(defaultDeliveryAddressFlag ? 1 : 0);
    }

    /**
     * Static CREATOR through which Android rebuilds an Address from a Parcel.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
