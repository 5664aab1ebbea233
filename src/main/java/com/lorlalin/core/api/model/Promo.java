/*
 * Promotion definition mapped by Gson from JSON keys and passed between Android components as a
 * Parcel. It also implements Gson's SerializedName annotation interface, whose three members here
 * return null or an empty array and carry no data. The Parcel constructor must read fields in the
 * same order writeToParcel writes them.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Annotation;
import java.util.List;

public class Promo
        implements Parcelable,SerializedName {

    @SerializedName("Description")
    @Expose
    String description;
    @SerializedName("DiscountItems")
    @Expose
    List<DiscountItem> discountItems;
    @SerializedName("ExternalId")
    @Expose
    String externalId;
    @SerializedName("Id")
    @Expose
    int id;
    @SerializedName("Legal")
    @Expose
    String legal;
    @SerializedName("MinOrderAmount")
    @Expose
    double minOrderAmount;
    @SerializedName("Name")
    @Expose
    String name;
    @SerializedName("OrderType")
    @Expose
    String orderType;
    @SerializedName("Type")
    @Expose
    String type;
    @SerializedName("Value")
    @Expose
    float value;
    @SerializedName("ValueIsAmount")
    @Expose
    boolean valueIsAmount;

    public int getId() {
        return id;
    }

    /**
     * discountItems is rebuilt with DiscountItem.CREATOR; a list written as null reads back as
     * null rather than empty.
     */
    protected Promo(Parcel in) {
        description = in.readString();
        discountItems = in.createTypedArrayList(DiscountItem.CREATOR);
        externalId = in.readString();
        id=in.readInt();
        legal = in.readString();
        minOrderAmount=in.readDouble();
        name = in.readString();
        orderType = in.readString();
        type=in.readString();
        value=in.readFloat();
        // The boolean travels as a single byte: written as 1 or 0 and read back as true for any
        // nonzero value.
        valueIsAmount=in.readByte()!=0;
    }



    public static final Creator<Promo> CREATOR = new Creator<Promo>() {
        @Override
        public Promo createFromParcel(Parcel in) {
            return new Promo(in);
        }

        @Override
        public Promo[] newArray(int size) {
            return new Promo[size];
        }
    };

    public boolean isValueIsAmount() {
        return valueIsAmount;
    }

    public float getValue() {
        return value;
    }

    public String getDescription(){
        return description;
    }
    public String getName(){
        return name;
    }
    public String getType(){
        return type;
    }
    public String getLegal(){
        return legal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeTypedList(discountItems);
        dest.writeString(externalId);
        dest.writeInt(id);
        dest.writeString(legal);
        dest.writeDouble(minOrderAmount);
        dest.writeString(name);
        dest.writeString(orderType);
        dest.writeString(type);
        dest.writeFloat(value);
        dest.writeByte((byte) (valueIsAmount ? 1 : 0));
    }

    /**
     * value(), alternate() and annotationType() exist only because the class implements
     * SerializedName; code that treats a Promo as an annotation gets null or an empty array.
     */
    @Override
    public String value() {
        return null;
    }

    public String[] alternate() {
        return new String[0];
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return null;
    }
}
