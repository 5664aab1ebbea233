/*
 * Holds the totals for an order, read by Gson and passed between components as a Parcelable.
 * writeToParcel and the parcel constructor share one field order: lead time, menu items, table
 * check, processing message, loyalty balance, then the delayed flag.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CalcTotals implements Parcelable{

    @SerializedName("OrderLeadTime")
    int orderLeadTime;
    @Expose
    @SerializedName("OrderMenuItems")
    List<OrderMenuItem> orderMenuItems;
    @SerializedName("TableCheck")
    TableCheck tableCheck;
    @SerializedName("ProcessingMessage")
    String processingMessage;
    @Expose
    @SerializedName("LoyaltyCardBalance")
    LoyaltyCardBalance loyaltyCardBalance;
    @Expose
    @SerializedName("IsDelayed")
    boolean isDelayed;

    public void setOrderMenuItems(List<OrderMenuItem> orderMenuItems) {
        this.orderMenuItems = orderMenuItems;
    }

    public boolean isDelayed() {
        return isDelayed;
    }

    public void setIsDelayed(boolean isDelayed) {
        this.isDelayed = isDelayed;
    }

    public CalcTotals(){

    }

    public CalcTotals(Parcel parcel){
        orderLeadTime = parcel.readInt();
        orderMenuItems = new ArrayList<>();
        // The items are written with writeList, so each element must be a type Parcel can write,
        // and this class's loader is used to resolve their classes on read.
        parcel.readList(orderMenuItems,getClass().getClassLoader());
        tableCheck = parcel.readParcelable(getClass().getClassLoader());
        processingMessage = parcel.readString();
        loyaltyCardBalance = parcel.readParcelable(getClass().getClassLoader());
        // A missing balance becomes LoyaltyCardBalance.EMPTY, so after unparceling
        // getLoyaltyCardBalance never returns null; objects built by Gson or by the no-arg
        // constructor get no such substitution.
        if(loyaltyCardBalance==null){
            loyaltyCardBalance = LoyaltyCardBalance.EMPTY;
        }
        // Any positive int reads as delayed, and the writer uses 1 or 0.
        isDelayed = parcel.readInt() > 0;
    }

    public List<OrderMenuItem> getOrderMenuItems(){
        return orderMenuItems;
    }

    public TableCheck getTableCheck(){
        return  tableCheck;
    }

    public LoyaltyCardBalance getLoyaltyCardBalance(){
        return loyaltyCardBalance;
    }

    public String getProcessingMessage(){
        return  processingMessage;
    }

    public int getOrderLeadTime(){
        return orderLeadTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orderLeadTime);
        dest.writeList(orderMenuItems);
        dest.writeParcelable(tableCheck,flags);
        dest.writeString(processingMessage);
        dest.writeParcelable(loyaltyCardBalance,flags);
        dest.writeInt(isDelayed ? 1 : 0);
    }

    public static final Creator<CalcTotals> CREATOR = new Creator<CalcTotals>() {
        @Override
        public CalcTotals createFromParcel(Parcel source) {
            return new CalcTotals(source);
        }

        @Override
        public CalcTotals[] newArray(int size) {
            return new CalcTotals[size];
        }
    };
}
