/*
 * Groups the descriptions of the cardholder profile fields, each under its own JSON key: birth
 * date, email, first name, language, last name, phone, postal code and gender. Gson fills all
 * eight members. Getters exist only for birth date, postal code and gender, while postal code and
 * gender are also public fields. Parceling writes each member as a nested Parcelable in a fixed
 * order, and the parcel constructor reads them back in that same order, each with a class loader
 * passed so the nested type can be resolved.
 */
package com.lorlalin.core.api.model.loyaltyProgram;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CardHolderProfileFields implements Parcelable, Serializable{
    @SerializedName("CardHolderBirthDate")
    @Expose
    protected CardHolderField cardHolderBirthDate;

    @SerializedName("CardHolderEmail")
    @Expose
    protected CardHolderEmail cardHolderEmail;

    @SerializedName("CardHolderFirstName")
    @Expose
    protected CardHolderFirstName cardHolderFirstName;

    @SerializedName("CardHolderLanguage")
    @Expose
    protected CardHolderLanguage cardHolderLanguage;

    @SerializedName("CardHolderLastName")
    @Expose
    protected CardHolderLastName cardHolderLastName;

    @SerializedName("CardHolderPhone")
    @Expose
    protected CardHolderPhone cardHolderPhone;

    @SerializedName("CardHolderPostalCode")
    @Expose
    public CardHolderField cardHolderPostalCode;

    @SerializedName("CardHolderGender")
    @Expose
    public CardHolderField cardHolderGender;

    public CardHolderField getCardHolderBirthDate() {
        return cardHolderBirthDate;
    }

    public CardHolderField getCardHolderPostalCode() {
        return cardHolderPostalCode;
    }

    public CardHolderField getCardHolderGender() {
        return cardHolderGender;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores each member's class name ahead of its data, and a null member is
        // written as a null marker. readParcelable then returns null for that member rather than
        // failing.
        dest.writeParcelable(this.cardHolderBirthDate, flags);
        dest.writeParcelable(this.cardHolderEmail, flags);
        dest.writeParcelable(this.cardHolderFirstName, flags);
        dest.writeParcelable(this.cardHolderLanguage, flags);
        dest.writeParcelable(this.cardHolderLastName, flags);
        dest.writeParcelable(this.cardHolderPhone, flags);
        dest.writeParcelable(this.cardHolderPostalCode, flags);
        dest.writeParcelable(this.cardHolderGender, flags);
    }

    /**
     * No-argument constructor that leaves every member null until Gson or other code assigns it.
     */
    public CardHolderProfileFields() {
    }

    /**
     * The eight reads must keep writeToParcel's order. Adding or moving a member on only one side
     * shifts every later value into the wrong field.
     */
    protected CardHolderProfileFields(Parcel in) {
        this.cardHolderBirthDate = in.readParcelable(CardHolderBirthDate.class.getClassLoader());
        this.cardHolderEmail = in.readParcelable(CardHolderEmail.class.getClassLoader());
        this.cardHolderFirstName = in.readParcelable(CardHolderFirstName.class.getClassLoader());
        this.cardHolderLanguage = in.readParcelable(CardHolderLanguage.class.getClassLoader());
        this.cardHolderLastName = in.readParcelable(CardHolderLastName.class.getClassLoader());
        this.cardHolderPhone = in.readParcelable(CardHolderPhone.class.getClassLoader());
        this.cardHolderPostalCode = in.readParcelable(CardHolderField.class.getClassLoader());
        this.cardHolderGender = in.readParcelable(CardHolderField.class.getClassLoader());
    }

    public static final Parcelable.Creator<CardHolderProfileFields> CREATOR = new Parcelable.Creator<CardHolderProfileFields>() {
        @Override
        public CardHolderProfileFields createFromParcel(Parcel source) {
            return new CardHolderProfileFields(source);
        }

        @Override
        public CardHolderProfileFields[] newArray(int size) {
            return new CardHolderProfileFields[size];
        }
    };
}
