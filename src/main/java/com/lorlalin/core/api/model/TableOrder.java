/*
 * Describes an order at a table: status, type, timing, the customers' seats, the restaurant and
 * the table checks. Gson fills it, and it passes between components as a Parcelable. The order
 * type is parceled as its enum ordinal and read back by indexing OrderType.values(), so both sides
 * need the same enum order. The lookups return the first check or a matching customer seating, and
 * an order counts as closed once it has an expiry time.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TableOrder implements Parcelable, Serializable, OrderStatusAble {

    /**
     * Java serialization compares this value when reading, so a stream written with a different
     * value fails to load.
     */
    private static final long serialVersionUID = 2L;

    @SerializedName("Id")
    int id;

    @SerializedName("POSOrderId")
    String posOrderId;

    @SerializedName("OrderStatus")
    String orderStatus;

    /**
     * Defaults to All when the JSON omits the key. An explicit JSON null is replaced lazily in
     * getOrderType.
     */
    @SerializedName("OrderType")
    OrderType orderType = OrderType.All;

    @SerializedName("PickUpTime")
    String pickUpTime;

    @SerializedName("DeliveryTime")
    String deliveryTime;

    @SerializedName("ProcessingMessage")
    String processingMessage;

    @SerializedName("CustomerSeatings")
    List<CustomerSeating> customerSeatings = Collections.emptyList();

    @SerializedName("Restaurant")
    Restaurant restaurant;

    @SerializedName("Table")
    String table;

    @SerializedName("PartySize")
    int partySize;

    @SerializedName("TableChecks")
    List<TableCheck> tableChecks = Collections.emptyList();

    @SerializedName("EffectiveDatetime")
    String effectiveDateTime;

    @SerializedName("ExpiryDatetime")
    String expiryDatetime;

    public TableOrder() {

    }

    public TableOrder(Parcel in) {
        id = in.readInt();
        posOrderId = in.readString();
        orderStatus = in.readString();
        // Indexes values() with the ordinal written by writeToParcel. An ordinal outside the
        // enum's range would throw.
        orderType = OrderType.values()[in.readInt()];
        pickUpTime = in.readString();
        deliveryTime = in.readString();
        processingMessage = in.readString();
        // readTypedList fills the list passed in, so a new ArrayList replaces the immutable
        // default. tableChecks below is handled the same way.
        customerSeatings=new ArrayList<CustomerSeating>();
        in.readTypedList(customerSeatings,CustomerSeating.CREATOR);
        restaurant=(Restaurant)in.readParcelable(getClass().getClassLoader());
        table=in.readString();
        partySize=in.readInt();
        tableChecks=new ArrayList<TableCheck>();
        in.readTypedList(tableChecks,TableCheck.CREATOR);
        effectiveDateTime=in.readString();
        expiryDatetime=in.readString();
    }

    /**
     * Closed means expiryDatetime is non-null and non-empty. The value itself is not parsed or
     * compared with the current time.
     */
    public boolean isClosed() {
        return !TextUtils.isEmpty(expiryDatetime);
    }

    public String getEffectiveDatetime() {
        return effectiveDateTime;
    }

    public String getExpiryDatetime() {
        return expiryDatetime;
    }

    public int getId() {
        return id;
    }

    public String getPosOrderId() {
        return posOrderId;
    }

    @Override
    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String status) {
        orderStatus = status;
    }

    /**
     * Replaces a null type, which Gson leaves after an explicit JSON null, with All and stores it.
     * Later calls and writeToParcel then never see null.
     */
    public OrderType getOrderType() {
        if (orderType == null) {
            orderType = OrderType.All;
        }
        return orderType;
    }

    @Override
    public String getPickUpTime() {
        return pickUpTime;
    }

    public void setPickUpTime(String pickupTime) {
        this.pickUpTime = pickupTime;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getProcessingMessage() {
        return processingMessage;
    }

    public Restaurant getRestaurant() {
        return restaurant;
    }

    public String getTable() {
        return table;
    }

    public int getPartySize() {
        return partySize;
    }

    public List<CustomerSeating> getCustomerSeatings() {
        return customerSeatings;
    }

    /**
     * Walks every seating. A seating with the same customer id and seat string is returned at
     * once. Otherwise the last seating with that customer id is returned, or null when none
     * matches. For example, for customer 7 with seatings on seats "A" and "B", asking for "C"
     * returns the "B" seating. A null seatingNum always falls back to the customer-id match.
     */
    public CustomerSeating getCustomerSeating(int customerId, String seatingNum) {
        CustomerSeating foundByCustomerId = null;
        for (CustomerSeating csi : getCustomerSeatings()) {
            if (csi.getCustomerId() == customerId) {
                if (seatingNum != null && seatingNum.equals(csi.getSeat())) {
                    return csi;
                }
                foundByCustomerId = csi;
            }
        }
        return foundByCustomerId;
    }


    public List<TableCheck> getTableChecks() {
        return tableChecks;
    }

    /**
     * Returns only the first check, or null when the list is null or empty.
     */
    public TableCheck getTableCheck() {
        if (null != tableChecks && !tableChecks.isEmpty()) {
            return tableChecks.get(0);
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(posOrderId);
        dest.writeString(orderStatus);
        // Goes through getOrderType so a null type is written as the ordinal of All.
        dest.writeInt(getOrderType().ordinal());
        dest.writeString(pickUpTime);
        dest.writeString(deliveryTime);
        dest.writeString(processingMessage);
        dest.writeTypedList(customerSeatings);
        dest.writeParcelable(restaurant, flags);
        dest.writeString(table);
        dest.writeInt(partySize);
        dest.writeTypedList(tableChecks);
        dest.writeString(effectiveDateTime);
        dest.writeString(expiryDatetime);
    }

    public static final Parcelable.Creator<TableOrder> CREATOR = new Parcelable.Creator<TableOrder>() {

        @Override
        public TableOrder createFromParcel(Parcel in) {
            return new TableOrder(in);
        }

        @Override
        public TableOrder[] newArray(int size) {
            return new TableOrder[size];
        }

    };
}
