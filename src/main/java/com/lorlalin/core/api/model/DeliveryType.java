/*
 * Gson maps delivery-type strings in JSON, such as "Pick-Up" or "Eat In", onto these constants;
 * Unknown has no annotation, so only its own name matches it.
 */
package com.lorlalin.core.api.model;

import com.google.gson.annotations.SerializedName;

public enum DeliveryType {
	Unknown,
	
	@SerializedName("Pick-Up")
	PickUp,
	
	@SerializedName("Delivery")
	Delivery,
	
	@SerializedName("Quick")
	Quick,
	
	@SerializedName("Eat In")
	EatIn,
	
	@SerializedName("Modifiers")
	Modifiers;
	
	/**
	 * These int codes run from 0 to 5 in the same order as the constants above, but nothing here
	 * converts between the two.
	 */
	public static final int DELIVERY_TYPE_NONE = 0;

	public static final int DELIVERY_TYPE_TAKE_OUT = 1;

	public static final int DELIVERY_TYPE_DELIVERY = 2;

	public static final int DELIVERY_TYPE_DINE_IN_QUICK = 3;

	public static final int DELIVERY_TYPE_DINE_IN_EAT_IN = 4;

	public static final int DELIVERY_TYPE_MODIFIERS = 5;
}
