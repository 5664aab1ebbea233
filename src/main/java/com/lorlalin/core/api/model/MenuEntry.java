/*
 * Base menu record holding an id, effective and expiry date strings, a delivery type and a
 * browse-only flag, filled from JSON or rebuilt from a Parcel. Subclasses such as Menu call this
 * class's writeToParcel and Parcel constructor first, so these fields lead the parcel. getMenuType
 * turns the delivery type into one of the menu type constants.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorlalin.core.app.Consts;

import java.io.Serializable;

public class MenuEntry implements Parcelable, Serializable, Identifiable{
	private static final long serialVersionUID = 4L;

	@SerializedName("Id")
	int id;

	@SerializedName("EffectiveDatetime")
	String effectiveDatetime;
	@SerializedName("ExpiryDatetime")
	String expiryDatetime;

	@SerializedName("DeliveryType")
	DeliveryType deliveryType = DeliveryType.Unknown;
	@SerializedName("BrowseOnly")
	Boolean browseOnlyFlag = Boolean.FALSE;

	/**
	 * @param deliveryType - see {@link #deliveryType}
	 */
	public MenuEntry(int id, DeliveryType deliveryType, String effectiveDatetime, String expiryDatetime, Boolean browseOnlyFlag) {
		this.id = id;
		this.deliveryType = deliveryType;
		this.effectiveDatetime = effectiveDatetime;
		this.expiryDatetime = expiryDatetime;
		this.browseOnlyFlag = browseOnlyFlag;
	}

	public MenuEntry() {}

	public MenuEntry(Parcel in) {
		// Reads in the order writeToParcel writes. Because the delivery type is stored by ordinal,
		// reordering or inserting DeliveryType constants maps stored values to different types,
		// and an ordinal past the end throws ArrayIndexOutOfBoundsException.
		id = in.readInt();
		
		effectiveDatetime = in.readString();
		expiryDatetime = in.readString();

		// Stored as the ordinal of the enum.
		deliveryType = DeliveryType.values()[in.readInt()];

		// browseOnlyFlag travels as an int of 1 or 0, so any positive value reads back as true.
		browseOnlyFlag = in.readInt() > 0;
	}

	@Override
	public int getId() { return id; }

	public String getEffectiveDateTime() {
		return effectiveDatetime;
	}

	public String getExpiryDateTime() {
		return expiryDatetime;
	}

	/**
	 * @return the delivery type, {@link DeliveryType#Unknown} if it is not set
	 */
	public DeliveryType getDeliveryType() {
		// Replaces a null deliveryType with Unknown and stores it, so later calls and
		// writeToParcel see a non-null value.
		if(deliveryType == null) {
			deliveryType = DeliveryType.Unknown;
		}

		return deliveryType;
	}

	public int getMenuType() {
		// Quick and EatIn both give MENU_TYPE_DINE_IN, and a PickUp entry yields
		// MENU_TYPE_TAKE_OUT; default covers any constant not listed.
		switch ( getDeliveryType() ) {
            case PickUp:
                return Consts.MENU_TYPE_TAKE_OUT;
            case Delivery:
                return Consts.MENU_TYPE_DELIVERY;
            case Quick:
            case EatIn:
                return Consts.MENU_TYPE_DINE_IN;
            case Unknown:
            default:
                return Consts.MENU_TYPE_NONE;
        }
	}

	public boolean getBrowseOnlyFlag() {
		return browseOnlyFlag;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);

		dest.writeString(effectiveDatetime);
		dest.writeString(expiryDatetime);

		// getDelivery type inits deliveryType variable, if it is null.
		dest.writeInt(getDeliveryType().ordinal());

		dest.writeInt(browseOnlyFlag ? 1 : 0);

	}

	/**
	 * Lets the platform rebuild a plain MenuEntry; subclasses supply their own CREATOR.
	 */
	public static final Creator<MenuEntry> CREATOR = new Creator<MenuEntry>() {
		@Override
		public MenuEntry createFromParcel(Parcel in) {
			return new MenuEntry(in);
		}

		@Override
		public MenuEntry[] newArray(int size) {
			return new MenuEntry[size];
		}
	};
}
