/*
 * Describes one stored payment card, with its type, expiration, number, restaurant and default
 * flag plus nested holder, program, balance and auto-reload objects, which Gson fills from JSON.
 * The private Parcel constructor swaps null strings for "" and null nested objects for each type's
 * EMPTY instance. Code reading an unparcelled card therefore sees no nulls in those fields.
 * writeToParcel uses the same order and turns the EMPTY holder and program back into null.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomerCard implements Parcelable, Serializable {
    /**
     * Fixing the serialization id at 1 keeps Java-serialized forms readable while it is left
     * unchanged.
     */
    private static final long serialVersionUID = 1L;
    @Expose
    @SerializedName("Id")
    String cardId;
    @Expose
    @SerializedName("CardType")
    String cardType;
    @Expose
    @SerializedName("ExpirationDate")
    String expirationDate;
    @Expose
    @SerializedName("Number")
    String number;
    @Expose
    @SerializedName("RestaurantId")
    int restaurantId;
    @Expose
    @SerializedName("RestaurantName")
    String restaurantName;
    @Expose
    @SerializedName("DefaultCardFlag")
    boolean defaultCardFlag = Boolean.FALSE;
    @Expose
    @SerializedName("CardHolderData")
    CardHolderData cardHolderData;
    @Expose
    @SerializedName("ClientAppName")
    String clientAppName;
    @Expose
    @SerializedName("PaymentCardProgram")
    PaymentCardProgram paymentCardProgram;
    @Expose
    @SerializedName("AutoReloadSettings")
    AutoReloadSettings autoReloadSettings;

    @Expose
    @SerializedName("PaymentCardBalance")
    PaymentCardBalance paymentCardBalance;

    public void setPaymentCardBalance(PaymentCardBalance paymentCardBalance) {
        this.paymentCardBalance = paymentCardBalance;
    }

    public PaymentCardBalance getPaymentCardBalance() {
        return paymentCardBalance;
    }

    public CustomerCard() {

    }

    private CustomerCard(Parcel in) {
        // readValue needs a class loader to resolve the nested Parcelable classes, and this
        // class's own loader is used.
        ClassLoader classLoader = getClass().getClassLoader();
        // cardId is not defaulted, so it can still be null after unparcelling, and the same holds
        // for clientAppName.
        cardId = in.readString();

        cardType = in.readString();
        if (cardType == null) cardType = "";

        expirationDate = in.readString();
        if (expirationDate == null) expirationDate = "";

        number = in.readString();
        if (number == null) number = "";

        restaurantId = in.readInt();

        restaurantName = in.readString();
        if (restaurantName == null) restaurantName = "";

        // Any positive int reads as true, and writeToParcel stores 1 or 0.
        defaultCardFlag = (in.readInt() > 0 ? true : false);

        // readValue returns null for a value written as null, which is how writeToParcel stores an
        // EMPTY or missing holder, and the EMPTY constant takes its place here.
        cardHolderData = (CardHolderData) in.readValue(classLoader);
        if (cardHolderData == null) cardHolderData = CardHolderData.EMPTY;

        clientAppName = in.readString();

        paymentCardProgram = (PaymentCardProgram) in.readValue(classLoader);
        if (paymentCardProgram == null) paymentCardProgram = PaymentCardProgram.EMPTY;

        paymentCardBalance = (PaymentCardBalance) in.readValue(classLoader);
        if (paymentCardBalance == null) paymentCardBalance = PaymentCardBalance.EMPTY;


        autoReloadSettings = (AutoReloadSettings) in.readValue(classLoader);
        if (autoReloadSettings == null) autoReloadSettings = AutoReloadSettings.EMPTY;

    }

    public boolean getDefaultCardFlag() {
        return defaultCardFlag;
    }

    public void setDefaultCardFlag(boolean defaultCardFlag) {
        this.defaultCardFlag = defaultCardFlag;
    }

    public String getCardId() {
        return cardId;
    }

    public String getCardType() {
        return cardType;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getNumber() {
        return number;
    }

    public int getRestaurantId() {
        return restaurantId;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public String getClientAppName() {
        return clientAppName;
    }

    public PaymentCardProgram getPaymentCardProgram() {
        return paymentCardProgram;
    }

    public CardHolderData getCardHolderData() {
        return cardHolderData;
    }

    public void setCardNumber(String number) {
        this.number = number;
    }

    public AutoReloadSettings getAutoReloadSettings() {
        return autoReloadSettings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardId);
        dest.writeString(cardType);
        dest.writeString(expirationDate);
        dest.writeString(number);
        dest.writeInt(restaurantId);
        dest.writeString(restaurantName);
        dest.writeInt(defaultCardFlag ? 1 : 0);
        // Writing null for the shared EMPTY instance keeps that singleton out of the Parcel. The
        // reader maps null back to EMPTY, so identity checks against EMPTY still hold after a
        // round trip.
        dest.writeValue(cardHolderData == CardHolderData.EMPTY ? null : cardHolderData);
        dest.writeString(clientAppName);
        dest.writeValue(paymentCardProgram == PaymentCardProgram.EMPTY ? null : paymentCardProgram);
        // Balance and auto-reload settings are written as they are, including their EMPTY
        // instances.
        dest.writeValue(paymentCardBalance);
        dest.writeValue(autoReloadSettings);
    }

    public static final Creator<CustomerCard> CREATOR = new Creator<CustomerCard>() {

        @Override
        public CustomerCard createFromParcel(Parcel in) {
            return new CustomerCard(in);
        }

        @Override
        public CustomerCard[] newArray(int size) {
            return new CustomerCard[size];
        }
    };
}
