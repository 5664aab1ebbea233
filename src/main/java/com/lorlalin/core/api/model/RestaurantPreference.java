/*
 * Holds a restaurant's on/off feature switches as read from JSON. Each switch is a boxed Boolean
 * defaulting to false, and the id alone decides equality and hash. The class is both Serializable
 * and Parcelable. The parcel path writes the id and then each flag with writeValue, and the Parcel
 * constructor reads them back in the same order. EMPTY is a shared instance with id -1 and every
 * flag false.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RestaurantPreference implements Serializable, Parcelable {
	/**
	 * Java serialization rejects a stream whose stored value differs from this one, so a change to
	 * the serialized shape needs a new number here.
	 */
	private static final long serialVersionUID = 3L;

	/**
	 * A sentinel with id -1; because equality is by id, any preference with id -1 equals it.
	 */
	public static final RestaurantPreference EMPTY = new RestaurantPreference(-1);

	@SerializedName("id")
	int id;

	@SerializedName("BrowseOnly")
	Boolean browseOnlyFlag = false;

	@SerializedName("TakeOut")
	Boolean takeOutFlag = false;

	@SerializedName("Delivery")
	Boolean deliveryFlag = false;

	@SerializedName("InRestaurantOrder")
	Boolean inRestaurantOrderFlag = false;

	@SerializedName("QuickOrder")
	Boolean quickOrderFlag = false;

	@SerializedName("CallWaiterAvailable")
	Boolean callWaiterAvailable = false;

	@SerializedName("DisplayCalCount")
	Boolean displayCalCountFlag = false;

	@SerializedName("DisplayNutritionalInfo")
	Boolean displayNutritionalInfoFlag = false;

	@SerializedName("DisplayAllergyInfo")
	Boolean displayAllergyInfoFlag = false;

	@SerializedName("DisplayMenuItemDetails")
	Boolean displayMenuItemDetailsFlag = false;

	@SerializedName("DisplayPairings")
	Boolean displayPairingsFlag = false;

	@SerializedName("HasWaiterConsole")
	Boolean hasWaiterConsoleFlag = false;

	@SerializedName("DisplayMenuItemAssets")
	Boolean displayMenuItemAssets = false;

	@SerializedName("POSConnectedFlag")
	Boolean posConnectedFlag = false;

	@SerializedName("ExclusiveLocation")
	Boolean exclusiveLocation = false;

	@SerializedName("PayAtCounter")
	Boolean payAtCounterFlag = false;

	@SerializedName("AdvancedOrderFlag")
	Boolean advanceOrder = false;

	public RestaurantPreference() {}

	/**
	 * Used only for EMPTY, and leaves every flag at false.
	 */
	private RestaurantPreference(int id) {
		this.id = id;
	}

	@Override
	public int hashCode() {
		// The id is the whole hash, matching equals.
		return id;
	}

	@Override
	public boolean equals(Object o) {
		// Two preferences with the same id are equal whatever their flags; any other kind of
		// object falls back to Object identity and compares false.
		if(o instanceof RestaurantPreference) {
			RestaurantPreference another = (RestaurantPreference)o;
			return this.id == another.id;
		}

		return super.equals(o);
	}

	public int getId() {
		return id;
	}

	public boolean getExclusiveLocationFlag() {
		return exclusiveLocation;
	}

	public boolean getBrowseOnlyFlag() {
		return browseOnlyFlag;
	}

	public boolean getTakeOutFlag() {
		return takeOutFlag;
	}

	public boolean getDeliveryFlag() {
		return deliveryFlag;
	}

	public boolean getInRestaurantOrderFlag() {
		return inRestaurantOrderFlag;
	}

	public boolean getQuickOrderFlag() {
		return quickOrderFlag;
	}

	public boolean getCallWaiterAvailableFlag() {
		return callWaiterAvailable;
	}

	public Boolean getDisplayCalCountFlag() {
		return displayCalCountFlag;
	}

	public boolean getDisplayNutritionalInfoFlag() {
		return displayNutritionalInfoFlag;
	}

	public boolean getDisplayAllergyInfoFlag() {
		return displayAllergyInfoFlag;
	}

	public boolean getDisplayMenuItemDetailsFlag() {
		return displayMenuItemDetailsFlag;
	}

	public boolean getDisplayPairingsFlag() {
		return displayPairingsFlag;
	}

	public boolean getHasWaiterConsoleFlag() {
		return hasWaiterConsoleFlag;
	}

	public boolean isDisplayMenuItemAssets() {
		return displayMenuItemAssets;
	}

	public boolean getPOSConnectedFlag() {
		return posConnectedFlag;
	}

	public boolean getPayAtCounterFlag() {
		return payAtCounterFlag;
	}

	public Boolean getAdvanceOrder(){
		return advanceOrder;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the Parcel constructor field by field. writeValue tags each
		// entry, so a null flag comes back as null after the round trip.
		dest.writeInt(this.id);
		dest.writeValue(this.browseOnlyFlag);
		dest.writeValue(this.takeOutFlag);
		dest.writeValue(this.deliveryFlag);
		dest.writeValue(this.inRestaurantOrderFlag);
		dest.writeValue(this.quickOrderFlag);
		dest.writeValue(this.callWaiterAvailable);
		dest.writeValue(this.displayCalCountFlag);
		dest.writeValue(this.displayNutritionalInfoFlag);
		dest.writeValue(this.displayAllergyInfoFlag);
		dest.writeValue(this.displayMenuItemDetailsFlag);
		dest.writeValue(this.displayPairingsFlag);
		dest.writeValue(this.hasWaiterConsoleFlag);
		dest.writeValue(this.displayMenuItemAssets);
		dest.writeValue(this.posConnectedFlag);
		dest.writeValue(this.exclusiveLocation);
		dest.writeValue(this.payAtCounterFlag);
		dest.writeValue(this.advanceOrder);
	}

	protected RestaurantPreference(Parcel in) {
		this.id = in.readInt();
		// Each cast relies on the value written being a Boolean or null.
		this.browseOnlyFlag = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.takeOutFlag = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.deliveryFlag = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.inRestaurantOrderFlag = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.quickOrderFlag = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.callWaiterAvailable = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.displayCalCountFlag = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.displayNutritionalInfoFlag = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.displayAllergyInfoFlag = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.displayMenuItemDetailsFlag = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.displayPairingsFlag = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.hasWaiterConsoleFlag = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.displayMenuItemAssets = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.posConnectedFlag = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.exclusiveLocation = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.payAtCounterFlag = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.advanceOrder = (Boolean) in.readValue(Boolean.class.getClassLoader());
	}

	public static final Parcelable.Creator<RestaurantPreference> CREATOR = new Parcelable.Creator<RestaurantPreference>() {
		@Override
		public RestaurantPreference createFromParcel(Parcel source) {
			return new RestaurantPreference(source);
		}

		@Override
		public RestaurantPreference[] newArray(int size) {
			return new RestaurantPreference[size];
		}
	};
}
