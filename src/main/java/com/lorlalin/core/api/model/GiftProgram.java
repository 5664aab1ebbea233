/*
 * Describes a gift card program: card number formats, profile fields, brand, restaurant and
 * program identity, and boolean flags for what the program offers. Gson fills it from the JSON
 * keys named on each field. The Parcel constructor and writeToParcel carry the same seventeen
 * fields between Android components in one fixed order, and serialVersionUID governs Java
 * serialization. Apart from plain getters and setters, the only derived value is
 * getMaxLengthFormat, which picks the longest card number format.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorlalin.core.api.model.loyaltyProgram.CardHolderProfileFields;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * GiftProgram
 */
public class GiftProgram implements Parcelable, Serializable {
  /**
   * Changing this number makes previously serialized GiftProgram objects fail to deserialize.
   */
  private static final long serialVersionUID = 13L;

  /**
   * A single shared instance with an empty program name; setters called on it change it for every
   * holder of EMPTY.
   */
  public final static GiftProgram EMPTY = new GiftProgram("");

  @Expose
  @SerializedName("CardHolderProfileFields")
  protected CardHolderProfileFields cardHolderProfileFields;

  @Expose
  @SerializedName("CardHolderProfilePasswordRequired")
  protected boolean cardHolderProfilePasswordRequired = Boolean.FALSE;

  @Expose
  @SerializedName("CardNumberFormat")
  protected String cardNumberFormat;

  @Expose
  @SerializedName("CardNumberFormats")
  protected List<String> cardNumberFormats = Collections.emptyList();

  @Expose
  @SerializedName("CompanyBrandId")
  protected int companyBrandId;

  @Expose
  @SerializedName("CompanyBrandName")
  protected String companyBrandName;

  @Expose
  @SerializedName("GetAppleWalletPass")
  protected boolean getAppleWalletPass = Boolean.FALSE;

  @Expose
  @SerializedName("GetElectronicLoyaltyCard")
  protected boolean getElectronicLoyaltyCard = Boolean.FALSE;

  @Expose
  @SerializedName("GetLoyaltyCardAutomatically")
  protected boolean getLoyaltyCardAutomatically = Boolean.FALSE;

  @Expose
  @SerializedName("ImageLink")
  private String imageLink;

  @Expose
  @SerializedName("ProgramId")
  protected int programId;

  @Expose
  @SerializedName("ProgramName")
  protected String programName;

  @Expose
  @SerializedName("ProgramType")
  protected String programType;

  @Expose
  @SerializedName("ClientAppName")
  String clientAppName;

  @Expose
  @SerializedName("RestaurantId")
  protected int restaurantId;

  @Expose
  @SerializedName("RestaurantName")
  protected String restaurantName;

  @Expose
  @SerializedName("SupportPromosFlag")
  private boolean supportPromosFlag;

  /**
   * Leaves every other field at its default: null strings and profile fields, zero ids, false
   * flags and an empty format list.
   */
  public GiftProgram(String programName) {
    this.programName = programName;
  }


  /**
   * Reads fields in exactly the order writeToParcel writes them; a new field must go at the same
   * position in both methods.
   */
  protected GiftProgram(Parcel in) {
    cardHolderProfileFields = in.readParcelable(CardHolderProfileFields.class.getClassLoader());
    // Most flags travel as single bytes with nonzero read as true; supportPromosFlag instead
    // travels as an int at the end.
    cardHolderProfilePasswordRequired = in.readByte() != 0;
    cardNumberFormat = in.readString();
    cardNumberFormats = in.createStringArrayList();
    companyBrandId = in.readInt();
    companyBrandName = in.readString();
    getAppleWalletPass = in.readByte() != 0;
    getElectronicLoyaltyCard = in.readByte() != 0;
    getLoyaltyCardAutomatically = in.readByte() != 0;
    imageLink = in.readString();
    programId = in.readInt();
    programName = in.readString();
    programType = in.readString();
    clientAppName = in.readString();
    restaurantId = in.readInt();
    restaurantName = in.readString();
    supportPromosFlag = in.readInt() > 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeParcelable also writes the class name, which is why the Parcel constructor passes
    // CardHolderProfileFields' class loader to rebuild it.
    dest.writeParcelable(cardHolderProfileFields, flags);
    dest.writeByte((byte) (cardHolderProfilePasswordRequired ? 1 : 0));
    dest.writeString(cardNumberFormat);
    // A null list is written as a -1 length marker, and createStringArrayList reads that marker
    // back as null.
    dest.writeStringList(cardNumberFormats);
    dest.writeInt(companyBrandId);
    dest.writeString(companyBrandName);
    dest.writeByte((byte) (getAppleWalletPass ? 1 : 0));
    dest.writeByte((byte) (getElectronicLoyaltyCard ? 1 : 0));
    dest.writeByte((byte) (getLoyaltyCardAutomatically ? 1 : 0));
    dest.writeString(imageLink);
    dest.writeInt(programId);
    dest.writeString(programName);
    dest.writeString(programType);
    dest.writeString(clientAppName);
    dest.writeInt(restaurantId);
    dest.writeString(restaurantName);
    dest.writeInt(this.supportPromosFlag ? 1 : 0);
  }

