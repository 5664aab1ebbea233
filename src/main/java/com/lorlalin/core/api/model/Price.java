/*
 * Gson- and Parcel-backed price entry identified by id and carrying an amount, a calorie count, a
 * size label, POS identifiers and a list of MenuItemOption. Equality and hashing use only id. The
 * Parcel constructor reads fields in the exact order writeToParcel writes them.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class Price implements Serializable, Parcelable {
    private static final long serialVersionUID = 2L;
    @SerializedName("Id")
    @Expose
    int id;
    @SerializedName("Amount")
    @Expose
    double amount;
    @SerializedName("CalCount")
    @Expose
    Integer calCount;
    @SerializedName("Size")
    @Expose
    String size;
    @SerializedName("POSId")
    @Expose
    String posID;
    @SerializedName("POSPriceLevel")
    @Expose
    String posPriceLevel;
    /**
     * Starts as an immutable empty list, so a JSON object without Options yields an empty list
     * instead of null when Gson uses the no-argument constructor; adding to it throws
     * UnsupportedOperationException.
     */
    @SerializedName("Options")
    @Expose
    List<MenuItemOption> options = Collections.emptyList();

    public Price() {}

    /**
     * posID and posPriceLevel are not parameters here, so they stay null; options is stored as
     * passed, including null.
     */
    public Price(int id, double amount, Integer calCount, String size, List<MenuItemOption> options) {
        this.id = id;
        this.amount = amount;
        this.calCount = calCount;
        this.size = size;
        this.options = options;
    }

    protected Price(Parcel in) {
        id = in.readInt();
        amount = in.readDouble();
        // calCount is boxed and may be null, so it goes through writeValue and readValue, which
        // record a type tag and allow null.
        calCount = (Integer) in.readValue(Integer.class.getClassLoader());
        size = in.readString();
        posID = in.readString();
        posPriceLevel = in.readString();
        options = in.createTypedArrayList(MenuItemOption.CREATOR);
    }

    public static final Creator<Price> CREATOR = new Creator<Price>() {
        @Override
        public Price createFromParcel(Parcel source) {
            return new Price(source);
        }

        @Override
        public Price[] newArray(int size) {
            return new Price[size];
        }
    };

    public int getId() {
        return id;
    }

    public double getAmount() {
        return amount;
    }

    public String getSize() {
        return size;
    }

    public String getPosID() {
        return posID;
    }

    public String getPosPriceLevel() {
        return posPriceLevel;
    }

	public List<MenuItemOption> getOptions() {
	    return options;
	}

    /**
     * Hash and equality both depend only on id, so two prices with the same id but different
     * amounts count as equal in sets and maps; a non-Price argument falls to Object.equals, which
     * compares by identity and gives false.
     */
    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Price) {
            return id == ((Price) o).id;
        }
        return super.equals(o);
    }

    public Integer getCalCount() {
        return calCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeDouble(amount);
        dest.writeValue(calCount);
        dest.writeString(size);
        dest.writeString(posID);
        dest.writeString(posPriceLevel);
        dest.writeTypedList(options);
    }
}
