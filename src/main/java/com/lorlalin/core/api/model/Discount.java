/*
 * Holds one discount record that Gson fills from JSON keys such as "Id" and "Value", and that
 * moves between Android components as a Parcelable or through Java serialization. Getters soften
 * missing data: getValue turns a null value into 0, getOrderType replaces a null order type with
 * OrderType.All and keeps it, and getExternalId falls back to the numeric id. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, and copy moves every
 * field from one instance to another within the package.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Discount implements Serializable, Parcelable {

    public final static String TYPE_ITEM_DISCOUNT = "ItemDiscount";
    public final static String TYPE_ORDER_DISCOUNT = "OrderDiscount";
    public final static String TYPE_SHARE_WITH_FRIENDS = "ShareWithFriends";

    /**
     * Changing this number makes previously serialized Discount objects fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 2L;

    @Expose
    @SerializedName("Id")
    Integer id;

    @Expose
    @SerializedName("Name")
    String name;

    @Expose
    @SerializedName("Description")
    String description;

    @Expose
    @SerializedName("Value")
    Float value;

    @Expose
    @SerializedName("Type")
    String type;

    @Expose
    @SerializedName("OrderType")
    OrderType orderType;

    @SerializedName("UsedPromoCode")
    String usedPromoCode;

    @Expose
    @SerializedName("ExternalId")
    String externalId;

    @Expose
    @SerializedName("Legal")
    String legal;

    /**
     * An empty or "0" externalId counts as absent and the numeric id is used instead; for example
     * externalId "0" with id 42 returns "42".
     */
    public String getExternalId() {
        if (TextUtils.isEmpty(externalId) || externalId.equals("0")) {
            return String.valueOf(id);
        }
        return externalId;
    }


    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLegal(String legal) {
        this.legal = legal;
    }

    /**
     * Copies field by field, so both instances then share the same String and OrderType
     * references.
     */
    static void copy(Discount from, Discount to) {
        to.id = from.id;
        to.name = from.name;
        to.description = from.description;
        to.value = from.value;
        to.type = from.type;
        to.orderType = from.orderType;
        to.usedPromoCode = from.usedPromoCode;
        to.externalId = from.externalId;
        to.legal = from.getLegal();
    }

	public Discount() {
	}

    public int getId() { return id; }

    public Integer getIdWrapped() { return id; }

    protected void setId(int id) { this.id = id; }

    public String getName() {
		return name;
	}
	
	protected void setName(String name) {
		this.name = name;
	}

    public String getDescription() {
		return description;
	}

    protected void setDescription(String description) {
		this.description = description;
	}

    /**
     * A missing "Value" in the JSON leaves the field null, and callers get 0 instead.
     */
    public float getValue() { return value != null ? value : 0; }

	protected void setValue(float value) {
		this.value = value;
	}

    public String getType() { return type; }

    public String getLegal() { return legal; }

    /**
     * Stores OrderType.All the first time a null order type is read, so a later writeToParcel or
     * copy carries All rather than null.
     */
    public OrderType getOrderType() {
        if (orderType == null) {
            orderType = OrderType.All;
        }

        return orderType;
    }

    public String getUsedPromoCode() {
        return usedPromoCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeValue(this.value);
        dest.writeString(this.type);
        // The order type travels by ordinal with -1 for null, so reordering or inserting OrderType
        // constants changes what earlier parcels decode to.
        dest.writeInt(this.orderType == null ? -1 : this.orderType.ordinal());
        dest.writeString(this.usedPromoCode);
        dest.writeString(this.externalId);
        dest.writeString(this.legal);
    }

    protected Discount(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.name = in.readString();
        this.description = in.readString();
        this.value = (Float) in.readValue(Float.class.getClassLoader());
        this.type = in.readString();
        int tmpOrderType = in.readInt();
        this.orderType = tmpOrderType == -1 ? null : OrderType.values()[tmpOrderType];
        this.usedPromoCode = in.readString();
        this.externalId = in.readString();
        this.legal = in.readString();
    }

    public static final Parcelable.Creator<Discount> CREATOR = new Parcelable.Creator<Discount>() {
        @Override
        public Discount createFromParcel(Parcel source) {
            return new Discount(source);
        }

        @Override
        public Discount[] newArray(int size) {
            return new Discount[size];
        }
    };
}
