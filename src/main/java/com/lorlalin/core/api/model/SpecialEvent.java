/*
 * Holds one special item as Gson fills it from the JSON keys named in its annotations, and carries
 * it between Android components as a Parcelable or through Java serialization. Gson or a caller
 * builds it through the public no-arg constructor, so the list fields start as empty lists and
 * category, browseOnlyFlag and isMenuItemFlag keep their initial values when a key is missing.
 * writeToParcel and the Parcel constructor must visit the same fields in the same order, with
 * matching write and read calls. A new field has to be added at the same position in both.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpecialEvent implements Serializable, Parcelable {

    @SerializedName("EffectiveDatetime")
    public String effectiveDatetime;
    @SerializedName("ExpiryDatetime")
    public String expiryDatetime;
    @SerializedName("Id")
    int id;
    @SerializedName("Name")
    String name;
    @SerializedName("DigitalAssets")
    List<DigitalAsset> digitalAssets;
    @SerializedName("Description")
    String description;
    @SerializedName("Status")
    String status;
    @SerializedName("YouTubeVideoId")
    String youTubeVideoId;
    @SerializedName("Prices")
    List<Price> prices = Collections.emptyList();
    @SerializedName("AvailabilitySchedule")
    AvailabilitySchedule availabilitySchedule;
    @SerializedName("IsCustomizable")
    boolean isCustomizable;
    @SerializedName("Badges")
    List<Badge> badges = Collections.emptyList();
    @SerializedName("Menu")
    String menu;
    @SerializedName("Menus")
    List<Menu> menus = Collections.emptyList();
    @SerializedName("Options")
    List<MenuItemOption> options = Collections.emptyList();
    @SerializedName("AllergyFacts")
    List<AllergyFact> allergyFacts = Collections.emptyList();
    @SerializedName("Ingredients")
    List<Ingredients> ingredients = Collections.emptyList();
    @SerializedName("NutritionFacts")
    List<NutritionFact> nutritionFacts = Collections.emptyList();
    @SerializedName("Category")
    String category="";
    @SerializedName("BrowseOnly")
    Boolean browseOnlyFlag=false;
    @SerializedName("OrderTypes")
    List<OrderType> orderTypes = Collections.emptyList();

    public boolean isDisabled() {
        return isDisabled;
    }

    public void setDisabled(boolean disabled) {
        isDisabled = disabled;
    }

    /**
     * Has no JSON key annotation, so it is changed through setDisabled. It still travels in the
     * parcel, one byte before prepTimeInMinutes.
     */
    boolean isDisabled;

    public String getEffectiveDatetime() {
        return effectiveDatetime;
    }

    public boolean isCustomizable() {
        return isCustomizable;
    }

    public List<Badge> getBadges() {
        return badges;
    }

    public String getMenu() {
        return menu;
    }

    public List<Menu> getMenus() {
        return menus;
    }

    public List<MenuItemOption> getOptions() {
        return options;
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

    public String getCategory() {
        return category;
    }

    public Boolean getBrowseOnlyFlag() {
        return browseOnlyFlag;
    }

    public List<OrderType> getOrderTypes() {
        return orderTypes;
    }

    /**
     * Stays 0 when the JSON omits the key, since it is a primitive int.
     */
    @SerializedName("PrepTimeInMinutes")
    int prepTimeInMinutes;

    public int getPrepTimeInMinutes() {
        return prepTimeInMinutes;
    }

    public boolean isMenuItemFlag() {
        return isMenuItemFlag;
    }

    /**
     * Starts true and has no setter. isMenuItemFlag() and isMenuItem() both return this same
     * field.
     */
    boolean isMenuItemFlag = true;

    public SpecialEvent() {
    }

    public AvailabilitySchedule getAvailabilitySchedule() {
        return availabilitySchedule;
    }

    public void setAvailabilitySchedule(AvailabilitySchedule availabilitySchedule) {
        this.availabilitySchedule = availabilitySchedule;
    }

    public String getExpiryDatetime() {
        return expiryDatetime;
    }

    public void setExpiryDatetime(String expiryDatetime) {
        this.expiryDatetime = expiryDatetime;
    }

    public int getId() {
        return id;
    }

    public List<DigitalAsset> getDigitalAssets() {
        return digitalAssets;
    }

    public String getName() {

        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isMenuItem() {
        return isMenuItemFlag;
    }

    public String getStatus() {
        return status;
    }

    public String getYouTubeVideoId() {
        return youTubeVideoId;
    }

    public List<Price> getPrices() {
        return prices;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the parcel layout that SpecialEvent(Parcel) reads back.
        // Booleans go as a single byte, 1 or 0.
        dest.writeString(this.effectiveDatetime);
        dest.writeString(this.expiryDatetime);
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeTypedList(this.digitalAssets);
        dest.writeString(this.description);
        dest.writeString(this.status);
        dest.writeString(this.youTubeVideoId);
        dest.writeTypedList(this.prices);
        dest.writeParcelable(this.availabilitySchedule, flags);
        dest.writeByte(this.isCustomizable ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.badges);
        dest.writeString(this.menu);
        dest.writeTypedList(this.menus);
        dest.writeTypedList(this.options);
        dest.writeTypedList(this.allergyFacts);
        dest.writeTypedList(this.ingredients);
        dest.writeTypedList(this.nutritionFacts);
        dest.writeString(this.category);
        // writeValue is used because browseOnlyFlag may be null, which a plain byte could not
        // express. readValue restores either null or the Boolean.
        dest.writeValue(this.browseOnlyFlag);
        // orderTypes uses the untyped writeList, so the matching read uses readList with
        // OrderType's class loader instead of a CREATOR.
        dest.writeList(this.orderTypes);
        dest.writeByte(this.isDisabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.prepTimeInMinutes);
        dest.writeByte(this.isMenuItemFlag ? (byte) 1 : (byte) 0);
    }

    protected SpecialEvent(Parcel in) {
        this.effectiveDatetime = in.readString();
        this.expiryDatetime = in.readString();
        this.id = in.readInt();
        this.name = in.readString();
        this.digitalAssets = in.createTypedArrayList(DigitalAsset.CREATOR);
        this.description = in.readString();
        this.status = in.readString();
        this.youTubeVideoId = in.readString();
        this.prices = in.createTypedArrayList(Price.CREATOR);
        // A null schedule written by writeParcelable reads back as null.
        this.availabilitySchedule = in.readParcelable(AvailabilitySchedule.class.getClassLoader());
        this.isCustomizable = in.readByte() != 0;
        this.badges = in.createTypedArrayList(Badge.CREATOR);
        this.menu = in.readString();
        this.menus = in.createTypedArrayList(Menu.CREATOR);
        this.options = in.createTypedArrayList(MenuItemOption.CREATOR);
        this.allergyFacts = in.createTypedArrayList(AllergyFact.CREATOR);
        this.ingredients = in.createTypedArrayList(Ingredients.CREATOR);
        this.nutritionFacts = in.createTypedArrayList(NutritionFact.CREATOR);
        this.category = in.readString();
        this.browseOnlyFlag = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // readList fills the list passed in, and a null list written by writeList adds no entries.
        // The field therefore is an empty ArrayList, not null, after unparceling.
        this.orderTypes = new ArrayList<OrderType>();
        in.readList(this.orderTypes, OrderType.class.getClassLoader());
        this.isDisabled = in.readByte() != 0;
        this.prepTimeInMinutes = in.readInt();
        this.isMenuItemFlag = in.readByte() != 0;
    }

    /**
     * Android looks up this factory by the name CREATOR to rebuild instances and arrays from a
     * parcel.
     */
    public static final Creator<SpecialEvent> CREATOR = new Creator<SpecialEvent>() {
        public SpecialEvent createFromParcel(Parcel source) {
            return new SpecialEvent(source);
        }

        public SpecialEvent[] newArray(int size) {
            return new SpecialEvent[size];
        }
    };
}
