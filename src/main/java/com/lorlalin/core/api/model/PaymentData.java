/*
 * Builds the payment payload that Gson sends as JSON; the tip, total and per-payment amounts are
 * stored as price strings from Utils.formatPrice, and zero or negative amounts become "0.0". One
 * constructor takes a list of PaymentUnitDouble and converts each entry to a PaymentUnit with a
 * formatted amount. The others take a single payment method and, optionally, a loyalty amount. The
 * parcel carries the strings, the tax list and the loyalty amount, then a payment count followed
 * by each payment's method and amount, and the Parcel constructor reads them back in that order.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PaymentData implements Parcelable {

    @Expose
    @SerializedName("PaymentMethod")
    String paymentMethod;
    @Expose
    @SerializedName("ExternalPaymentId")
    String externalPaymentId;
    @Expose
    @SerializedName("TipAmount")
    String tipAmount;
    @Expose
    @SerializedName("TotalAmount")
    String totalAmount;
    @Expose
    @SerializedName("Taxes")
    List<TableCheckTax> taxes;

    @Expose
    @SerializedName("Payments")
    List<PaymentUnit> payments;

    @Expose
    @SerializedName("LoyaltyAmount")
    String loyaltyAmount;

    public PaymentData() {}


    /**
     * Leaves paymentMethod and loyaltyAmount null; the split by method lives in payments instead.
     */
    public PaymentData(@NonNull List<PaymentUnitDouble> payments, String externalPaymentId, double tipAmount, double totalAmount, List<TableCheckTax> taxes) {
        this.payments = formatPayments(payments);
        this.externalPaymentId = externalPaymentId;
        // Example: a tip of 0 or -2 is stored as "0.0", and a positive tip goes through
        // Utils.formatPrice with its second argument set to true.
        this.tipAmount = tipAmount > 0 ? Utils.formatPrice(tipAmount, true) : "0.0";
        this.totalAmount = totalAmount > 0 ? Utils.formatPrice(totalAmount, true) : "0.0";
        this.taxes = taxes;
    }

    public PaymentData(String paymentMethod, String externalPaymentId, double tipAmount, double totalAmount, List<TableCheckTax> taxes) {
        this.paymentMethod = paymentMethod;
        this.externalPaymentId = externalPaymentId;
        this.tipAmount = tipAmount > 0 ? Utils.formatPrice(tipAmount, true) : "0.0";
        this.totalAmount = totalAmount > 0 ? Utils.formatPrice(totalAmount, true) : "0.0";
        this.taxes = taxes;
    }

    /**
     * Stores loyaltyAmount as given, without the formatting applied to the tip and total.
     */
    public PaymentData(String paymentMethod, String externalPaymentId, double tipAmount, double totalAmount, List<TableCheckTax> taxes, String loyaltyAmount) {
        this.paymentMethod = paymentMethod;
        this.externalPaymentId = externalPaymentId;
        this.tipAmount = tipAmount > 0 ? Utils.formatPrice(tipAmount, true) : "0.0";
        this.totalAmount = totalAmount > 0 ? Utils.formatPrice(totalAmount, true) : "0.0";
        this.taxes = taxes;
        this.loyaltyAmount = loyaltyAmount;
    }

    public PaymentData(Parcel in) {
        paymentMethod = in.readString();
        externalPaymentId = in.readString();
        tipAmount = in.readString();
        totalAmount = in.readString();
        // taxes is set to a new list first because readList appends into a list that already
        // exists.
        taxes = new ArrayList<>();
        // PaymentData's class loader is used to resolve the type of each tax entry.
        in.readList(taxes, getClass().getClassLoader());
        loyaltyAmount = in.readString();
        // PaymentUnit is not Parcelable: each entry travels as its method and amount, after the count.
        int count = in.readInt();
        // A count of -1 marks a null list from writeToParcel, so payments stays null; a count of 0
        // gives an empty list.
        if (count >= 0) {
            payments = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // Java evaluates arguments left to right, so the first string read is the method
                // and the second the amount, matching the write order.
                payments.add(new PaymentUnit(in.readString(), in.readString()));
            }
        }
    }

    /**
     * Example: units paying 12.5 and 0 become one entry formatted by Utils.formatPrice and one
     * with "0.0", each keeping its payment method.
     */
    private List<PaymentUnit> formatPayments(@NonNull List<PaymentUnitDouble> payments) {
        List<PaymentUnit> list = new ArrayList<>();

        for (PaymentUnitDouble paymentUnitDouble : payments) {
            String amount = paymentUnitDouble.getPaidAmount().doubleValue() > 0 ? Utils.formatPrice(paymentUnitDouble.getPaidAmount().doubleValue(), true) : "0.0";
            list.add(new PaymentUnit(paymentUnitDouble.getPaymentMethod(), amount));
        }
        return list;
    }

    public String getLoyaltyAmount() {
        return loyaltyAmount;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getExternalPaymentId() {
        return externalPaymentId;
    }

    public void setExternalPaymentId(String externalPaymentId) {
        this.externalPaymentId = externalPaymentId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paymentMethod);
        dest.writeString(externalPaymentId);
        dest.writeString(tipAmount);
        dest.writeString(totalAmount);
        dest.writeList(taxes);
        dest.writeString(loyaltyAmount);
        // Writes -1 for a null list so the reader can restore null rather than an empty list.
        dest.writeInt(payments == null ? -1 : payments.size());
        if (payments != null) {
            for (PaymentUnit payment : payments) {
                dest.writeString(payment.getPaymentMethod());
                dest.writeString(payment.getPaidAmount());
            }
        }
    }

    public static final Creator<PaymentData> CREATOR = new Creator<PaymentData>() {
        @Override
        public PaymentData createFromParcel(Parcel in) {
            return new PaymentData(in);
        }

        @Override
        public PaymentData[] newArray(int size) {
            return new PaymentData[size];
        }
    };
}
