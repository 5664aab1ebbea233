package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One allergy or dietary preference of a customer profile. The code matches AllergyFact codes of
 * menu items; value tells whether the customer has turned the preference on. The profiles copy
 * the fields directly, so they are package-visible.
 */
public class CustomerFact implements Parcelable {

    @Expose
    @SerializedName("Id")
    int id;

    @Expose
    @SerializedName("Code")
    String code;

    @Expose
    @SerializedName("Name")
    String name;

    @Expose
    @SerializedName("Value")
    boolean value;

    public CustomerFact() {
    }

    /**
     * Reads id, code, name, then the value as 1 or 0, in the order writeToParcel writes them.
     */
    protected CustomerFact(Parcel in) {
        id = in.readInt();
        code = in.readString();
        name = in.readString();
        value = in.readInt() > 0;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeInt(value ? 1 : 0);
    }

    public static final Creator<CustomerFact> CREATOR = new Creator<CustomerFact>() {
        @Override
        public CustomerFact createFromParcel(Parcel source) {
            return new CustomerFact(source);
        }

        @Override
        public CustomerFact[] newArray(int size) {
            return new CustomerFact[size];
        }
    };
}
