/*
 * Describes a payment or loyalty card program: card number formats, brand and restaurant identity,
 * minimum amount and feature flags, filled by Gson from the exposed JSON keys. It moves between
 * Android components as a Parcelable, with writeToParcel and the Parcel constructor walking all
 * twenty-three fields in one fixed order. Primitive flags are parcelled as single bytes, while the
 * boxed Boolean fields go through writeValue and readValue so that null survives the round trip.
 * getMaxLengthFormat picks the longest card number format, preferring the format list over the
 * single format field.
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
 * Class holds information about payment card program
 */
public class PaymentCardProgram implements Serializable, Parcelable {

    @Expose
    @SerializedName("ProgramId")
    private int programId;
    /**
     * Shared placeholder built with an empty program name; its other fields keep their defaults,
     * including the empty format list.
     */
    public final static PaymentCardProgram EMPTY = new PaymentCardProgram("");

    @Expose
    @SerializedName("CardNumberFormat")
    private String cardNumberFormat;
    /**
     * Starts as an empty list for instances built through the String constructor;
     * getMaxLengthFormat still checks for null before using it.
     */
    @Expose
    @SerializedName("CardNumberFormats")
    private List<String> cardNumberFormats = Collections.emptyList();

    @Expose
    @SerializedName("CompanyBrandId")
    private String companyBrandId;
    @Expose
    @SerializedName("CompanyBrandName")
    private String companyBrandName;

    @Expose
    @SerializedName("GenerateCardNumber")
    private boolean generateCardNumber;

    @Expose
    @SerializedName("ImageLink")
    private String imageLink;

    @Expose
    @SerializedName("MinAmount")
    private double minAmount;

    @Expose
    @SerializedName("ProgramName")
    private String programName;

    @Expose
    @SerializedName("ProgramType")
    private String programType;
    @Expose
    @SerializedName("RestaurantId")
    private String restaurantId;
    @Expose
    @SerializedName("RestaurantName")
    private String restaurantName;
    @Expose
    @SerializedName("SingleLoyaltyCardFlag")
    private boolean singleLoyaltyCardFlag;
    @Expose
    @SerializedName("SinglePaymentCardFlag")
    private boolean singlePaymentCardFlag;
    @Expose
    @SerializedName("SupportBarcodesFlag")
    private boolean supportBarcodesFlag;
    @Expose
    @SerializedName("SupportPromosFlag")
    private boolean supportPromosFlag;

    /**
     * Boxed Boolean fields stay null when never set, which lets callers tell an absent value from
     * false.
     */
    @SerializedName("DisplayPointsFlag")
    @Expose
    public Boolean displayPointsFlag;

    @SerializedName("ClientAppName")
    @Expose
    public String clientAppName;


    /**
     * Parcelled through writeParcelable, so CardHolderProfileFields must itself implement
     * Parcelable.
     */
    @SerializedName("CardHolderProfileFields")
    @Expose
    public CardHolderProfileFields cardHolderProfileFields;

    @SerializedName("CardHolderProfilePasswordRequired")
    @Expose
    public Boolean cardHolderProfilePasswordRequired;

    @SerializedName("GetAppleWalletPass")
    @Expose
    public Boolean isAppleWalletPass;

    @SerializedName("GetElectronicLoyaltyCard")
    @Expose
    public Boolean isElectronicLoyaltyCard;

    @SerializedName("GetLoyaltyCardAutomatically")
    @Expose
    public Boolean isLoyaltyCardAutomatically;

    public int getProgramId() {
        return programId;
    }

