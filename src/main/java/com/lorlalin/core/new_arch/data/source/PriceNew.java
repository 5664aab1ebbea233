/*
 * Holds one price entry with its option groups. Gson fills it from capitalized JSON keys, and it
 * can be passed through a Parcel or through Java serialization. The Parcel constructor reads
 * fields in the order writeToParcel writes them, and the option groups are rebuilt through
 * OptionGroupNew's CREATOR.
 */
package com.lorlalin.core.new_arch.data.source;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class PriceNew implements Parcelable, Serializable {

  @Expose
  @SerializedName("Amount")
  private double amount;

  @Expose
  @SerializedName("CalCount")
  private Integer calCount;

  @Expose
  @SerializedName("Size")
  private String size;

  public void setOptionGroups(List<OptionGroupNew> options) {
    this.options = options;
  }

  @Expose
  @SerializedName("Id")
  private int id;

  @Expose
  @SerializedName("Options")
  private List<OptionGroupNew> options = Collections.emptyList();

  public PriceNew(int id, double amount, Integer calCount, String size, List<OptionGroupNew> options) {
    this.id = id;
    this.amount = amount;
    this.calCount = calCount;
    this.size = size;
    this.options = options;
  }

  public PriceNew() {
  }

  public double getAmount() {
    return amount;
  }

  public Integer getCalCount() {
    return calCount;
  }

  public String getSize() {
    return size;
  }

  public int getId() {
    return id;
  }

  public List<OptionGroupNew> getOptionGroups() {
    return options;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // id and amount are primitives written directly, while calCount goes through writeValue so
    // that a null count is kept.
    dest.writeInt(this.id);
    dest.writeDouble(this.amount);
    dest.writeValue(this.calCount);
    dest.writeString(this.size);
    dest.writeTypedList(this.options);
  }

  /**
   * A list written as null by writeTypedList comes back as null here, not empty.
   */
  protected PriceNew(Parcel in) {
    this.id = in.readInt();
    this.amount = in.readDouble();
    this.calCount = (Integer) in.readValue(Integer.class.getClassLoader());
    this.size = in.readString();
    this.options = in.createTypedArrayList(OptionGroupNew.CREATOR);
  }

  public static final Parcelable.Creator<PriceNew> CREATOR = new Parcelable.Creator<PriceNew>() {
    @Override
    public PriceNew createFromParcel(Parcel source) {
      return new PriceNew(source);
    }

    @Override
    public PriceNew[] newArray(int size) {
      return new PriceNew[size];
    }
  };
}
