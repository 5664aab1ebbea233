/*
 * A rating-scale entry read from JSON and passed between components as a Parcelable. It has
 * getters only, so the values stay fixed once Gson fills them.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CustomerSurveyRating implements Parcelable {

	@SerializedName("Id")
	int id;

	/**
	 * The JSON keys differ from the field names: RatingScaleCode lands in code, and
	 * RatingScaleValue lands in name, which getName returns.
	 */
	@SerializedName("RatingScaleCode")
	String code;

	@SerializedName("RatingScaleValue")
	String name;

	@SerializedName("RestaurantId")
	int restaurantId;

	public int getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public CustomerSurveyRating() {
	}

	private CustomerSurveyRating(Parcel in) {
		// Reads in the write order int, string, string, int; reading in any other order would swap
		// the two strings.
		id = in.readInt();
		code = in.readString();
		name = in.readString();
		restaurantId = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(code);
		dest.writeString(name);
		dest.writeInt(restaurantId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<CustomerSurveyRating> CREATOR = new Creator<CustomerSurveyRating>() {

		@Override
		public CustomerSurveyRating createFromParcel(Parcel in) {
			return new CustomerSurveyRating(in);
		}

		@Override
		public CustomerSurveyRating[] newArray(int size) {
			return new CustomerSurveyRating[size];
		}
	};
}