  public boolean isSupportPromosFlag() {
    return supportPromosFlag;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<GiftProgram> CREATOR = new Creator<GiftProgram>() {
    @Override
    public GiftProgram createFromParcel(Parcel in) {
      return new GiftProgram(in);
    }

    @Override
    public GiftProgram[] newArray(int size) {
      return new GiftProgram[size];
    }
  };

  public CardHolderProfileFields getCardHolderProfileFields() {
    return cardHolderProfileFields;
  }

  public void setCardHolderProfileFields(CardHolderProfileFields cardHolderProfileFields) {
    this.cardHolderProfileFields = cardHolderProfileFields;
  }

  public boolean isCardHolderProfilePasswordRequired() {
    return cardHolderProfilePasswordRequired;
  }

  public void setCardHolderProfilePasswordRequired(boolean cardHolderProfilePasswordRequired) {
    this.cardHolderProfilePasswordRequired = cardHolderProfilePasswordRequired;
  }

  public String getCardNumberFormat() {
    return cardNumberFormat;
  }

  public void setCardNumberFormat(String cardNumberFormat) {
    this.cardNumberFormat = cardNumberFormat;
  }

  /**
   * Returns the live list, not a copy, so changes made by the caller affect this program.
   */
  public List<String> getCardNumberFormats() {
    return cardNumberFormats;
  }

  public void setCardNumberFormats(List<String> cardNumberFormats) {
    this.cardNumberFormats = cardNumberFormats;
  }

  public int getCompanyBrandId() {
    return companyBrandId;
  }

  public void setCompanyBrandId(int companyBrandId) {
    this.companyBrandId = companyBrandId;
  }

  public String getCompanyBrandName() {
    return companyBrandName;
  }

  public void setCompanyBrandName(String companyBrandName) {
    this.companyBrandName = companyBrandName;
  }

  public boolean isGetAppleWalletPass() {
    return getAppleWalletPass;
  }

  public void setGetAppleWalletPass(boolean getAppleWalletPass) {
    this.getAppleWalletPass = getAppleWalletPass;
  }

  public boolean isGetElectronicLoyaltyCard() {
    return getElectronicLoyaltyCard;
  }

  public void setGetElectronicLoyaltyCard(boolean getElectronicLoyaltyCard) {
    this.getElectronicLoyaltyCard = getElectronicLoyaltyCard;
  }

  public boolean isGetLoyaltyCardAutomatically() {
    return getLoyaltyCardAutomatically;
  }

  public void setGetLoyaltyCardAutomatically(boolean getLoyaltyCardAutomatically) {
    this.getLoyaltyCardAutomatically = getLoyaltyCardAutomatically;
  }

  public String getImageLink() {
    return imageLink;
  }

  public void setImageLink(String imageLink) {
    this.imageLink = imageLink;
  }

  public int getProgramId() {
    return programId;
  }

  public void setProgramId(int programId) {
    this.programId = programId;
  }

  public String getProgramName() {
    return programName;
  }

  public void setProgramName(String programName) {
    this.programName = programName;
  }

  public String getProgramType() {
    return programType;
  }

  public void setProgramType(String programType) {
    this.programType = programType;
  }

  public String getClientAppName() {
    return clientAppName;
  }

  public void setClientAppName(String clientAppName) {
    this.clientAppName = clientAppName;
  }

  public int getRestaurantId() {
    return restaurantId;
  }

  public void setRestaurantId(int restaurantId) {
    this.restaurantId = restaurantId;
  }

  public String getRestaurantName() {
    return restaurantName;
  }

  public void setRestaurantName(String restaurantName) {
    this.restaurantName = restaurantName;
  }

  /**
   * Returns the longest entry of cardNumberFormats, or cardNumberFormat when the list is empty;
   * for ["##-##", "####-####", "####-####"] the entry at index 1 is returned.
   */
  public String getMaxLengthFormat() {
    String maxLengthFormat = cardNumberFormat;
    if (cardNumberFormats.size() > 0) {
      maxLengthFormat = cardNumberFormats.get(0);
      for (String format : cardNumberFormats) {
        // The strict > keeps the earlier format when two formats have equal length.
        if (format.length() > maxLengthFormat.length()) {
          maxLengthFormat = format;
        }
      }
    }
    return maxLengthFormat;
  }

}
