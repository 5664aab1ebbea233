/*
 * Holds one order as Gson reads it from JSON through the @SerializedName keys, and carries it
 * between Android components as a Parcelable. Getters and setters expose every field directly,
 * with no checks. writeToParcel and the private Parcel constructor must handle the fields in the
 * same order and with the same types. CREATOR is what the platform calls to rebuild an instance,
 * so a new field has to be added to all three in step.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Order
 *
 */
public class CustomerOrder implements Parcelable {

	@SerializedName("Id")
	int mId;

	/**
	 * The POS order id is a String while the other ids are ints, so it travels with writeString
	 * and readString, not writeInt.
	 */
	@SerializedName("POSOrderId")
	String mPOSOrderId;

	@SerializedName("CustomerId")
	int mCustomerId;

	@SerializedName("RestaurantId")
	int mRestaurantId;

	@SerializedName("RestaurantName")
	String mRestaurantName;

	@SerializedName("RestaurantImageLink")
	String mRestaurantImageLink;

	@SerializedName("OrderType")
	String mOrderType;

	@SerializedName("OrderStatus")
	String mOrderStatus;

	/**
	 * Dates are kept as the raw strings from the JSON and are never parsed here, so their format
	 * is whatever the server sends.
	 */
	@SerializedName("CreatedDatetime")
	String mCreatedDatetime;

	@SerializedName("EffectiveDatetime")
	String mEffectiveDatetime;

	@SerializedName("ExpireDatetime")
	String mExpireDatetime;

	@SerializedName("CustomerItemsCount")
	int mCustomerItemsCount;

	@SerializedName("OrderTotal")
	float mOrderTotal;

	@SerializedName("CustomerItemsTotalAmount")
	float mCustomerItemsTotalAmount;

	/**
	 * Gson leaves this null when the key is missing; only the Parcel constructor guarantees a
	 * non-null list.
	 */
	@SerializedName("TableChecks")
	List<TableCheck> mTableChecks;

	public int getId() {
		return mId;
	}

	public void setId(int Id) {
		mId = Id;
	}

	public String getPOSOrderId() {
		return mPOSOrderId;
	}

	public void setPOSOrderId(String POSOrderId) {
		mPOSOrderId = POSOrderId;
	}

	public int getCustomerId() {
		return mCustomerId;
	}

	public void setCustomerId(int CustomerId) {
		mCustomerId = CustomerId;
	}

	public int getRestaurantId() {
		return mRestaurantId;
	}

	public void setRestaurantId(int RestaurantId) {
		mRestaurantId = RestaurantId;
	}

	public String getRestaurantName() {
		return mRestaurantName;
	}

	public void setRestaurantName(String RestaurantName) {
		mRestaurantName = RestaurantName;
	}

	public String getRestaurantImageLink() {
		return mRestaurantImageLink;
	}

	public void setRestaurantImageLink(String RestaurantImageLink) {
		mRestaurantImageLink = RestaurantImageLink;
	}

	public String getOrderType() {
		return mOrderType;
	}

	public void setOrderType(String OrderType) {
		mOrderType = OrderType;
	}

	public String getOrderStatus() {
		return mOrderStatus;
	}

	public void setOrderStatus(String OrderStatus) {
		mOrderStatus = OrderStatus;
	}

	public String getCreatedDatetime() {
		return mCreatedDatetime;
	}

	public void setCreatedDatetime(String CreatedDatetime) {
		mCreatedDatetime = CreatedDatetime;
	}

	public String getEffectiveDatetime() {
		return mEffectiveDatetime;
	}

	public void setEffectiveDatetime(String EffectiveDatetime) {
		mEffectiveDatetime = EffectiveDatetime;
	}

	public String getExpireDatetime() {
		return mExpireDatetime;
	}

	public void setExpireDatetime(String ExpireDatetime) {
		mExpireDatetime = ExpireDatetime;
	}

	public int getCustomerItemsCount() {
		return mCustomerItemsCount;
	}

	public void setCustomerItemsCount(int CustomerItemsCount) {
		mCustomerItemsCount = CustomerItemsCount;
	}

	public float getCustomerItemsTotalAmount() {
		return mCustomerItemsTotalAmount;
	}

	public void setCustomerItemsTotalAmount(float CustomerItemsTotalAmount) {
		mCustomerItemsTotalAmount = CustomerItemsTotalAmount;
	}

	public float getOrderTotal() {
		return mOrderTotal;
	}

	public void setOrderTotal(float OrderTotal) {
		mOrderTotal = OrderTotal;
	}

	public List<TableCheck> getTableChecks() {
		return mTableChecks;
	}

	public void setTableChecks(List<TableCheck> TableChecks) {
		mTableChecks = TableChecks;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the wire format, and values are read back purely by position.
		// Swapping two writes of the same type would quietly swap the values rather than fail.
		dest.writeInt(mId);
		dest.writeString(mPOSOrderId);
		dest.writeInt(mCustomerId);
		dest.writeInt(mRestaurantId);
		dest.writeString(mRestaurantName);
		dest.writeString(mRestaurantImageLink);
		dest.writeString(mOrderType);
		dest.writeString(mOrderStatus);
		dest.writeString(mCreatedDatetime);
		dest.writeString(mEffectiveDatetime);
		dest.writeString(mExpireDatetime);
		dest.writeInt(mCustomerItemsCount);
		// The item total is written before the order total, the reverse of their declaration order
		// above, and the reader follows this write order.
		dest.writeFloat(mCustomerItemsTotalAmount);
		dest.writeFloat(mOrderTotal);
		// Each TableCheck is written through its own writeToParcel, so TableCheck must stay
		// Parcelable, with the CREATOR the constructor passes to readTypedList.
		dest.writeTypedList(mTableChecks);
	}

	private CustomerOrder(Parcel source) {
		mId = source.readInt();
		mPOSOrderId = source.readString();
		mCustomerId = source.readInt();
		mRestaurantId = source.readInt();
		mRestaurantName = source.readString();
		mRestaurantImageLink = source.readString();
		mOrderType = source.readString();
		mOrderStatus = source.readString();
		mCreatedDatetime = source.readString();
		mEffectiveDatetime = source.readString();
		mExpireDatetime = source.readString();
		mCustomerItemsCount = source.readInt();
		mCustomerItemsTotalAmount = source.readFloat();
		mOrderTotal = source.readFloat();
		// readTypedList fills an existing list, so a fresh one is created first; after this
		// constructor mTableChecks is never null.
		mTableChecks = new ArrayList<TableCheck>();
		source.readTypedList(mTableChecks, TableCheck.CREATOR);
	}

	/**
	 * Rebuilds orders for readParcelable and typed-list reads; newArray only allocates an empty
	 * array of the requested size.
	 */
	public static final Creator<CustomerOrder> CREATOR = new Creator<CustomerOrder>() {

		@Override
		public CustomerOrder[] newArray(int size) {
			return new CustomerOrder[size];
		}

		@Override
		public CustomerOrder createFromParcel(Parcel source) {
			return new CustomerOrder(source);
		}
	};

}
