/*
 * Holds a promo code, the discount it offers and the discounts the customer qualifies for. Gson
 * fills it from JSON and it is passed between components as a Parcelable; outside code can only
 * read the fields.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Customer Promo Data
 *
 */
public class CustomerPromoData implements Parcelable {

	@SerializedName("PromoCode")
	String mPromoCode;

	@SerializedName("PromoOfferDiscount")
	Discount mPromoOfferDiscount;

	/**
	 * Defaults to an immutable empty list, so the getter gives a non-null list when the key is
	 * absent, but callers must not add to it.
	 */
	@SerializedName("EligibleDiscounts")
	List<Discount> mEligibleDiscounts = Collections.emptyList();

	public CustomerPromoData() {
	}

	public CustomerPromoData(Parcel source) {
		mPromoCode = source.readString();
		mPromoOfferDiscount = source.readParcelable(getClass().getClassLoader());
		// The field is replaced with a mutable ArrayList here, and this class's loader is used to
		// resolve the Discount entries that writeList stored.
		source.readList(mEligibleDiscounts = new ArrayList<Discount>(), getClass().getClassLoader());
	}

	public String getPromoCode() {
		return mPromoCode;
	}

	public Discount getPromoOfferDiscount() {
		return mPromoOfferDiscount;
	}

	public List<Discount> getEligibleDiscounts() {
		return mEligibleDiscounts;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mPromoCode);
		dest.writeParcelable(mPromoOfferDiscount, flags);
		dest.writeList(mEligibleDiscounts);
	}

	public static final Creator<CustomerPromoData> CREATOR = new Creator<CustomerPromoData>() {

		@Override
		public CustomerPromoData[] newArray(int size) {
			return new CustomerPromoData[size];
		}

		@Override
		public CustomerPromoData createFromParcel(Parcel source) {
			return new CustomerPromoData(source);
		}
	};

}
