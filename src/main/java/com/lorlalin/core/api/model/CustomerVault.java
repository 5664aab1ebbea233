/*
 * Collects a customer's card details to send as JSON, with an optional nested address built from a
 * postal code and street. The Parcel form is narrower than the JSON form. writeToParcel and the
 * Parcel constructor move only the customer id, pan, expiry date and cvd, in that order.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomerVault implements Parcelable {

	@SerializedName("CustomerId")
	@Expose
	int customerId;

	@SerializedName("Pan")
	@Expose
	String pan;

	@SerializedName("ExpDate")
	@Expose
	String expDate;

	@SerializedName("CVD")
	@Expose
	String cvd;

	@SerializedName("Address")
	@Expose
	Address address;

	@SerializedName("CardHoldersName")
	@Expose
	String cardHoldersName;

	/**
	 * An Integer, so it stays null until setBrandId is called; by default Gson leaves null fields
	 * out of the JSON.
	 */
	@SerializedName("BrandId")
	@Expose
	Integer brandId;

	public CustomerVault(int customerId, String pan, String expDate, String cvd, String postalCode, String address,
			String cardHoldersName) {
		this.customerId = customerId;
		this.pan = pan;
		this.expDate = expDate;
		this.cvd = cvd;
		// Without a postal code no Address is built, so a street given alone is dropped. A code
		// such as k1a 0b1 is stored as K1A 0B1.
		if (postalCode != null)
			this.address = new Address(postalCode.toUpperCase(), address);
		this.cardHoldersName = cardHoldersName;
	}

    public CustomerVault(Parcel in) {
        this.customerId = in.readInt();
        this.pan = in.readString();
        this.expDate = in.readString();
        this.cvd = in.readString();
    }

    public void setBrandId(Integer brandId) {
        this.brandId = brandId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.customerId);
        dest.writeString(this.pan);
        dest.writeString(this.expDate);
        dest.writeString(this.cvd);
    }

    /**
     * A non-static inner class, so each Address holds a reference to the CustomerVault that
     * created it.
     */
    class Address implements Serializable {
		@SerializedName("PostalCode")
		@Expose
		String postalCode;

		@SerializedName("StreetName")
		@Expose
		String streetName;

		public Address(String postalCode, String streetName) {
			this.postalCode = postalCode;
			this.streetName = streetName;
		}
	}

	public static final Creator<CustomerVault> CREATOR = new Creator<CustomerVault>() {
		@Override
		public CustomerVault createFromParcel(Parcel in) {
			return new CustomerVault(in);
		}

		@Override
		public CustomerVault[] newArray(int size) {
			return new CustomerVault[size];
		}
	};
}
