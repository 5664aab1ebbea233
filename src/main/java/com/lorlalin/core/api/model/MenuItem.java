/*
 * Holds one menu item read from JSON through Gson's SerializedName keys and passes it between
 * Android components as a Parcelable. Most state is plain fields behind getters; the list fields
 * start as empty lists, so JSON that omits a key leaves them non-null, while digitalAssets and
 * menu have no default. getMenuIds and setMenuEntry share a lazily built cache, mMenuIds, that
 * groups menu ids by menu type using the entries from getMenus. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them, and MenuItemDetails appends its own
 * fields after these.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ellaza.asyncrequest.util.CommonUtils;
import com.lorlalin.core.utils.IntMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("WeakerAccess")
public class MenuItem implements Serializable, Parcelable {
	// Fields
	@SerializedName(value = "Id")
	int id;
	@SerializedName(value = "Name")
	String name = "";
	@SerializedName(value = "Description")
	String description = "";
	@SerializedName(value = "IsCustomizable")
	boolean isCustomizable;
	@SerializedName(value = "DigitalAssets")
	List<DigitalAsset> digitalAssets;
	@SerializedName(value = "Badges")
	List<Badge> badges = Collections.emptyList();
	@SerializedName(value = "Prices")
	List<Price> prices = Collections.emptyList();
	@SerializedName(value = "Menu")
	String menu;
	@SerializedName(value = "Menus")
	List<Menu> menus = Collections.emptyList();
	@SerializedName(value = "Options")
	List<MenuItemOption> options = Collections.emptyList();
	@SerializedName(value = "AllergyFacts")
	List<AllergyFact> allergyFacts = Collections.emptyList();
	@SerializedName(value = "Ingredients")
	List<Ingredients> ingredients = Collections.emptyList();
	@SerializedName(value = "NutritionFacts")
	List<NutritionFact> nutritionFacts = Collections.emptyList();
	@SerializedName(value = "Category")
	String category = "";
	/**
	 * Boxed Boolean written with writeValue, so a null value survives a trip through a Parcel
	 * instead of collapsing to false.
	 */
	@SerializedName(value = "BrowseOnly")
	Boolean browseOnlyFlag = false;
	@SerializedName(value = "YouTubeVideoId")
	String youTubeVideoId;
	@SerializedName(value = "MaxOrderItemQuantity")
	int maxOrderItemQuantity = 1;
	@SerializedName(value = "OrderTypes")
	List<OrderType> orderTypes = Collections.emptyList();
	@SerializedName(value = "PrepTimeInMinutes")
	int prepTimeInMinutes;
	@SerializedName(value = "IsDailySpecial")
	Boolean isDailySpecial = false;
	@SerializedName(value = "ExpiryDatetime")
	String expireDateTime;
	/**
	 * Not mapped to JSON; set through setHasDiscount, then carried by copyMenuItem and by
	 * parceling.
	 */
	private boolean mHasDiscount;
	/**
	 * Cache of menu ids grouped by menu type, null until getMenuIds or setMenuEntry first builds
	 * it from getMenus.
	 */
	private IntMap<Set<Integer>> mMenuIds;
	/**
	 * Assigned only by the short constructor and by parceling.
	 */
	private int sequence;
	/**
	 * Protected so MenuItemDetails can fill it from its MenuItemGroup id; 0 means no group was
	 * set.
	 */
	protected int menuGroupMenuId = 0;
	private int drinkPairingsId = 0;

	private int sidePairingsId = 0;
	private int foodPairingsId = 0;
	private int mMenuId;
	private static final long serialVersionUID = 12L;
	private int mInternalId;
	// Constructors

	public MenuItem() {
	}

	/**
	 * Stores every argument reference as given; maxOrderItemQuantity stays 1 and isDailySpecial
	 * stays false from the field initializers.
	 */
	public MenuItem(int id, String name, String description, List<DigitalAsset> digitalAssets,
	                String expiryDatetime, String youTubeVideoId, List<Price> prices,
	                boolean isCustomizable, List<Badge> badges,
	                String menu, List<Menu> menus, List<MenuItemOption> options,
	                List<AllergyFact> allergyFacts,List<Ingredients> ingredients,
	                List<NutritionFact> nutritionFacts, String category, Boolean browseOnlyFlag,
	                List<OrderType> orderTypes, int prepTimeInMinutes) {
		this.expireDateTime = expiryDatetime;
		this.id = id;
		this.name = name;
		this.digitalAssets = digitalAssets;
		this.description = description;
		this.youTubeVideoId = youTubeVideoId;
		this.prices = prices;
		this.isCustomizable = isCustomizable;
		this.badges = badges;
		this.menu = menu;
		this.menus = menus;
		this.options = options;
		this.allergyFacts = allergyFacts;
		this.ingredients = ingredients;
		this.nutritionFacts = nutritionFacts;
		this.category = category;
		this.browseOnlyFlag = browseOnlyFlag;
		this.orderTypes = orderTypes;
		this.prepTimeInMinutes = prepTimeInMinutes;
	}

	/**
	 * The Integer arguments are unboxed, so a null id or sequence throws NullPointerException;
	 * fields not passed keep their initializer defaults.
	 */
	public MenuItem(Integer id, String name, Integer sequence,
	                List<MenuItemOption> optionGroup, List<Price> prices) {
		this.id = id;
		this.name = name;
		this.sequence = sequence;
		this.options = optionGroup;
		this.prices = prices;
	}

	/**
	 * Overwrites d field by field from s; mMenuIds, sequence, isDailySpecial, the pairing ids,
	 * mMenuId and mInternalId in d are left as they were. The ArrayList copy constructor rejects
	 * null, so each list copied here must be non-null in s.
	 */
	public static void copyMenuItem(MenuItem s, MenuItem d,
	                                boolean copyPrices,
	                                boolean copyCustomizableValue) {
		d.id = s.id;
		d.name = s.name;
		d.description = s.description;
		// Customizability carries over only when requested: copyCustomizableValue false gives
		// false even if s is customizable.
		d.isCustomizable = copyCustomizableValue && s.isCustomizable;
		d.digitalAssets = new ArrayList<>(s.digitalAssets);
		d.badges = new ArrayList<>(s.badges);
		// With copyPrices false, d gets an immutable empty list, so later add calls on d.prices
		// throw.
		d.prices = copyPrices ? new ArrayList<>(s.prices) : Collections.<Price>emptyList();
		d.menu = s.menu;
		// Assigned by reference rather than copied, so s and d share one menus list.
		d.menus = s.menus;
		d.options = new ArrayList<>(s.options);
		d.allergyFacts = new ArrayList<>(s.allergyFacts);
		d.ingredients = new ArrayList<>(s.ingredients);
		d.nutritionFacts = new ArrayList<>(s.nutritionFacts);
		d.category = s.category;
		d.browseOnlyFlag = s.browseOnlyFlag;
		d.youTubeVideoId = s.youTubeVideoId;
		d.maxOrderItemQuantity = s.maxOrderItemQuantity;
		d.orderTypes = new ArrayList<>(s.orderTypes);
		d.prepTimeInMinutes = s.prepTimeInMinutes;
		d.mHasDiscount = s.mHasDiscount;
		d.expireDateTime = s.expireDateTime;
	}

	public int getMenuId() {
		return mMenuId;
	}

	public void setMenuId(int menuId) {
		mMenuId = menuId;
	}

	public int getInternalId() {
		return mInternalId;
	}

	public void setInternalId(int internalId) {
		mInternalId = internalId;
	}

	public int getFoodPairingsId() {
		return foodPairingsId;
	}

	public void setFoodPairingsId(int foodPairingsId) {
		this.foodPairingsId = foodPairingsId;
	}

	public int getSidePairingsId() {
		return sidePairingsId;
	}

	public void setSidePairingsId(int sidePairingsId) {
		this.sidePairingsId = sidePairingsId;
	}

	public String getExpireDateTime() {
		return expireDateTime;
	}

	public void setExpireDateTime(String expireDateTime) {
		this.expireDateTime = expireDateTime;
	}

	public int getDrinkPairingsId() {
		return drinkPairingsId;
	}

	public void setDrinkPairingsId(int drinkPairingsId) {
		this.drinkPairingsId = drinkPairingsId;
	}

	public int getMenuGroupMenuId() {
		return menuGroupMenuId;
	}

	public void setMenuGroupMenuId(int menuGroupMenuId) {
		this.menuGroupMenuId = menuGroupMenuId;
	}

	public String getMenu() {
		return menu;
	}

	/**
	 * A daily special reports no menus, which also leaves its getMenuIds cache empty for every
	 * type.
	 */
	public List<Menu> getMenus() {
		if (isDailySpecial()) {
			return Collections.emptyList();
		}
		return menus;
	}

	/**
	 * Builds the cache on first call by feeding each menu through setMenuEntry, then answers from
	 * the cache. Example: menus of type 1 with ids 10 and 11 and type 2 with id 20 give {10, 11}
	 * for type 1 and an empty set for type 3.
	 */
	public Set<Integer> getMenuIds(int menuType) {
		if (mMenuIds == null) {
			mMenuIds = new IntMap<>();
			for (MenuEntry menuEntry : getMenus()) {
				setMenuEntry(menuEntry);
			}
		}
		// A menu type with no entries yields an empty set rather than null.
		return CommonUtils.defaultIfNull(mMenuIds.get(menuType), Collections.<Integer>emptySet());
	}

	/**
	 * Adds one entry's id under its menu type; entries added here stay in the cache alongside
	 * those built from getMenus.
	 */
	public void setMenuEntry(MenuEntry menuEntry) {
		// The map is created before the loop, so the recursive calls see a non-null cache and go
		// straight to adding their entry instead of rebuilding.
		if (mMenuIds == null) {
			mMenuIds = new IntMap<>();
			for (MenuEntry me : getMenus()) {
				setMenuEntry(me);
			}
		}
		int menuType = menuEntry.getMenuType();
		Set<Integer> ids = mMenuIds.get(menuType);
		// The first id seen for a menu type creates that type's set.
		if (ids == null) {
			ids = new HashSet<>();
			mMenuIds.put(menuType, ids);
		}
		// A HashSet absorbs duplicates, so adding the same id twice keeps one copy.
		ids.add(menuEntry.getId());
	}

	public String getDescription() {
		return description;
	}

	public List<DigitalAsset> getDigitalAssets() {
		return digitalAssets;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<Badge> getBadges() {
		return badges;
	}

	public List<Price> getPrices() {
		return prices;
	}

	public boolean isCustomizable() {
		return isCustomizable;
	}

	public void setCustomizable(Boolean isCustomizable) {
		this.isCustomizable = isCustomizable;
	}

	public String getYouTubeVideoId() {
		return youTubeVideoId;
	}

	public int getMaxOrderItemQuantity() {
		return maxOrderItemQuantity;
	}

	public List<OrderType> getOrderTypes() {
		return orderTypes;
	}

	public int getPrepTimeInMinutes() {
		return prepTimeInMinutes;
	}

	/**
	 * Unboxes browseOnlyFlag, so a null flag throws NullPointerException here.
	 */
	public boolean getBrowseOnlyFlag() {
		return browseOnlyFlag;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public List<AllergyFact> getAllergyFacts() {
		return allergyFacts;
	}

	public List<Ingredients> getIngredients() {
		return ingredients;
	}

	public List<NutritionFact> getNutritionFacts() {
		return nutritionFacts;
	}

	public List<MenuItemOption> getOptions() {
		return options;
	}

	public void setOptions(List<MenuItemOption> options) {
		this.options = options;
	}

	/**
	 * Unboxes isDailySpecial; a null value throws NullPointerException, which also affects
	 * getMenus and getMenuIds.
	 */
	public boolean isDailySpecial() {
		return isDailySpecial;
	}

	public boolean hasDiscount() {
		return mHasDiscount;
	}

	public void setHasDiscount(boolean hasDiscount) {
		mHasDiscount = hasDiscount;
	}

	/**
	 * Reads a count then that many key and set pairs; a negative count, the marker writeIntMap
	 * uses for null, returns null.
	 */
	private IntMap<Set<Integer>> readIntMap(Parcel in) {
		int count = in.readInt();
		if (count < 0) {
			return null;
		}
		IntMap<Set<Integer>> result = new IntMap<Set<Integer>>(count);
		while (count > 0) {
			int key = in.readInt();
			Set<Integer> value = new HashSet<Integer>();
			readSet(in, value);
			result.put(key, value);
			count--;
		}
		return result;
	}

	/**
	 * A count of zero or below reads nothing more, so the -1 that writeSet writes for null leaves
	 * outVal empty.
	 */
	private void readSet(Parcel in, Set<Integer> outVal) {
		int count = in.readInt();
		while (count > 0) {
			Integer value = in.readInt();
			outVal.add(value);
			count--;
		}
	}

	private void writeIntMap(Parcel dest, IntMap<Set<Integer>> val) {
		if (val == null) {
			dest.writeInt(-1);
			return;
		}
		dest.writeInt(val.size());
		for (Map.Entry<Integer, Set<Integer>> entry : val.entrySet()) {
			dest.writeInt(entry.getKey());
			writeSet(dest, entry.getValue());
		}
	}

	private void writeSet(Parcel dest, Set<Integer> val) {
		if (val == null) {
			dest.writeInt(-1);
			return;
		}
		int count = val.size();
		dest.writeInt(count);
		for (Integer integer : val) {
			dest.writeInt(integer);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Required by the Parcelable contract to rebuild a MenuItem from a Parcel and to size arrays
	 * of them.
	 */
	public static final Creator<MenuItem> CREATOR = new Creator<MenuItem>() {

		@Override
		public MenuItem createFromParcel(Parcel source) {
			return new MenuItem(source);
		}

		@Override
		public MenuItem[] newArray(int size) {
			return new MenuItem[size];
		}
	};

	/**
	 * Each read must match the type and position of the matching write in writeToParcel; any
	 * change in one needs the same change in the other, or every later field reads shifted data.
	 */
	protected MenuItem(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
		this.description = in.readString();
		this.isCustomizable = in.readByte() != 0;
		this.digitalAssets = in.createTypedArrayList(DigitalAsset.CREATOR);
		this.badges = in.createTypedArrayList(Badge.CREATOR);
		this.prices = in.createTypedArrayList(Price.CREATOR);
		this.menu = in.readString();
		this.menus = in.createTypedArrayList(Menu.CREATOR);
		this.options = in.createTypedArrayList(MenuItemOption.CREATOR);
		this.allergyFacts = in.createTypedArrayList(AllergyFact.CREATOR);
		this.ingredients = in.createTypedArrayList(Ingredients.CREATOR);
		this.nutritionFacts = in.createTypedArrayList(NutritionFact.CREATOR);
		this.category = in.readString();
		this.browseOnlyFlag = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.youTubeVideoId = in.readString();
		this.maxOrderItemQuantity = in.readInt();
		// readList fills an existing list, so a fresh ArrayList is created first.
		this.orderTypes = new ArrayList<OrderType>();
		in.readList(this.orderTypes, OrderType.class.getClassLoader());
		this.prepTimeInMinutes = in.readInt();
		this.isDailySpecial = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.expireDateTime = in.readString();
		this.mHasDiscount = in.readByte() != 0;
		// Unchecked cast of the cache that writeToParcel stored with writeSerializable; a null
		// cache comes back null and is rebuilt on the next getMenuIds call.
		this.mMenuIds = (IntMap<Set<Integer>>) in.readSerializable();
		this.sequence = in.readInt();
		this.menuGroupMenuId = in.readInt();
		this.drinkPairingsId = in.readInt();
		this.sidePairingsId = in.readInt();
		this.foodPairingsId = in.readInt();
		this.mMenuId = in.readInt();
		this.mInternalId = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.name);
		dest.writeString(this.description);
		dest.writeByte(this.isCustomizable ? (byte) 1 : (byte) 0);
		dest.writeTypedList(this.digitalAssets);
		dest.writeTypedList(this.badges);
		dest.writeTypedList(this.prices);
		dest.writeString(this.menu);
		dest.writeTypedList(this.menus);
		dest.writeTypedList(this.options);
		dest.writeTypedList(this.allergyFacts);
		dest.writeTypedList(this.ingredients);
		dest.writeTypedList(this.nutritionFacts);
		dest.writeString(this.category);
		dest.writeValue(this.browseOnlyFlag);
		dest.writeString(this.youTubeVideoId);
		dest.writeInt(this.maxOrderItemQuantity);
		dest.writeList(this.orderTypes);
		dest.writeInt(this.prepTimeInMinutes);
		dest.writeValue(this.isDailySpecial);
		dest.writeString(this.expireDateTime);
		dest.writeByte(this.mHasDiscount ? (byte) 1 : (byte) 0);
		dest.writeSerializable(this.mMenuIds);
		dest.writeInt(this.sequence);
		dest.writeInt(this.menuGroupMenuId);
		dest.writeInt(this.drinkPairingsId);
		dest.writeInt(this.sidePairingsId);
		dest.writeInt(this.foodPairingsId);
		dest.writeInt(this.mMenuId);
		dest.writeInt(this.mInternalId);
	}
}
