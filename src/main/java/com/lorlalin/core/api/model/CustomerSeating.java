/*
 * Describes one customer's seat on a table order: who sits there, their menu items and their
 * checks. It is read from JSON by Gson and carried either as a Parcelable or through Java
 * serialization, and the Parcel constructor and writeToParcel must keep the same field order. The
 * Customer and Restaurant objects are transient and are attached by callers through setters after
 * loading. Gson skips transient fields by default, and they are not in the parcel either. equals
 * and hashCode rest on four fields only.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerSeating implements Parcelable, Serializable {
	
	@SerializedName("Id")
	int id;

	@SerializedName("MobileOrder")
	boolean mobileOrder;

	@SerializedName("POSOrderID")
	String posOrderID;
	
	@SerializedName("Seat")
	String seat;
	
	@SerializedName("TableOrderID")
	int tableOrderID;
	
	@SerializedName("OrderMenuItems")
	List<OrderMenuItem> orderMenuItems = new ArrayList<OrderMenuItem>();
	
	@SerializedName("CustomerId")
	int customerId;
	
	@SerializedName("RestaurantId")
	int restaurantId;
	
	@SerializedName("CustomerFirstName")
	String customerFirst;
	
	@SerializedName("CustomerLastName")
	String customerLast;

	@SerializedName("CustomerAvatarUrl")
	String customerAvatarUrl;

	@SerializedName("TableChecks")
	List<TableCheck> mTableChecks;

	/**
	 * Lost after serialization and not parcelled, so callers must attach it again after any round
	 * trip.
	 */
	private transient Customer customer;

	private transient Restaurant restaurant;

	public CustomerSeating() {		
	}
	
	public CustomerSeating(Parcel source) {
		id = source.readInt();
		// The boolean travels as an int, with 1 for true and 0 for false to match writeToParcel;
		// any positive value reads back as true.
		mobileOrder = source.readInt() > 0 ? true : false;
		posOrderID = source.readString();
		seat = source.readString();
		tableOrderID = source.readInt();
		orderMenuItems = new ArrayList<OrderMenuItem>();
		source.readTypedList(orderMenuItems, OrderMenuItem.CREATOR);
		customerId = source.readInt();
		restaurantId = source.readInt();
		customerFirst = source.readString();
		customerLast = source.readString();
		customerAvatarUrl = source.readString();
		mTableChecks = new ArrayList<TableCheck>();
		source.readTypedList(mTableChecks, TableCheck.CREATOR);
	}

	/**
	 * A customerId of 0 marks a guest seat, so setCustomerId(0) turns any seating into a guest
	 * one.
	 */
	public boolean isGuest() {
		return customerId == 0;
	}

	public boolean isMobileOrder() {
		return mobileOrder;
	}

	public void setMobileOrder(boolean mobileOrder) {
		this.mobileOrder = mobileOrder;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Restaurant getRestaurant() {
		return restaurant;
	}

	public void setRestaurant(Restaurant restaurant) {
		this.restaurant = restaurant;
	}

	public int getId() {
		return id;
	}
	
	public String getPosOrderID() {
		return posOrderID;
	}

	public String getSeat() {
		return seat;
	}
	
	public List<OrderMenuItem> getOrderMenuItems() {
		return orderMenuItems;
	}

	public List<TableCheck> getTableChecks() {
		return mTableChecks;
	}

	public void setTableChecks(List<TableCheck> tableChecks) {
		mTableChecks = tableChecks;
	}

	public int getCustomerId() {
		return customerId;
	}
	
	public int getRestaurantId() {
		return restaurantId;
	}

	public int getTableOrderID() {
		return tableOrderID;
	}

	public String getCustomerAvatarUrl() {
		return customerAvatarUrl;
	}

	public void setSeat(String seat) {
		this.seat = seat;
	}

	public void setOrderMenuItems(List<OrderMenuItem> orderMenuItems) {
		this.orderMenuItems = orderMenuItems;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}
	
	public String getCustomerFirstName() {
		return customerFirst;
	}
	
	public void setCustomerFirstName(String fName) {
		this.customerFirst = fName;
	}
	
	public String getCustomerLastName() {
		return customerLast;
	}
	
	public void setCustomerLastName(String lName) {
		this.customerLast = lName;
	}
	/**
	 * Mixes customerId, id, posOrderID and seat with the multiply-by-31 scheme, with null counting
	 * as 0. For example, customerId 5, id 2 and both strings null give ((31+5)*31+2)*31*31 =
	 * 1074398. Changing any of these through a setter while the object sits in a hashed set or map
	 * loses it there.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + customerId;
		result = prime * result + id;
		result = prime * result
				+ ((posOrderID == null) ? 0 : posOrderID.hashCode());
		result = prime * result + ((seat == null) ? 0 : seat.hashCode());
		return result;
	}

	/**
	 * Two objects are equal only when both are exactly CustomerSeating and customerId, id,
	 * posOrderID and seat all agree, with two nulls counting as equal. Menu items, checks, names
	 * and mobileOrder are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CustomerSeating other = (CustomerSeating) obj;
		if (customerId != other.customerId)
			return false;
		if (id != other.id)
			return false;
		if (posOrderID == null) {
			if (other.posOrderID != null)
				return false;
		} else if (!posOrderID.equals(other.posOrderID))
			return false;
		if (seat == null) {
			if (other.seat != null)
				return false;
		} else if (!seat.equals(other.seat))
			return false;
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(mobileOrder ? 1 : 0);
		dest.writeString(posOrderID);
		dest.writeString(seat);
		dest.writeInt(tableOrderID);
		// Each element is written through its own writeToParcel, so OrderMenuItem must stay
		// Parcelable, with the CREATOR the constructor passes in.
		dest.writeTypedList(orderMenuItems);
		dest.writeInt(customerId);
		dest.writeInt(restaurantId);
		dest.writeString(customerFirst);
		dest.writeString(customerLast);
		dest.writeString(customerAvatarUrl);
		dest.writeTypedList(mTableChecks);
	}
	
	public static final Creator<CustomerSeating> CREATOR = new Creator<CustomerSeating>() {

		@Override
		public CustomerSeating[] newArray(int size) {
			return new CustomerSeating[size];
		}

		@Override
		public CustomerSeating createFromParcel(Parcel source) {
			return new CustomerSeating(source);
		}
	};
}