    /**
     * Sets only the program name; EMPTY is built this way.
     */
    public PaymentCardProgram(String programName) {
        this.programName = programName;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getProgramName() {
        return programName;
    }

    public List<String> getCardNumberFormats() {
        return cardNumberFormats;
    }

    public String getCardNumberFormat() {
        return cardNumberFormat;
    }

    public String getProgramType() {
        return programType;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public String getCompanyBrandId() {
        return companyBrandId;
    }

    public String getCompanyBrandName() {
        return companyBrandName;
    }

    /**
     * Package-private, unlike the other accessors, so only code in this package can read the flag.
     */
    boolean generateCardNumber() {
        return generateCardNumber;
    }

    public boolean isSupportBarcodesFlag() {
        return supportBarcodesFlag;
    }

    public boolean isSinglePaymentCardFlag() {
        return singlePaymentCardFlag;
    }

    public boolean isSingleLoyaltyCardFlag() {
        return singleLoyaltyCardFlag;
    }

    public boolean isSupportPromosFlag() {
        return supportPromosFlag;
    }

    public double getMinAmount() {
        return minAmount;
    }

    public CardHolderProfileFields getCardHolderProfileFields() {
        return cardHolderProfileFields;
    }

    /**
     * Return the max length card number format, falling back to the single format
     * when no format list is present.
     */
    public String getMaxLengthFormat() {
        // Starts from the single format, which is returned unchanged, possibly null, when the list
        // is null or empty.
        String maxLengthFormat = cardNumberFormat;
        if (cardNumberFormats != null && cardNumberFormats.size() > 0) {
            // Seeds with the first entry, and only a strictly longer format replaces it, so ties
            // keep the earlier one; for example, ["1234", "123456", "abcdef"] returns "123456".
            maxLengthFormat = cardNumberFormats.get(0);
            for (String format : cardNumberFormats) {
                if (format.length() > maxLengthFormat.length()) {
                    maxLengthFormat = format;
                }
            }
        }
        return maxLengthFormat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.programId);
        dest.writeString(this.cardNumberFormat);
        // A null list is written with a marker, and createStringArrayList then returns null;
        // otherwise it returns a new ArrayList.
        dest.writeStringList(this.cardNumberFormats);
        dest.writeString(this.companyBrandId);
        dest.writeString(this.companyBrandName);
        // Each primitive boolean goes as one byte, 1 or 0, and is read back with != 0.
        dest.writeByte(this.generateCardNumber ? (byte) 1 : (byte) 0);
        dest.writeString(this.imageLink);
        dest.writeDouble(this.minAmount);
        dest.writeString(this.programName);
        dest.writeString(this.programType);
        dest.writeString(this.restaurantId);
        dest.writeString(this.restaurantName);
        dest.writeByte(this.singleLoyaltyCardFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.singlePaymentCardFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportBarcodesFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportPromosFlag ? (byte) 1 : (byte) 0);
        // A null value is allowed here; readParcelable returns null for it.
        dest.writeParcelable(this.cardHolderProfileFields, flags);
        // writeValue records the value's type, so both null and a Boolean round-trip; the
        // (Boolean) cast in the Parcel constructor relies on this.
        dest.writeValue(this.cardHolderProfilePasswordRequired);
        dest.writeString(this.clientAppName);
        dest.writeValue((this.displayPointsFlag));
        dest.writeValue((this.isAppleWalletPass));
        dest.writeValue((this.isElectronicLoyaltyCard));
        dest.writeValue((this.isLoyaltyCardAutomatically));
    }

    /**
     * Must read in exactly the writeToParcel order; inserting a field in one method and not the
     * other shifts every later value.
     */
    protected PaymentCardProgram(Parcel in) {
        this.programId = in.readInt();
        this.cardNumberFormat = in.readString();
        this.cardNumberFormats = in.createStringArrayList();
        this.companyBrandId = in.readString();
        this.companyBrandName = in.readString();
        this.generateCardNumber = in.readByte() != 0;
        this.imageLink = in.readString();
        this.minAmount = in.readDouble();
        this.programName = in.readString();
        this.programType = in.readString();
        this.restaurantId = in.readString();
        this.restaurantName = in.readString();
        this.singleLoyaltyCardFlag = in.readByte() != 0;
        this.singlePaymentCardFlag = in.readByte() != 0;
        this.supportBarcodesFlag = in.readByte() != 0;
        this.supportPromosFlag = in.readByte() != 0;
        // CardHolderProfileFields' class loader lets the Parcel resolve that class when rebuilding
        // the nested object.
        this.cardHolderProfileFields = in.readParcelable(CardHolderProfileFields.class.getClassLoader());
        this.cardHolderProfilePasswordRequired = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.clientAppName = in.readString();
        this.displayPointsFlag = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isAppleWalletPass = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isElectronicLoyaltyCard = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isLoyaltyCardAutomatically = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Parcelable.Creator<PaymentCardProgram> CREATOR = new Parcelable.Creator<PaymentCardProgram>() {
        @Override
        public PaymentCardProgram createFromParcel(Parcel source) {
            return new PaymentCardProgram(source);
        }

        @Override
        public PaymentCardProgram[] newArray(int size) {
            return new PaymentCardProgram[size];
        }
    };
}
