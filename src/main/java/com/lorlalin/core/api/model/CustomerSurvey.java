/*
 * Pairs a rating-scale id with an order id for sending as JSON. It rebuilds from a Parcel by
 * reading the two ints in the order they were written.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerSurvey implements Parcelable {

	@SerializedName("RestaurantRatingScaleId")
	@Expose
	int id;

	@SerializedName("OrderId")
	@Expose
	int orderId;

	public CustomerSurvey(int id, int orderId) {
		this.id = id;
		this.orderId = orderId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	private CustomerSurvey(Parcel in) {
		id = in.readInt();
		orderId = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(orderId);
	}

	public static final Creator<CustomerSurvey> CREATOR = new Creator<CustomerSurvey>() {
		@Override
		public CustomerSurvey createFromParcel(Parcel in) {
			return new CustomerSurvey(in);
		}

		@Override
		public CustomerSurvey[] newArray(int size) {
			return new CustomerSurvey[size];
		}
	};
}
