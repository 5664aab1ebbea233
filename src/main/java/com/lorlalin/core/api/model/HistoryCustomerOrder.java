/*
 * Holds one past order, filled by Gson from keys such as "Id" and "OrderStatus", with getters,
 * setters and a hand-written Parcelable implementation. It also serves the OrderStatusAble
 * contract through getOrderStatus and getPickUpTime. A parcel holds values with no keys, so
 * writeToParcel and the Parcel constructor must handle the same thirteen fields in the same order.
 * CREATOR calls that constructor when Android unparcels an instance.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ellaza.asyncrequest.util.DebugUtils;

import java.util.List;

public class HistoryCustomerOrder implements Parcelable, OrderStatusAble {

    @SerializedName("Id")
    int mId; //order id

    @SerializedName("POSOrderId")
    String mPOSOrderId;

    @SerializedName("RestaurantId")
    int mRestaurantId;

    /**
     * Starts as All, so an instance made by the no-arg constructor has a type, and so does one
     * Gson builds through it when the key is absent. Unparceling can still leave this field null.
     */
    @SerializedName("OrderType")
    OrderType mOrderType = OrderType.All;

    @SerializedName("OrderStatus")
    String mOrderStatus;

    @SerializedName("EffectiveDatetime")
    String mEffectiveDatetime;

    @SerializedName("ExpireDatetime")
    String mExpireDatetime;

    @SerializedName("CustomerItemsCount")
    int mCustomerItemsCount;

    @SerializedName("OrderTotalAmount")
    float mOrderTotalAmount;

    @SerializedName("OrderPaidAmount")
    float mOrderPaidAmount;

    @SerializedName("PickupDatetime")
    String pickUpTime;

    @SerializedName("OrderItems")
    List<String> mOrderItems;

    @SerializedName("OrderTipsAmount")
    float mOrderTipsAmount;

    public int getId() {
        return mId;
    }

    public void setId(int value) {
        mId = value;
    }


    public String getPOSOrderId() {
        return mPOSOrderId;
    }

    public void setPOSOrderId(String value) {
        mPOSOrderId = value;
    }


    public int getRestaurantId() {
        return mRestaurantId;
    }

    public void setRestaurantId(int value) {
        mRestaurantId = value;
    }


    /**
     * Replaces a null type with All and stores it, so callers never get null. For example, an
     * order parcelled with a null type is written as -1 and read back as null, and this getter
     * then turns it into All.
     */
    public OrderType getOrderType() {
        if (mOrderType == null){
            mOrderType = OrderType.All;
        }
        return mOrderType;
    }

    /**
     * The argument goes through DebugUtils.assertNotNull before it is stored. Unlike the getter,
     * this method applies no All fallback.
     */
    public void setOrderType(OrderType orderType) {
        DebugUtils.assertNotNull(orderType);

        mOrderType = orderType;
    }

    @Override
    public String getPickUpTime() {
        return pickUpTime;
    }

    @Override
    public String getOrderStatus() {
        return mOrderStatus;
    }

    public void setOrderStatus(String value) {
        mOrderStatus = value;
    }


    public String getEffectiveDatetime() {
        return mEffectiveDatetime;
    }

    public void setEffectiveDatetime(String value) {
        mEffectiveDatetime = value;
    }


    public String getExpireDatetime() {
        return mExpireDatetime;
    }

    public void setExpireDatetime(String value) {
        mExpireDatetime = value;
    }


    public int getCustomerItemsCount() {
        return mCustomerItemsCount;
    }

    public void setCustomerItemsCount(int value) {
        mCustomerItemsCount = value;
    }


    public float getOrderTotalAmount() {
        return mOrderTotalAmount;
    }

    public void setOrderTotalAmount(float value) {
        mOrderTotalAmount = value;
    }


    public float getOrderPaidAmount() {
        return mOrderPaidAmount;
    }

    public void setOrderPaidAmount(float value) {
        mOrderPaidAmount = value;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this order.
     */
    public List<String> getOrderItems() {
        return mOrderItems;
    }

    public void setOrderItems(List<String> value) {
        mOrderItems = value;
    }


    public float getOrderTipsAmount() {
        return mOrderTipsAmount;
    }

    public HistoryCustomerOrder() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mId);
        dest.writeString(this.mPOSOrderId);
        dest.writeInt(this.mRestaurantId);
        // The enum is sent as its ordinal, with -1 standing for null. The reader indexes
        // OrderType.values() with that number, so both ends depend on the same constant order in
        // OrderType.
        dest.writeInt(this.mOrderType == null ? -1 : this.mOrderType.ordinal());
        dest.writeString(this.mOrderStatus);
        dest.writeString(this.mEffectiveDatetime);
        dest.writeString(this.mExpireDatetime);
        dest.writeInt(this.mCustomerItemsCount);
        dest.writeFloat(this.mOrderTotalAmount);
        dest.writeFloat(this.mOrderPaidAmount);
        dest.writeString(this.pickUpTime);
        // Pairs with createStringArrayList in the constructor: a null list comes back as null, and
        // a non-null list comes back as an ArrayList.
        dest.writeStringList(this.mOrderItems);
        dest.writeFloat(this.mOrderTipsAmount);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field on one
     * side only would shift every later value, so each field after it would receive another
     * field's data.
     */
    protected HistoryCustomerOrder(Parcel in) {
        this.mId = in.readInt();
        this.mPOSOrderId = in.readString();
        this.mRestaurantId = in.readInt();
        int tmpMOrderType = in.readInt();
        // Maps -1 back to null here, not to All; getOrderType supplies the default when the value
        // is next read.
        this.mOrderType = tmpMOrderType == -1 ? null : OrderType.values()[tmpMOrderType];
        this.mOrderStatus = in.readString();
        this.mEffectiveDatetime = in.readString();
        this.mExpireDatetime = in.readString();
        this.mCustomerItemsCount = in.readInt();
        this.mOrderTotalAmount = in.readFloat();
        this.mOrderPaidAmount = in.readFloat();
        this.pickUpTime = in.readString();
        this.mOrderItems = in.createStringArrayList();
        this.mOrderTipsAmount = in.readFloat();
    }

    public static final Parcelable.Creator<HistoryCustomerOrder> CREATOR = new Parcelable.Creator<HistoryCustomerOrder>() {
        @Override
        public HistoryCustomerOrder createFromParcel(Parcel source) {
            return new HistoryCustomerOrder(source);
        }

        @Override
        public HistoryCustomerOrder[] newArray(int size) {
            return new HistoryCustomerOrder[size];
        }
    };
}
