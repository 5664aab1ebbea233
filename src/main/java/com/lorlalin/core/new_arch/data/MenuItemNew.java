/*
 * Describes one menu item as read by Gson from JSON, with its facts, prices, options and related
 * item ids, and lets it travel between Android components as a Parcel. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order, and CREATOR connects that
 * constructor to the framework. Lists whose element type has a CREATOR go through writeTypedList
 * and createTypedArrayList, while the Pairing and MenuItemGroupNew lists go through writeList and
 * readList. The setters let callers replace lists after parsing.
 */
package com.lorlalin.core.new_arch.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorlalin.core.api.model.AllergyFact;
import com.lorlalin.core.api.model.Badge;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.Ingredients;
import com.lorlalin.core.api.model.NutritionFact;
import com.lorlalin.core.new_arch.data.source.OptionGroupNew;
import com.lorlalin.core.new_arch.data.source.PriceNew;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Menu item read by Gson from the JSON keys below. internalId, internalGroupId and
 * internalSequence have no key and are set only through the full constructor; internalId is
 * also carried through the Parcel.
 */
public class MenuItemNew implements Parcelable {


    private int internalId;

    @SerializedName("IsDailySpecial")
    boolean isDailySpecial;

    @SerializedName("ExpiryDatetime")
    String expireDateTime;

    /**
     * Replaces the list reference as given, with no copy.
     */
    public void setAllergyFacts(List<AllergyFact> allergyFacts) {
        this.allergyFacts = allergyFacts;
    }

    /**
     * Fills the fields that JSON cannot set, internalId, internalGroupId (from menuItemGroupId)
     * and internalSequence, plus a few JSON fields. Every list keeps its declared default, so
     * allergyFacts and the others start null while badges and digitalAssets start empty. prepTime
     * may be null and stays null.
     */
    public MenuItemNew(int id, int internalId, String name, String description, String expireDateTime,
                       int maxOrderItemQuantity, int menuItemGroupId, Integer prepTime, int internalSequence, String youTubeVideoId, boolean isCustomizable) {
        this.id = id;
        this.internalId = internalId;
        this.name = name;
        this.description = description;
        this.expireDateTime = expireDateTime;
        this.maxOrderItemQuantity = maxOrderItemQuantity;
        this.internalGroupId = menuItemGroupId;
        this.prepTimeInMinutes = prepTime;
        this.internalSequence = internalSequence;
        this.youTubeVideoId = youTubeVideoId;
        this.isCustomizable = isCustomizable;
    }

    public MenuItemNew() {
    }

    @SerializedName("AllergyFacts")
    @Expose
    private List<AllergyFact> allergyFacts = null;

    public void setBadges(List<Badge> badges) {
        this.badges = badges;
    }

    /**
     * Starts as an immutable empty list, so JSON without Badges, parsed through the no-arg
     * constructor, yields an empty list rather than null; callers must not add to this default.
     */
    @SerializedName("Badges")
    @Expose
    private List<Badge> badges = Collections.emptyList();

    @SerializedName("Description")
    @Expose
    private String description;

    /**
     * Has the same immutable empty default as badges.
     */
    @SerializedName("DigitalAssets")
    @Expose
    private List<DigitalAsset> digitalAssets = Collections.emptyList();

    @SerializedName("FoodPairings")
    @Expose
    private List<Pairing> foodPairings = null;

    /**
     * Boxed, so it is null when the JSON has no Id; writeValue and readValue keep that null across
     * a Parcel.
     */
    @SerializedName("Id")
    @Expose
    private Integer id;

    public void setIngredients(List<Ingredients> ingredients) {
        this.ingredients = ingredients;
    }

    @SerializedName("Ingredients")
    @Expose
    private List<Ingredients> ingredients = null;

    @SerializedName("IsCustomizable")
    @Expose
    private boolean isCustomizable;

    @SerializedName("MaxOrderItemQuantity")
    @Expose
    private int maxOrderItemQuantity;

    /**
     * Parceled with writeList, so after the trip each MenuItemGroupNew keeps only its id and
     * sequence.
     */
    @SerializedName("MenuItemGroups")
    @Expose
    private List<MenuItemGroupNew> menuItemGroups = null;


    @SerializedName("Name")
    @Expose
    private String name;

    public void setNutritionFacts(List<NutritionFact> nutritionFacts) {
        this.nutritionFacts = nutritionFacts;
    }

    @SerializedName("NutritionFacts")
    @Expose
    private List<NutritionFact> nutritionFacts = null;

    public void setOptionGroups(List<OptionGroupNew> optionGroups) {
        this.optionGroups = optionGroups;
    }

    @SerializedName("Options")
    @Expose
    private List<OptionGroupNew> optionGroups = null;

    @SerializedName("Pairings")
    @Expose
    private List<Pairing> pairings = null;

    /**
     * Null until JSON supplies Prices or setPrices is called; getPrices returns it as it is, so
     * callers must handle null.
     */
    @SerializedName("Prices")
    @Expose
    private List<PriceNew> prices = null;

    @SerializedName("Sides")
    @Expose
    private List<Pairing> sides = null;

    /**
     * Null when the JSON has no PrepTimeInMinutes; it is also written with writeValue, so that
     * null survives parceling.
     */
    @SerializedName("PrepTimeInMinutes")
    @Expose
    private Integer prepTimeInMinutes;

