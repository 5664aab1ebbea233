/*
 * Extends MenuItem with pairings, food pairings, sides, an availability schedule and an optional
 * MenuItemGroup whose id becomes menuGroupMenuId. Three filter methods narrow the pairings, food
 * pairings or sides to items that fit a given OrderType by the same rule. Parceling writes the
 * MenuItem fields through the superclass first and then this class's fields, and the Parcel
 * constructor reads them back in that same order.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ellaza.asyncrequest.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class MenuItemDetails extends MenuItem {

	private static final long serialVersionUID = 1L;

	// Fields
	@SerializedName(value = "Pairings")
	List<MenuItem> pairings = Collections.emptyList();
	@SerializedName(value = "FoodPairings")
	List<MenuItem> foodPairings = Collections.emptyList();

	@SerializedName(value = "AvailabilitySchedule")
	AvailabilitySchedule availabilitySchedule;

	@SerializedName(value = "Sides")
	List<MenuItem> sides = Collections.emptyList();

	/**
	 * Not mapped to JSON; it is set only by the full constructor or read back from a Parcel.
	 */
	private MenuItemGroup menuItemGroup;

	public MenuItemGroup getMenuItemGroup() {
		return menuItemGroup;
	}

	// Constructors


	public MenuItemDetails(int id, String name, String description, List<DigitalAsset> digitalAssets,
	                       String expiryDatetime, String youTubeVideoId, List<Price> prices,
	                       boolean isCustomizable, List<Badge> badges, String menu, List<Menu> menus,
	                       List<MenuItemOption> options, List<AllergyFact> allergyFacts,
	                       List<Ingredients> ingredients, List<NutritionFact> nutritionFacts, String category,
	                       Boolean browseOnlyFlag, List<OrderType> orderTypes, int prepTimeInMinutes,
	                       List<MenuItem> pairings, List<MenuItem> foodPairings, List<MenuItem> sides,
	                       AvailabilitySchedule schedule, MenuItemGroup menuItemGroup) {

		// Delegates all base fields to the MenuItem constructor before storing the fields of this
		// class.
		super(id, name, description, digitalAssets, expiryDatetime,
				youTubeVideoId, prices, isCustomizable, badges, menu,
				menus, options, allergyFacts, ingredients, nutritionFacts,
				category, browseOnlyFlag, orderTypes, prepTimeInMinutes
		);
		this.availabilitySchedule = schedule;
		this.pairings = pairings;
		this.foodPairings = foodPairings;
		this.sides = sides;
		// Without a group, menuItemGroup stays null and menuGroupMenuId keeps its default of 0.
		if (menuItemGroup == null) {
			return;
		}
		this.menuItemGroup = menuItemGroup;
		super.menuGroupMenuId = menuItemGroup.getId();
	}

	public MenuItemDetails() {
	}

	/**
	 * Reads the superclass fields first, then this class's fields in the order writeToParcel
	 * writes them.
	 */
	protected MenuItemDetails(Parcel in) {
		super(in);
		this.pairings = in.createTypedArrayList(MenuItem.CREATOR);
		this.foodPairings = in.createTypedArrayList(MenuItem.CREATOR);
		this.availabilitySchedule = in.readParcelable(AvailabilitySchedule.class.getClassLoader());
		this.sides = in.createTypedArrayList(MenuItem.CREATOR);
		this.menuItemGroup = in.readParcelable(MenuItemGroup.class.getClassLoader());
	}

	/**
	 * Copies the base fields through copyMenuItem, then copies pairings, foodPairings and sides
	 * into new lists; availabilitySchedule and menuItemGroup in d are left unchanged.
	 */
	public static void copyMenuItemDetails(MenuItemDetails s, MenuItemDetails d,
	                                       boolean copyPrices,
	                                       boolean copyCustomizableValue) {
		copyMenuItem(s, d, copyPrices, copyCustomizableValue);
		d.pairings = new ArrayList<>(s.pairings);
		// foodPairings goes through CommonUtils.emptyListIfNull before copying, unlike pairings
		// and sides.
		d.foodPairings = new ArrayList<>(CommonUtils.emptyListIfNull(s.foodPairings));
		d.sides = new ArrayList<>(s.sides);
	}

	public AvailabilitySchedule getAvailabilitySchedule() {
		return this.availabilitySchedule;
	}

	public void setAvailabilitySchedule(AvailabilitySchedule availabilitySchedule) {
		this.availabilitySchedule = availabilitySchedule;
	}

	public void setSides(List<MenuItem> sides) {
		this.sides = sides;
	}

	public void setFoodPairings(List<MenuItem> foodPairings) {
		this.foodPairings = foodPairings;
	}

	public void setPairings(List<MenuItem> pairings) {
		this.pairings = pairings;
	}

	public List<MenuItem> getAllPairings() {
		return pairings;
	}

	/**
	 * A null list or a null orderType returns the stored list itself rather than a copy; otherwise
	 * builds a new list in the same order.
	 */
	public List<MenuItem> filterPairingsByOrderType(OrderType orderType) {
		if (pairings == null) {
			return pairings;
		}
		if (orderType == null || pairings.isEmpty()) {
			return pairings;
		}
		List<MenuItem> result = new ArrayList<MenuItem>(pairings.size());
		for (MenuItem mi : pairings) {
			List<OrderType> orderTypes = mi.getOrderTypes();
			// An item is kept when it lists no order types, lists the requested one, or lists
			// OrderType.All. Example: for type X, items typed [], [X] and [All] are kept and an
			// item typed [Y] is dropped.
			if (orderTypes.isEmpty() || orderTypes.contains(orderType) || orderTypes.contains(OrderType.All)) {
				result.add(mi);
			}
		}
		return result;
	}

	/**
	 * Passes the list through CommonUtils.emptyListIfNull before returning it.
	 */
	public List<MenuItem> getAllFoodPairings() {
		return CommonUtils.emptyListIfNull(foodPairings);
	}

	/**
	 * Same filter rule as filterPairingsByOrderType, with a null list returned as null before any
	 * other check.
	 */
	public List<MenuItem> filterFoodPairingsByOrderType(OrderType orderType) {
		if (foodPairings == null) {
			return foodPairings;
		}
		if (orderType == null || CommonUtils.emptyListIfNull(foodPairings).isEmpty()) {
			return CommonUtils.emptyListIfNull(foodPairings);
		}
		List<MenuItem> result = new ArrayList<MenuItem>(foodPairings.size());
		for (MenuItem mi : foodPairings) {
			List<OrderType> orderTypes = mi.getOrderTypes();
			if (orderTypes.isEmpty() || orderTypes.contains(orderType) || orderTypes.contains(OrderType.All)) {
				result.add(mi);
			}
		}
		return result;
	}

	public List<MenuItem> getAllSides() {
		return sides;
	}

	/**
	 * Same filter rule as filterPairingsByOrderType, applied to sides.
	 */
	public List<MenuItem> filterSidesByOrderType(OrderType orderType) {
		if (sides == null) {
			return sides;
		}
		if (orderType == null || sides.isEmpty()) {
			return sides;
		}
		List<MenuItem> result = new ArrayList<MenuItem>(sides.size());
		for (MenuItem mi : sides) {
			List<OrderType> orderTypes = mi.getOrderTypes();
			if (orderTypes.isEmpty() || orderTypes.contains(orderType) || orderTypes.contains(OrderType.All)) {
				result.add(mi);
			}
		}
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Superclass fields go first so the Parcel constructor, which calls super(in) first, reads
	 * them back in the same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeTypedList(this.pairings);
		dest.writeTypedList(this.foodPairings);
		dest.writeParcelable(this.availabilitySchedule, flags);
		dest.writeTypedList(this.sides);
		dest.writeParcelable(this.menuItemGroup, flags);
	}

	public static final Creator<MenuItemDetails> CREATOR =
			new Creator<MenuItemDetails>() {

				@Override
				public MenuItemDetails createFromParcel(Parcel source) {
					return new MenuItemDetails(source);
				}

				@Override
				public MenuItemDetails[] newArray(int size) {
					return new MenuItemDetails[size];
				}
			};
}
