/*
 * Holds one check's amounts, taxes, payments and optional discount, filled by Gson from the
 * annotated JSON keys and moved between components as a Parcelable. getTableCheckTax derives a tax
 * total from the TableCheckTax entries, and hasDiscount reports whether a discount came with the
 * check. The private Parcel constructor must read the fields in exactly the order writeToParcel
 * writes them.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TableCheck implements Parcelable, Serializable {

    public Discount getDiscount() {
        return mDiscount;
    }

    /**
     * Accepts a RestaurantDiscount but stores it in the Discount-typed field, so getDiscount hands
     * it back typed as Discount.
     */
    public void setDiscount(RestaurantDiscount discount) {
        mDiscount = discount;
    }

    @SerializedName("Discount")
    Discount mDiscount;

    /**
     * The field initializer runs before this body, so the shared empty list is replaced with an
     * empty ArrayList. mCheckPayments keeps its immutable empty list.
     */
    public TableCheck() {
        mTableCheckTaxes = new ArrayList<>(0);
    }

    @SerializedName("TotalAmount")
    float mTotalAmount;

    @SerializedName("SubtotalAmount")
    float mSubtotalAmount;

    @SerializedName("TipsAmount")
    float mTipsAmount;

    @SerializedName("PaidAmount")
    float mPaidAmount;

    public PaymentCardAmountDetails getPaymentCardAmountDetails() {
        return paymentCardAmountDetails;
    }

    @SerializedName("PaymentCardAmountDetails")
    PaymentCardAmountDetails paymentCardAmountDetails;

    @SerializedName("OutAmount")
    float mOutAmount;

    @SerializedName("TableCheckTaxes")
    List<TableCheckTax> mTableCheckTaxes = Collections.emptyList();

    @SerializedName("CheckPayments")
    List<CheckPayment> mCheckPayments = Collections.emptyList();

    public float getTipsChargeAmount() {
        return mTipsChargeAmount;
    }

    /**
     * Widens the stored float to double. The value comes from the JSON key ServiceChargeAmount.
     */
    public double getServiceChargeAmount() {
        return mServiceCharge;
    }

    @SerializedName("ServiceChargeAmount")
    float mServiceCharge;

    @SerializedName("TipsChargeAmount")
    float mTipsChargeAmount;

    public String getPaymentMethod() {
        return mPaymentMethod;
    }

    @SerializedName("PaymentMethod")
    String mPaymentMethod;

    private TableCheck(Parcel source) {
        mTotalAmount = source.readFloat();
        mSubtotalAmount = source.readFloat();
        mTipsAmount = source.readFloat();
        mPaidAmount = source.readFloat();
        // readValue pairs with writeValue, so a null paymentCardAmountDetails survives the round
        // trip. Classes load through TableCheck's class loader.
        paymentCardAmountDetails  = (PaymentCardAmountDetails) source.readValue(getClass().getClassLoader());
        mOutAmount = source.readFloat();
        mServiceCharge = source.readFloat();
        mTipsChargeAmount = source.readFloat();
        mPaymentMethod = source.readString();
        // readTypedList fills the list it is given, so a fresh ArrayList must exist first. The
        // same applies to mCheckPayments.
        mTableCheckTaxes = new ArrayList<>();
        source.readTypedList(mTableCheckTaxes, TableCheckTax.CREATOR);
        mCheckPayments = new ArrayList<>();
        source.readTypedList(mCheckPayments, CheckPayment.CREATOR);
        mDiscount = source.readParcelable(getClass().getClassLoader());
    }

    public double getPaidAmount() {
        return mPaidAmount;
    }

    public float getTotalAmount() {
        return mTotalAmount;
    }

    public float getTipsAmount() {
        return mTipsAmount;
    }

    public float getOutAmount() {
        return mOutAmount;
    }

    public void setTotalAmount(float amount) {
        mTotalAmount = amount;
    }

    public float getSubtotalAmount() {
        return mSubtotalAmount;
    }

    public void setSubtotalAmount(float amount) {
        mSubtotalAmount = amount;
    }

    public List<TableCheckTax> getTableCheckTaxes() {
        return mTableCheckTaxes;
    }

    /**
     * Adds each tax entry's amount. For entries 1.25 and 0.75 it returns 2.0, and for a null or
     * empty list it returns 0. The running total is kept as a float.
     */
    public float getTableCheckTax() {
        float totalTax = 0;

        if (mTableCheckTaxes != null) {
            for (TableCheckTax tct : mTableCheckTaxes) {
                totalTax += tct.amount;
            }
        }

        return totalTax;
    }

    public List<CheckPayment> getCheckPayments() {
        return mCheckPayments;
    }

    /**
     * True whenever a Discount object is present, whatever it contains.
     */
    public boolean hasDiscount() {
        return null != mDiscount;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes defines the parcel layout that TableCheck(Parcel) reads back.
        dest.writeFloat(mTotalAmount);
        dest.writeFloat(mSubtotalAmount);
        dest.writeFloat(mTipsAmount);
        dest.writeFloat(mPaidAmount);
        dest.writeValue(paymentCardAmountDetails);
        dest.writeFloat(mOutAmount);
        dest.writeFloat(mServiceCharge);
        dest.writeFloat(mTipsChargeAmount);
        dest.writeString(mPaymentMethod);
        dest.writeTypedList(mTableCheckTaxes);
        dest.writeTypedList(mCheckPayments);
        dest.writeParcelable(mDiscount, flags);
    }

    /**
     * Android looks up this factory by the name CREATOR to rebuild checks from a parcel.
     */
    public static final Parcelable.Creator<TableCheck> CREATOR = new Parcelable.Creator<TableCheck>() {
        public TableCheck[] newArray(int size) {
            return new TableCheck[size];
        }

        public TableCheck createFromParcel(Parcel source) {
            return new TableCheck(source);
        }
    };
}
