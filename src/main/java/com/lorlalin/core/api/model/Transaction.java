/*
 * Records one card transaction: the card, the linked customer order, the operation, the time, four
 * flags and amounts in money and points. Gson fills it, and it is carried through a Parcel.
 * writeToParcel writes each nullable Boolean as a byte and each nullable Double as a primitive
 * double, using 0 for null. After unparceling, the flags are therefore false and the amounts 0.0
 * rather than null. The Parcel constructor reads the same sequence back.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Transaction  implements Parcelable, Serializable {
    protected Transaction(Parcel in) {
        cardId = in.readInt();
        cardNumber = in.readString();
        // A null order written by writeParcelable reads back as null. Classes load through
        // CustomerOrder's class loader.
        customerOrder = in.readParcelable(CustomerOrder.class.getClassLoader());
        id = in.readInt();
        operationName = in.readString();
        OperationType = in.readString();
        transactionTime = in.readString();
        // same order as in writeToParcel
        isCancel = in.readByte() != 0;
        isCommit = in.readByte() != 0;
        isBatch = in.readByte() != 0;
        isTransfer = in.readByte() != 0;
        // Autoboxing stores non-null Doubles here, so an amount that was null when written comes
        // back as 0.0.
        totalAmount = in.readDouble();
        totalAmountInPoints = in.readDouble();
        totalAvailableAmountInPoints = in.readDouble();
    }

    /**
     * Android looks up this factory by the name CREATOR to rebuild transactions from a parcel.
     */
    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel in) {
            return new Transaction(in);
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };

    @Expose
    @SerializedName("CardId")
    int cardId;
    @Expose
    @SerializedName("CardNumber")
    String cardNumber;
    @Expose
    @SerializedName("CustomerOrder")
    CustomerOrder customerOrder;
    @Expose
    @SerializedName("Id")
    int id;
    @Expose
    @SerializedName("OperationName")
    String operationName;
    @Expose
    @SerializedName("OperationType")
    String OperationType;
    @Expose
    @SerializedName("TotalAmount")
    Double totalAmount;
    @Expose
    @SerializedName("TransactionTime")
    String transactionTime;
    @Expose
    @SerializedName("IsBatch")
    Boolean isBatch;
    @Expose
    @SerializedName("IsCancel")
    Boolean isCancel;
    @Expose
    @SerializedName("IsTransfer")
    Boolean isTransfer;
    @Expose
    @SerializedName("IsCommit")
    Boolean isCommit;
    @Expose
    @SerializedName("TotalAmountInPoints")
    Double totalAmountInPoints;
    @Expose
    @SerializedName("TotalAvailableAmountInPoints")
    Double totalAvailableAmountInPoints;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(cardId);
        parcel.writeString(cardNumber);
        parcel.writeParcelable(customerOrder, i);
        parcel.writeInt(id);
        parcel.writeString(operationName);
        parcel.writeString(OperationType);
        parcel.writeString(transactionTime);
        // Boolean.TRUE.equals treats null as false, so no unboxing NullPointerException occurs.
        // The flags are written in the order cancel, commit, batch, transfer.
        parcel.writeByte((byte) (Boolean.TRUE.equals(isCancel) ? 1 : 0));
        parcel.writeByte((byte) (Boolean.TRUE.equals(isCommit) ? 1 : 0));
        parcel.writeByte((byte) (Boolean.TRUE.equals(isBatch) ? 1 : 0));
        parcel.writeByte((byte) (Boolean.TRUE.equals(isTransfer) ? 1 : 0));
        // writeDouble takes a primitive, so null amounts are written as 0.
        parcel.writeDouble(totalAmount != null ? totalAmount : 0d);
        parcel.writeDouble(totalAmountInPoints != null ? totalAmountInPoints : 0d);
        parcel.writeDouble(totalAvailableAmountInPoints != null ? totalAvailableAmountInPoints : 0d);
    }
}
