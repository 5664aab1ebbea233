package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Allergen of a menu item or restaurant, parsed by Gson, passed as a Parcel and also Serializable.
 * The code identifies the allergen; preference marks a dietary preference rather than an allergy.
 */
public class AllergyFact implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("Code")
    String code;

    @Expose
    @SerializedName("Name")
    String name;

    @Expose
    @SerializedName("IsPreference")
    boolean preference;

    public AllergyFact() {
    }

    public AllergyFact(String code, String name, boolean preference) {
        this.code = code;
        this.name = name;
        this.preference = preference;
    }

    /**
     * Reads code, name, then the preference as 1 or 0, in the order writeToParcel writes them.
     */
    protected AllergyFact(Parcel in) {
        code = in.readString();
        name = in.readString();
        preference = in.readInt() > 0;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean getPreference() {
        return preference;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
        dest.writeInt(preference ? 1 : 0);
    }

    public static final Creator<AllergyFact> CREATOR = new Creator<AllergyFact>() {
        @Override
        public AllergyFact createFromParcel(Parcel source) {
            return new AllergyFact(source);
        }

        @Override
        public AllergyFact[] newArray(int size) {
            return new AllergyFact[size];
        }
    };
}