    @SerializedName("YouTubeVideoId")
    @Expose
    private String youTubeVideoId;

    /**
     * This field and internalSequence are zero on any instance that comes from Gson or from a
     * Parcel.
     */
    private int internalGroupId;

    private int internalSequence;

    public int getInternalId() {
        return internalId;
    }

    public String getExpireDateTime() {
        return expireDateTime;
    }

    public boolean isDailySpecial() {
        return isDailySpecial;
    }


    public Integer getPrepTimeInMinutes() {
        return prepTimeInMinutes;
    }


    public List<AllergyFact> getAllergyFacts() {
        return allergyFacts;
    }

    public List<Badge> getBadges() {
        return badges;
    }

    public String getDescription() {
        return description;
    }

    public List<DigitalAsset> getDigitalAssets() {
        return digitalAssets;
    }

    public void setDigitalAssets(List<DigitalAsset> digitalAssets) {
        this.digitalAssets = digitalAssets;
    }

    public List<Pairing> getFoodPairings() {
        return foodPairings;
    }

    public List<Ingredients> getIngredients() {
        return ingredients;
    }

    /**
     * Boxes the primitive field, so it never returns null; the result is false when the JSON had
     * no IsCustomizable.
     */
    public Boolean getCustomizable() {
        return isCustomizable;
    }

    public int getMaxOrderItemQuantity() {
        return maxOrderItemQuantity;
    }

    public List<NutritionFact> getNutritionFacts() {
        return nutritionFacts;
    }

    public List<Pairing> getPairings() {
        return pairings;
    }

    public List<Pairing> getSides() {
        return sides;
    }

    public String getYouTubeVideoId() {
        return youTubeVideoId;
    }


    public List<PriceNew> getPrices() {
        return prices;
    }

    public void setPrices(List<PriceNew> prices) {
        this.prices = prices;
    }

    public String getName() {
        return name;
    }

    public Integer getId() {
        return id;
    }


    public List<MenuItemGroupNew> getMenuItemGroups() {
        return menuItemGroups;
    }

    public List<OptionGroupNew> getOptionGroups() {
        return optionGroups;
    }


    /**
     * Rebuilds an item in exactly the order writeToParcel writes it; adding, dropping or moving a
     * step on one side only shifts every later read onto the wrong data.
     */
    protected MenuItemNew(Parcel in) {
        isDailySpecial = in.readByte() != 0;
        expireDateTime = in.readString();
        allergyFacts = in.createTypedArrayList(AllergyFact.CREATOR);
        badges = in.createTypedArrayList(Badge.CREATOR);
        description = in.readString();
        digitalAssets = in.createTypedArrayList(DigitalAsset.CREATOR);
        // A fresh list is assigned before readList fills it, so foodPairings, menuItemGroups,
        // pairings and sides come back as list objects after unparceling.
        foodPairings = new ArrayList<Pairing>();
        in.readList(this.foodPairings, Pairing.class.getClassLoader());
        // Pairs with writeValue and can return null.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        ingredients = in.createTypedArrayList(Ingredients.CREATOR);
        isCustomizable = in.readByte() != 0;
        maxOrderItemQuantity = in.readInt();
        menuItemGroups = new ArrayList<MenuItemGroupNew>();
        in.readList(this.menuItemGroups, MenuItemGroupNew.class.getClassLoader());
        name = in.readString();
        nutritionFacts = in.createTypedArrayList(NutritionFact.CREATOR);
        optionGroups = in.createTypedArrayList(OptionGroupNew.CREATOR);
        pairings = new ArrayList<Pairing>();
        in.readList(this.pairings, Pairing.class.getClassLoader());
        prices = in.createTypedArrayList(PriceNew.CREATOR);
        sides = new ArrayList<Pairing>();
        in.readList(this.sides, Pairing.class.getClassLoader());
        prepTimeInMinutes = (Integer) in.readValue(Integer.class.getClassLoader());
        youTubeVideoId = in.readString();
        internalId = in.readInt();
    }

    public static final Parcelable.Creator<MenuItemNew> CREATOR = new Parcelable.Creator<MenuItemNew>() {
        @Override
        public MenuItemNew createFromParcel(Parcel in) {
            return new MenuItemNew(in);
        }

        @Override
        public MenuItemNew[] newArray(int size) {
            return new MenuItemNew[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each boolean as one byte, 1 for true, and each nullable Integer with writeValue so
     * that a null survives; the Parcel constructor reads the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeByte((byte) (isDailySpecial ? 1 : 0));
        dest.writeString(expireDateTime);
        dest.writeTypedList(allergyFacts);
        dest.writeTypedList(badges);
        dest.writeString(description);
        dest.writeTypedList(digitalAssets);
        dest.writeList(foodPairings);
        dest.writeValue(id);
        dest.writeTypedList(ingredients);
        dest.writeByte((byte) (isCustomizable ? 1 : 0));
        dest.writeInt(maxOrderItemQuantity);
        dest.writeList(menuItemGroups);
        dest.writeString(name);
        dest.writeTypedList(nutritionFacts);
        dest.writeTypedList(optionGroups);
        dest.writeList(pairings);
        dest.writeTypedList(prices);
        dest.writeList(sides);
        dest.writeValue(prepTimeInMinutes);
        dest.writeString(youTubeVideoId);
        dest.writeInt(internalId);
    }
}
