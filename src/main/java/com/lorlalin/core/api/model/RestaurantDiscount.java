/*
 * Extends Discount with a list of discount items, a flag for whether the value is an amount, and a
 * minimum order amount, all read from JSON through Gson names and carried through Android parcels
 * after the base class's own fields. Lookups by menu, group or item id go through three id sets
 * that are built from the item list on first use. The type and the item list together decide
 * whether the discount applies to the whole order and whether it frees a single item. Copies for
 * requests start from an empty instance that the base copy routine fills.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RestaurantDiscount extends Discount implements Parcelable {

	@SerializedName("DiscountItems")
	List<DiscountItem> discountItems = Collections.emptyList();
	@SerializedName("ValueIsAmount")
	boolean valueIsAmount;
	@SerializedName("MinOrderAmount")
	float minOrderAmount;

	// lazily built from discountItems by populateIdSets()
	private Set<Integer> mMenuIds;
	/**
	 * The three sets are filled together, so one null check per method is enough. They are not
	 * rebuilt if discountItems changes later and they are not parcelled, so an unparcelled copy
	 * rebuilds them on its first check.
	 */
	private Set<Integer> mMenuGroupIds;
	private Set<Integer> mMenuItemIds;

	public RestaurantDiscount() {
		super();
	}

	/**
	 * desc is used for both the description and the name.
	 */
	public RestaurantDiscount(String externalID, String desc, String type, Float value) {
		super();

		setDescription(desc);
		setName(desc);
		setExternalId(externalID);
		setType(type);
		setValue(value);
	}

	/**
	 * Reads the base fields first, then these three in the order writeToParcel writes them; this
	 * class's loader is passed to readList to rebuild the DiscountItem entries.
	 */
	public RestaurantDiscount(Parcel in) {
		super(in);

		minOrderAmount = in.readFloat();
		valueIsAmount = in.readInt() > 0;
		discountItems = new ArrayList<DiscountItem>();
		in.readList(discountItems, getClass().getClassLoader());
	}

	/**
	 * Sets only external id, name and type; discountItems stays empty, so isOrderDiscount on the
	 * result depends on the type alone.
	 */
	public static RestaurantDiscount getShrinkObject(String externalID, String desc, String type) {
		RestaurantDiscount shrinkRestaurantDiscount = new RestaurantDiscount();
		shrinkRestaurantDiscount.setExternalId(externalID);
		shrinkRestaurantDiscount.setName(desc);
		shrinkRestaurantDiscount.setType(type);
		return shrinkRestaurantDiscount;
	}

	/**
	 * Compares only the three fields declared in this class, not those of Discount; hashCode uses
	 * the same three, so equal objects hash alike.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		RestaurantDiscount that = (RestaurantDiscount) o;

		if (Float.compare(that.minOrderAmount, minOrderAmount) != 0) return false;
		if (valueIsAmount != that.valueIsAmount) return false;
		return !(discountItems != null ? !discountItems.equals(that.discountItems) : that.discountItems != null);

	}

	@Override
	public int hashCode() {
		int result = (minOrderAmount != +0.0f ? Float.floatToIntBits(minOrderAmount) : 0);
		result = 31 * result + (valueIsAmount ? 1 : 0);
		result = 31 * result + (discountItems != null ? discountItems.hashCode() : 0);
		return result;
	}

	/**
	 * Returns false at once when there are no items, before any sets are built; otherwise it
	 * builds the sets on the first call and tests membership. The group and item checks below work
	 * the same way, and an id of 0 is never found because populateIdSets skips zeros.
	 */
	public boolean checkMenuDiscount(int menuId) {
		if (discountItems.isEmpty())
			return false;

		if (mMenuIds == null) {
			populateIdSets();
		}
		return mMenuIds.contains(menuId);
	}

	public boolean checkMenuGroupDiscount(int menuGroupId) {
		if (discountItems.isEmpty())
			return false;

		if (mMenuGroupIds == null) {
			populateIdSets();
		}
		return mMenuGroupIds.contains(menuGroupId);
	}

	public boolean checkMenuItemDiscount(int menuItemId) {
		if (discountItems.isEmpty())
			return false;

		if (mMenuItemIds == null) {
			populateIdSets();
		}
		return mMenuItemIds.contains(menuItemId);
	}

	/**
	 * Walks the items once, and each item can add to any of the three sets, with a 0 field treated
	 * as absent. Example: items {menu 5, group 0, item 42} and {menu 5, group 7, item 0} give
	 * menus {5}, groups {7} and items {42}.
	 */
	private void populateIdSets() {
		mMenuIds = new HashSet<>();
		mMenuGroupIds = new HashSet<>();
		mMenuItemIds = new HashSet<>();

		for (DiscountItem di : discountItems) {
			if (di.getMenuId() != 0) {
				mMenuIds.add(di.getMenuId());
			}
			if (di.getMenuItemGroupId() != 0) {
				mMenuGroupIds.add(di.getMenuItemGroupId());
			}
			if (di.getMenuItemId() != 0) {
				mMenuItemIds.add(di.getMenuItemId());
			}
		}
	}

	public float getMinOrderAmount() {
		return minOrderAmount;
	}

	public boolean valueIsAmount() {
		return valueIsAmount;
	}

	public boolean isOrderDiscount() {
		// check if type is null or an empty string
		String discountType = getType();
		// Any non-empty type other than Reward and Promotion is an order discount unless it is
		// ItemDiscount. Reward and Promotion never are. A null or empty type falls through to the
		// item list, where no items means an order discount.
		if (!TextUtils.isEmpty(discountType) && !discountType.equals("Reward") && !discountType.equals("Promotion")) {
			return !"ItemDiscount".equals(discountType);
		} else if ("Reward".equals(discountType) || "Promotion".equals(discountType)) {
			return false;
		}

		return discountItems.isEmpty();
	}

	// True when this discount makes exactly one menu item free (100% off)
	public boolean freeMenuItem() {
		// Example: type ItemDiscount, one item with menuItemId 42, valueIsAmount false and value
		// 100 gives true. A value of 99, a second item or a menuItemId of 0 gives false.
		return !isOrderDiscount() &&
				discountItems.size() == 1 &&
				!valueIsAmount &&
				(getValue() == 100.0f) &&
				(discountItems.get(0).getMenuItemId() != 0);
	}

	// Returns only the first menu item ID of this discount; a single discount
	// that frees more than one menu item is not supported.
	public int getFreeMenuItemId() {
		// A result of 0 means this discount frees no item.
		return freeMenuItem() ? discountItems.get(0).getMenuItemId() : 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base fields go first, matching the read order of the Parcel constructor, so a change on
		// one side needs the same change on the other.
		super.writeToParcel(dest, flags);

		dest.writeFloat(minOrderAmount);
		dest.writeInt(valueIsAmount ? 1 : 0);
		dest.writeList(discountItems);
	}

	public static final Parcelable.Creator<RestaurantDiscount> CREATOR = new Parcelable.Creator<RestaurantDiscount>() {
		public RestaurantDiscount createFromParcel(Parcel in) {
			return new RestaurantDiscount(in);
		}

		public RestaurantDiscount[] newArray(int size) {
			return new RestaurantDiscount[size];
		}
	};

	/**
	 * Given an amount, return a copy of this discount that can safely be mutated
	 * without affecting this object.  Specifically, it is safe to alter the Value field.
	 *
	 * @param discountAmount - value to set on the copy
	 * @return copy of this
	 */
	public RestaurantDiscount copyForRequest(float discountAmount) {
		RestaurantDiscount newInstance = new RestaurantDiscount();
		// copy runs before setValue, so the given amount overrides whatever value was copied.
		copy(this, newInstance);
		newInstance.setValue(discountAmount);
		return newInstance;
	}

	/**
	 * Same as above, but keeps the value that copy carried over.
	 */
	public RestaurantDiscount copyForRequest() {
		RestaurantDiscount newInstance = new RestaurantDiscount();
		copy(this, newInstance);
		return newInstance;
	}
}
