/*
 * Holds one named setting as strings (id, name, type and value) plus the order type it applies to,
 * read from JSON and carried by Parcel or by Java serialization. A missing order type is treated
 * as All: the field starts as All, and getOrderType replaces a null with All before returning it.
 * Both toString and writeToParcel go through that getter, so neither sees a null.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RestaurantSettings implements Parcelable, Serializable {
	private static final long serialVersionUID = 2L;

	@SerializedName("Id")
	String id;
	@SerializedName("SettingName")
	String settingName;
	@SerializedName("SettingType")
	String settingType;
	@SerializedName("SettingValue")
	String settingValue;

	@SerializedName("OrderType")
	OrderType orderType = OrderType.All;

	public RestaurantSettings() {}

	public RestaurantSettings(Parcel in) {
		id = in.readString();
		settingName = in.readString();
		settingType = in.readString();
		settingValue = in.readString();
		// The order type travels as its ordinal, so the writer and the reader need the same
		// constant order in OrderType; an out-of-range number throws
		// ArrayIndexOutOfBoundsException.
		orderType = OrderType.values()[in.readInt()];
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return settingName;
	}

	public String getType() {
		return settingType;
	}

	public String getValue() {
		return settingValue;
	}

	public OrderType getOrderType() {
		// Gson can leave null here when the JSON holds null or a name it cannot match. Storing All
		// means later calls and parcelling see a value.
		if (orderType == null) {
			orderType = OrderType.All;
		}
		return orderType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "Id: " + id + ", SettingName: " + settingName + ", SettingType: " + settingType + ", settingValue: " + settingValue + ", OrderType: " +  getOrderType().format();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(settingName);
		dest.writeString(settingType);
		dest.writeString(settingValue);
		dest.writeInt(getOrderType().ordinal());
	}

	public static final Creator<RestaurantSettings> CREATOR = new Creator<RestaurantSettings>() {
		@Override
		public RestaurantSettings createFromParcel(Parcel in) {
			return new RestaurantSettings(in);
		}

		@Override
		public RestaurantSettings[] newArray(int size) {
			return new RestaurantSettings[size];
		}
	};
}
