/*
 * Represents one option read by Gson, with its id, name, prices and nested option groups, and lets
 * it pass as a Parcel or through Java serialization. writeToParcel writes id, sequence, name,
 * optionGroup and prices in that order, and the Parcel constructor reads them back in the same
 * order. Through the OptionGroupNew list, an option can contain further groups.
 */
package com.lorlalin.core.new_arch.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorlalin.core.new_arch.data.source.OptionGroupNew;
import com.lorlalin.core.new_arch.data.source.PriceNew;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OptionNew implements Serializable, Parcelable {


    /**
     * Fixes the version id used by Java serialization.
     */
    private final static long serialVersionUID = 1L;

    @SerializedName("Id")
    @Expose
    private Integer id;

    @SerializedName("Sequence")
    public Integer sequence;

    @SerializedName("Name")
    @Expose
    private String name;

    @SerializedName("Options")
    @Expose
    private List<OptionGroupNew> optionGroup = null;

    @SerializedName("Prices")
    @Expose
    private List<PriceNew> prices = null;

    /**
     * Takes sequence first and id second, while the other constructor takes id first.
     */
    public OptionNew(Integer sequence, Integer id) {
        this.sequence = sequence;
        this.id = id;
    }

    public OptionNew(Integer id,String name,List<PriceNew> prices) {
        this.id = id;
        this.name = name;
        this.prices = prices;
    }

    public OptionNew() {
    }

    protected OptionNew(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        sequence = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        // Fresh lists are assigned before readList fills them, so optionGroup and prices are list
        // objects after unparceling.
        optionGroup = new ArrayList<OptionGroupNew>();
        in.readList(this.optionGroup, OptionGroupNew.class.getClassLoader());
        prices = new ArrayList<PriceNew>();
        in.readList(this.prices, PriceNew.class.getClassLoader());
    }

    public List<OptionGroupNew> getOptionGroup() {
        return optionGroup;
    }

    public void setOptionGroup(List<OptionGroupNew> optionGroup) {
        this.optionGroup = optionGroup;
    }

    public List<PriceNew> getPrices() {
        return prices;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static final Parcelable.Creator<OptionNew> CREATOR = new Parcelable.Creator<OptionNew>() {
        @Override
        public OptionNew createFromParcel(Parcel in) {
            return new OptionNew(in);
        }

        @Override
        public OptionNew[] newArray(int size) {
            return new OptionNew[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(sequence);
        dest.writeString(name);
        dest.writeList(optionGroup);
        dest.writeList(prices);
    }
}
