/*
 * Holds one card transaction record received through Gson from the exposed JSON keys: the amounts,
 * operation name and type, time, card id and number, and the deduct value. It is parcelled field
 * by field, with the Parcel constructor reading cardId first and transactionTime last, matching
 * writeToParcel. There is no public constructor, so instances come from deserialization or from
 * CREATOR.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Represents the details of payment card transaction
 */

public class PaymentCardTransaction implements Serializable, Parcelable{

    @Expose
    @SerializedName("TotalAmount")
    double totalAmount;
    @Expose
    @SerializedName("TotalAvailableAmount")
    double totalAvailableAmount;
    @Expose
    @SerializedName("OperationName")
    String operationName;

    @Expose
    @SerializedName("TransactionTime")
    String transactionTime;

    @Expose
    @SerializedName("CardId")
    int cardId;

    @Expose
    @SerializedName("CardNumber")
    String cardNumber;

    /**
     * Deduct is kept as the raw string from the reply; this class does not parse it.
     */
    @Expose
    @SerializedName("Deduct")
    String deduct;

    @Expose
    @SerializedName("OperationType")
    String operationType;

    public String getTransactionTime() {
        return transactionTime;
    }

    public int getCardId() {
        return cardId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getOperationName() {
        return operationName;
    }

    public String getDeduct() {
        return deduct;
    }

    public String getOperationType() {
        return operationType;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public double getTotalAvailableAmount() {
        return totalAvailableAmount;
    }

    /**
     * The read order differs from the field declaration order but must stay identical to
     * writeToParcel: one int, four strings, two doubles, then one string.
     */
    protected PaymentCardTransaction(Parcel in) {
        cardId = in.readInt();
        cardNumber = in.readString();
        operationName = in.readString();
        deduct = in.readString();
        operationType = in.readString();
        totalAmount = in.readDouble();
        totalAvailableAmount = in.readDouble();
        transactionTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this sequence must be repeated in the Parcel constructor, or values land
        // in the wrong fields.
        dest.writeInt(cardId);
        dest.writeString(cardNumber);
        dest.writeString(operationName);
        dest.writeString(deduct);
        dest.writeString(operationType);
        dest.writeDouble(totalAmount);
        dest.writeDouble(totalAvailableAmount);
        dest.writeString(transactionTime);
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are included.
        return 0;
    }


    public static final Parcelable.Creator<PaymentCardTransaction> CREATOR = new Parcelable.Creator<PaymentCardTransaction>() {
        @Override
        public PaymentCardTransaction createFromParcel(Parcel in) {
            return new PaymentCardTransaction(in);
        }

        @Override
        public PaymentCardTransaction[] newArray(int size) {
            return new PaymentCardTransaction[size];
        }
    };
}
