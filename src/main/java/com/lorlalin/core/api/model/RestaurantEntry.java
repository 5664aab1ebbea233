/*
 * Holds a restaurant's id, name and POS-connection flag as read from JSON, and carries them across
 * Android parcels in the fixed order id, name, flag.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RestaurantEntry implements Parcelable {

	public RestaurantEntry() {}

	/**
	 * Reads in the order writeToParcel writes; the flag travels as an int, and any positive value
	 * reads back as true.
	 */
	public RestaurantEntry(Parcel in) {
		id = in.readInt();
		name = in.readString();
		isPOSConnected = in.readInt() > 0;
	}

	@SerializedName("Id")
	int id;

	@SerializedName("Name")
	String name;

	// Tells us if this restaurant is actively hooked up to a POS.
	@SerializedName("IsPOSConnected")
	boolean isPOSConnected;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isPOSConnected() {
		return isPOSConnected;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeInt(isPOSConnected ? 1 : 0);
	}

	public static final Parcelable.Creator<RestaurantEntry> CREATOR = new Parcelable.Creator<RestaurantEntry>() {
		@Override
		public RestaurantEntry createFromParcel(Parcel source) {
			return new RestaurantEntry(source);
		}

		@Override
		public RestaurantEntry[] newArray(int size) {
			return new RestaurantEntry[size];
		}
	};
}
