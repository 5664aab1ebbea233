/*
 * Holds the expected delivery charge for a postal code, together with the restaurant it applies
 * to. It is read from JSON and carried as a Parcelable, with the fields written and read in the
 * same order.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Expected Delivery Charge.
 * 
 */
public class DeliveryCharge implements Parcelable {

	@SerializedName("DeliveryCharge")
	double deliveryCharge;

	@SerializedName("PostalCode")
	String postalCode;

	@SerializedName("Restaurant")
	Restaurant restaurant;

	public DeliveryCharge() {
	}

	public DeliveryCharge(Parcel in) {
		deliveryCharge = in.readDouble();
		postalCode = in.readString();
		// The nested Restaurant is parcelled with its class name, so this class's loader is passed
		// to find it; a null restaurant is written as null and reads back as null.
		restaurant = in.readParcelable(getClass().getClassLoader());
	}

	public double getDeliveryCharge() {
		return deliveryCharge;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public Restaurant getRestaurant() {
		return restaurant;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(deliveryCharge);
		dest.writeString(postalCode);
		dest.writeParcelable(restaurant, flags);
	}

	public static final Creator<DeliveryCharge> CREATOR = new Creator<DeliveryCharge>() {
		@Override
		public DeliveryCharge createFromParcel(Parcel in) {
			return new DeliveryCharge(in);
		}

		@Override
		public DeliveryCharge[] newArray(int size) {
			return new DeliveryCharge[size];
		}
	};
}
