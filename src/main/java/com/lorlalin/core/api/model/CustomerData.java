/*
 * Carries a card holder's personal details, namely first and last name, email, phone, postal code,
 * language, gender, birth date and loyalty program name. It also holds a client app name and a
 * password string, all mapped by Gson to JSON keys such as "First" and "Last". Every field is a
 * String, and all eleven go through the Parcel in one fixed order. Each field has a plain getter
 * and setter with no checks, so any of them may be null.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerData implements Parcelable {

    /**
     * Maps from the JSON key "First", while cardHolderLastName maps from "Last".
     */
    @Expose
    @SerializedName("First")
    String cardHolderFirstName;
    @Expose
    @SerializedName("ClientAppName")
    String clientAppName;
    /**
     * Sent and received under the JSON key "Password". The class does no encoding of its own, so
     * Gson writes whatever string was set.
     */
    @Expose
    @SerializedName("Password")
    String encryptedPassword;
    @Expose
    @SerializedName("Email")
    String cardHolderEmail;
    @Expose
    @SerializedName("PostalCode")
    String cardHolderPostalCode;
    /**
     * Kept as a free-form String with no number parsing, so leading zeros or a plus sign survive
     * unchanged.
     */
    @Expose
    @SerializedName("PhoneNumber")
    String cardHolderPhone;
    @Expose
    @SerializedName("LanguageCode")
    String cardHolderLanguage;
    @Expose
    @SerializedName("Gender")
    String cardHolderGender;
    @Expose
    @SerializedName("LoyaltyProgramName")
    String loyaltyProgramName;
    /**
     * The birth date is a plain String, so its format is whatever the server sends or the caller
     * sets.
     */
    @Expose
    @SerializedName("BirthDate")
    String cardHolderBirthDate;
    @Expose
    @SerializedName("Last")
    String cardHolderLastName;

    public CustomerData() {

    }

    /**
     * Being private, this constructor is reached only through CREATOR. readString yields null for
     * a string written as null, so null fields stay null after a round trip.
     */
    private CustomerData(Parcel in) {
        cardHolderFirstName = in.readString();
        clientAppName = in.readString();
        encryptedPassword = in.readString();
        cardHolderEmail = in.readString();
        cardHolderPostalCode = in.readString();
        cardHolderPhone = in.readString();
        cardHolderLanguage = in.readString();
        cardHolderGender = in.readString();
        loyaltyProgramName = in.readString();
        cardHolderBirthDate = in.readString();
        cardHolderLastName = in.readString();
    }

    public String getCardHolderFirstName() {
        return cardHolderFirstName;
    }

    public String getClientAppName() {
        return clientAppName;
    }

    public String getEncryptedPassword() {
        return encryptedPassword;
    }

    public String getCardHolderEmail() {
        return cardHolderEmail;
    }

    public String getCardHolderPostalCode() {
        return cardHolderPostalCode;
    }

    public String getCardHolderPhone() {
        return cardHolderPhone;
    }

    public String getCardHolderLanguage() {
        return cardHolderLanguage;
    }

    public String getCardHolderGender() {
        return cardHolderGender;
    }

    public String getLoyaltyProgramName() {
        return loyaltyProgramName;
    }

    public String getCardHolderBirthDate() {
        return cardHolderBirthDate;
    }

    public String getCardHolderLastName() {
        return cardHolderLastName;
    }

    /**
     * The setters store values unchanged, with no trimming or format check on email, phone, postal
     * code or birth date.
     */
    public void setCardHolderFirstName(String cardHolderFirstName) {
        this.cardHolderFirstName = cardHolderFirstName;
    }

    public void setClientAppName(String clientAppName) {
        this.clientAppName = clientAppName;
    }

    public void setEncryptedPassword(String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
    }

    public void setCardHolderEmail(String cardHolderEmail) {
        this.cardHolderEmail = cardHolderEmail;
    }

    public void setCardHolderPostalCode(String cardHolderPostalCode) {
        this.cardHolderPostalCode = cardHolderPostalCode;
    }

    public void setCardHolderPhone(String cardHolderPhone) {
        this.cardHolderPhone = cardHolderPhone;
    }

    public void setCardHolderLanguage(String cardHolderLanguage) {
        this.cardHolderLanguage = cardHolderLanguage;
    }

    public void setCardHolderGender(String cardHolderGender) {
        this.cardHolderGender = cardHolderGender;
    }

    public void setLoyaltyProgramName(String loyaltyProgramName) {
        this.loyaltyProgramName = loyaltyProgramName;
    }

    public void setCardHolderBirthDate(String cardHolderBirthDate) {
        this.cardHolderBirthDate = cardHolderBirthDate;
    }

    public void setCardHolderLastName(String cardHolderLastName) {
        this.cardHolderLastName = cardHolderLastName;
    }

    /**
     * Android finds this static field by name to unparcel CustomerData, and newArray supplies
     * typed arrays for array reads.
     */
    public static final Parcelable.Creator<CustomerData> CREATOR = new Parcelable.Creator<CustomerData>() {

        @Override
        public CustomerData createFromParcel(Parcel in) {
            return new CustomerData(in);
        }

        @Override
        public CustomerData[] newArray(int size) {
            return new CustomerData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads the fields
        dest.writeString(cardHolderFirstName);
        dest.writeString(clientAppName);
        dest.writeString(encryptedPassword);
        dest.writeString(cardHolderEmail);
        dest.writeString(cardHolderPostalCode);
        dest.writeString(cardHolderPhone);
        dest.writeString(cardHolderLanguage);
        dest.writeString(cardHolderGender);
        dest.writeString(loyaltyProgramName);
        dest.writeString(cardHolderBirthDate);
        dest.writeString(cardHolderLastName);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
