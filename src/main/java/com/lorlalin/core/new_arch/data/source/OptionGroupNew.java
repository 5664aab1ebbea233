/*
 * Describes an option group with quantity bounds, a selection flag and nested options. Gson fills
 * it from capitalized JSON keys such as "MaxQuantity", and it can be passed through a Parcel or
 * through Java serialization. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order. CREATOR rebuilds instances, and the nested options are rebuilt through
 * OptionNew's CREATOR.
 */
package com.lorlalin.core.new_arch.data.source;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorlalin.core.new_arch.data.OptionNew;

import java.io.Serializable;
import java.util.List;

public class OptionGroupNew implements Parcelable, Serializable {

  /**
   * Set by the two-argument constructor or by setSequence; the six-argument constructor leaves it
   * null.
   */
  @SerializedName("Sequence")
  @Expose
  public Integer sequence;

  /**
   * Package-private, unlike the other fields. As a primitive it stays false when the JSON key is
   * missing.
   */
  @Expose
  @SerializedName("SingleSelectionFlag")
  boolean singleSelectionFlag;

  public void setSingleSelectionFlag(boolean singleSelectionFlag) {
    this.singleSelectionFlag = singleSelectionFlag;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public void setMaxQuantity(Integer maxQuantity) {
    this.maxQuantity = maxQuantity;
  }

  public void setMinQuantity(Integer minQuantity) {
    this.minQuantity = minQuantity;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Leaves sequence and options null.
   */
  public OptionGroupNew(Integer id, String name, String description, Integer maxQuantity, Integer minQuantity, boolean singleSelectionFlag) {
    this.singleSelectionFlag = singleSelectionFlag;
    this.description = description;
    this.id = id;
    this.maxQuantity = maxQuantity;
    this.minQuantity = minQuantity;
    this.name = name;
  }

  /**
   * Sets only sequence and id; the other references stay null and the flag stays false.
   */
  public OptionGroupNew(Integer sequence, Integer id) {
    this.sequence = sequence;
    this.id = id;
  }

  public void setOptions(List<OptionNew> options) {
    this.options = options;
  }

  @SerializedName("Description")
  @Expose
  private String description;
  @SerializedName("Id")
  @Expose
  private Integer id;
  @SerializedName("MaxQuantity")
  @Expose
  private Integer maxQuantity;
  @SerializedName("MinQuantity")
  @Expose
  private Integer minQuantity;
  @SerializedName("Name")
  @Expose
  private String name;
  /**
   * Null until it is set or parsed, so getOptions may return null.
   */
  @SerializedName("Options")
  @Expose
  private List<OptionNew> options = null;

  public boolean isSingleSelectionFlag() {
    return singleSelectionFlag;
  }

  public String getDescription() {
    return description;
  }

  public Integer getMaxQuantity() {
    return maxQuantity;
  }

  public Integer getMinQuantity() {
    return minQuantity;
  }

  public List<OptionNew> getOptions() {
    return options;
  }

  public Integer getId() {
    return id;
  }

  public Integer getSequence() {
    return sequence;
  }

  public void setSequence(Integer sequence) {
    this.sequence = sequence;
  }

  public String getName() {
    return name;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Integer fields use writeValue so that null survives the round trip; the boolean is written
    // as one byte, 1 for true.
    dest.writeValue(this.sequence);
    dest.writeByte(this.singleSelectionFlag ? (byte) 1 : (byte) 0);
    dest.writeString(this.description);
    dest.writeValue(this.id);
    dest.writeValue(this.maxQuantity);
    dest.writeValue(this.minQuantity);
    dest.writeString(this.name);
    // writeTypedList writes a marker for a null list, and createTypedArrayList turns that marker
    // back into null.
    dest.writeTypedList(this.options);
  }

  /**
   * Leaves every field unset: references are null and the flag is false.
   */
  public OptionGroupNew() {
  }

  /**
   * Must read in exactly the order writeToParcel writes. Changing one side alone shifts every
   * later field and misreads it.
   */
  protected OptionGroupNew(Parcel in) {
    this.sequence = (Integer) in.readValue(Integer.class.getClassLoader());
    this.singleSelectionFlag = in.readByte() != 0;
    this.description = in.readString();
    this.id = (Integer) in.readValue(Integer.class.getClassLoader());
    this.maxQuantity = (Integer) in.readValue(Integer.class.getClassLoader());
    this.minQuantity = (Integer) in.readValue(Integer.class.getClassLoader());
    this.name = in.readString();
    this.options = in.createTypedArrayList(OptionNew.CREATOR);
  }

  /**
   * The Parcelable.Creator used by the framework, and by PriceNew through createTypedArrayList, to
   * rebuild instances.
   */
  public static final Parcelable.Creator<OptionGroupNew> CREATOR = new Parcelable.Creator<OptionGroupNew>() {
    @Override
    public OptionGroupNew createFromParcel(Parcel source) {
      return new OptionGroupNew(source);
    }

    @Override
    public OptionGroupNew[] newArray(int size) {
      return new OptionGroupNew[size];
    }
  };
}
