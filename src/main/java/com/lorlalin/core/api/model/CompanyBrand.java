/*
 * Holds one brand's display and settings data, filled by Gson from JSON keys such as "Name" or
 * "IsEnabled" and passed between Android components as a Parcelable. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them, so the two must change together. The two
 * logo-failure flags live only in memory: they are neither exposed to Gson nor written to the
 * Parcel. Equality and hashing depend on the name alone.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CompanyBrand implements Parcelable, Serializable {
    /**
     * Android looks up this static field by name to rebuild instances, and createFromParcel hands
     * the Parcel to the Parcel constructor.
     */
    public final static Creator<CompanyBrand> CREATOR = new Creator<CompanyBrand>() {

        @Override
        public CompanyBrand createFromParcel(Parcel parcel) {
            return new CompanyBrand(parcel);
        }

        @Override
        public CompanyBrand[] newArray(int size) {
            return new CompanyBrand[size];
        }
    };
    @Expose
    @SerializedName("Id")
    int id;
    @Expose
    @SerializedName("Name")
    String name;
    @Expose
    @SerializedName("ImageLink")
    String imageLink;
    @Expose
    @SerializedName("AccentColor")
    String accentColor;
    @Expose
    @SerializedName("PrimaryColor")
    String primaryColor;
    @Expose
    @SerializedName("LogoImageLink")
    String logoImageLink;
    @Expose
    @SerializedName("ShoppingBagImageLink")
    String shoppingBagImageLink;
    @Expose
    @SerializedName("IsEnabled")
    boolean isEnabled = Boolean.FALSE;
    @Expose
    @SerializedName("MobileOrderingFlag")
    boolean mobileOrderingFlag;
    @Expose
    @SerializedName("SupportEmail")
    String supportEmail;
    /**
     * These two flags are not written to the Parcel, so a brand rebuilt from one starts with both
     * set to false.
     */
    boolean logoSelectedFailed = Boolean.FALSE;
    boolean logoDeselectedFailed = Boolean.FALSE;

    public CompanyBrand() {

    }

    /**
     * Missing link and colour strings come back as empty strings instead of null, so their getters
     * return "" after a round trip, while name and supportEmail can still be null. The read order
     * is id, name, five strings, two int flags, then supportEmail.
     */
    public CompanyBrand(Parcel in) {
        id = in.readInt();
        name = in.readString();
        imageLink = in.readString();
        if (imageLink == null) imageLink = "";
        accentColor = in.readString();
        if (accentColor == null) accentColor = "";
        primaryColor = in.readString();
        if (primaryColor == null) primaryColor = "";
        logoImageLink = in.readString();
        if (logoImageLink == null) logoImageLink = "";
        shoppingBagImageLink = in.readString();
        if (shoppingBagImageLink == null) shoppingBagImageLink = "";
        // Booleans travel as ints, and any positive value reads back as true.
        isEnabled = in.readInt() > 0 ? true : false;
        mobileOrderingFlag = in.readInt() > 0 ? true : false;
        supportEmail = in.readString();
    }

    public boolean isMobileOrderingFlag() {
        return mobileOrderingFlag;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    /**
     * This getter and setter pair covers the selected-logo flag, and the deselected flag has its
     * own pair below.
     */
    public boolean isLogoFailed() {
        return logoSelectedFailed;
    }

    public void setLogoFailed(boolean logoFailed) {
        logoSelectedFailed = logoFailed;
    }

    public boolean isdeselectedLogoFailed() {
        return logoDeselectedFailed;
    }

    public void setdeselectedLogoFailed(boolean logoFailed) {
        logoDeselectedFailed = logoFailed;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public String getAccentColor() {
        return accentColor;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getLogoImageLink() {
        return logoImageLink;
    }

    public String getShoppingBagImageLink() {
        return shoppingBagImageLink;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(imageLink);
        dest.writeString(accentColor);
        dest.writeString(primaryColor);
        dest.writeString(logoImageLink);
        dest.writeString(shoppingBagImageLink);
        // Writes 1 for true and 0 for false, which is what the "> 0" test in the Parcel
        // constructor expects.
        dest.writeInt(isEnabled ? 1 : 0);
        dest.writeInt(mobileOrderingFlag ? 1 : 0);
        dest.writeString(supportEmail);
    }

    /**
     * Two brands are equal when they are the same class and have the same name. The id, links and
     * flags are ignored, so records with different ids but one name compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (!name.equals(((CompanyBrand) obj).name)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same name that equals compares, and a null name hashes to 0.
        return name == null ? 0 : name.hashCode();
    }

}
