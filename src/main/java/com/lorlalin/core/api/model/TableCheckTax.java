/*
 * Holds one tax line of a check: its id, amount, POS tax id and name. Gson maps it from JSON, and
 * it is copied through a Parcel in the fixed order id, amount, posTaxId, taxName.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TableCheckTax implements Parcelable, Serializable {

    @Expose
    @SerializedName("Id")
    int id;

    @Expose
    @SerializedName("Amount")
    float amount;

    @Expose
    @SerializedName("POSTaxId")
    String posTaxId;

    @Expose
    @SerializedName("TaxName")
    String taxName;

    public TableCheckTax() {

    }

    private TableCheckTax(Parcel source) {
        id = source.readInt();
        amount = source.readFloat();
        posTaxId = source.readString();
        taxName = source.readString();
    }

    public int getId() {
        return id;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getPOSTaxId() {
        return posTaxId;
    }

    public String getTaxName() {
        return taxName;
    }

    public void setTaxName(String taxName) {
        this.taxName = taxName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the read order in TableCheckTax(Parcel).
        dest.writeInt(id);
        dest.writeFloat(amount);
        dest.writeString(posTaxId);
        dest.writeString(taxName);
    }

    public static final Parcelable.Creator<TableCheckTax> CREATOR = new Parcelable.Creator<TableCheckTax>() {
        public TableCheckTax[] newArray(int size) {
            return new TableCheckTax[size];
        }

        public TableCheckTax createFromParcel(Parcel source) {
            return new TableCheckTax(source);
        }
    };

}
