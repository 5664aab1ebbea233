/*
 * Describes one loyalty or gift program, filled by Gson from keys such as "ProgramId" and
 * "CardNumberFormats". Most fields are flags about how cards are issued and shown. Instances can
 * travel by Java serialization or by Parcel. The Parcel path is hand-written: writeToParcel and
 * the Parcel constructor handle the same fifteen fields in the same order, with each boolean
 * stored as one byte. EMPTY is a shared instance with only the program name set.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LoyaltyAndGiftProgram implements Serializable, Parcelable {
    /**
     * Shared placeholder built by the name-only constructor with an empty name; every other field
     * keeps its Java default of false, null or 0.
     */
    public static final LoyaltyAndGiftProgram EMPTY
            = new LoyaltyAndGiftProgram("");

    @Expose
    @SerializedName("CardHolderProfilePasswordRequired")
    boolean cardHolderProfilePasswordRequired;
    @Expose
    @SerializedName("CardNumberFormat")
    String cardNumberFormat;
    /**
     * Parceled with writeStringList and read back with createStringArrayList, so a null list stays
     * null and a non-null list returns as an ArrayList.
     */
    @Expose
    @SerializedName("CardNumberFormats")
    List<String> cardNumberFormats;
    @Expose
    @SerializedName("ClientAppName")
    String clientAppName;
    @Expose
    @SerializedName("DisplayPointsFlag")
    boolean displayPointsFlag;

    @Expose
    @SerializedName("GetAppleWalletPass")
    boolean getAppleWalletPass;

    @Expose
    @SerializedName("GetElectronicLoyaltyCard")
    boolean getElectronicLoyaltyCard;

    @Expose
    @SerializedName("GetLoyaltyCardAutomatically")
    boolean getLoyaltyCardAutomatically;

    @Expose
    @SerializedName("ImageLink")
    String imageLink;

    @Expose
    @SerializedName("MinAmount")
    double minAmount;

    @Expose
    @SerializedName("ProgramId")
    int programId;

    @Expose
    @SerializedName("ProgramName")
    String programName;

    @Expose
    @SerializedName("ProgramType")
    String programType;

    @Expose
    @SerializedName("SingleLoyaltyCardFlag")
    boolean singleLoyaltyCardFlag;

    @Expose
    @SerializedName("SupportBarcodesFlag")
    boolean supportBarcodesFlag;

    public boolean isCardHolderProfilePasswordRequired() {
        return cardHolderProfilePasswordRequired;
    }

    public String getCardNumberFormat() {
        return cardNumberFormat;
    }

    public List<String> getCardNumberFormats() {
        return cardNumberFormats;
    }

    public String getClientAppName() {
        return clientAppName;
    }

    public boolean isDisplayPointsFlag() {
        return displayPointsFlag;
    }

    public boolean isGetAppleWalletPass() {
        return getAppleWalletPass;
    }

    public boolean isGetElectronicLoyaltyCard() {
        return getElectronicLoyaltyCard;
    }

    public boolean isGetLoyaltyCardAutomatically() {
        return getLoyaltyCardAutomatically;
    }

    public String getImageLink() {
        return imageLink;
    }

    public double getMinAmount() {
        return minAmount;
    }

    public int getProgramId() {
        return programId;
    }

    public String getProgramName() {
        return programName;
    }

    public String getProgramType() {
        return programType;
    }

    public boolean isSingleLoyaltyCardFlag() {
        return singleLoyaltyCardFlag;
    }

    public boolean isSupportBarcodesFlag() {
        return supportBarcodesFlag;
    }

    /**
     * Sets only programName, and EMPTY uses it. Every other field stays at its default until Gson
     * or a Parcel fills it.
     */
    public LoyaltyAndGiftProgram(String name){
        this.programName = name;
    }

    protected LoyaltyAndGiftProgram(Parcel in) {
        // Each boolean is stored as one byte, 1 for true and 0 for false, and any non-zero byte
        // reads as true. This read order must match writeToParcel field for field.
        cardHolderProfilePasswordRequired = in.readByte() != 0;
        cardNumberFormat = in.readString();
        cardNumberFormats = in.createStringArrayList();
        clientAppName = in.readString();
        displayPointsFlag = in.readByte() != 0;
        getAppleWalletPass = in.readByte() != 0;
        getElectronicLoyaltyCard = in.readByte() != 0;
        getLoyaltyCardAutomatically = in.readByte() != 0;
        imageLink = in.readString();
        minAmount = in.readDouble();
        programId = in.readInt();
        programName = in.readString();
        programType = in.readString();
        singleLoyaltyCardFlag = in.readByte() != 0;
        supportBarcodesFlag = in.readByte() != 0;
    }

    public static final Creator<LoyaltyAndGiftProgram> CREATOR = new Creator<LoyaltyAndGiftProgram>() {
        @Override
        public LoyaltyAndGiftProgram createFromParcel(Parcel in) {
            return new LoyaltyAndGiftProgram(in);
        }

        @Override
        public LoyaltyAndGiftProgram[] newArray(int size) {
            return new LoyaltyAndGiftProgram[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same order the Parcel constructor reads. For example, programId is the
     * eleventh value, so inserting a field before it here without the same change there would make
     * programId read the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (cardHolderProfilePasswordRequired ? 1 : 0));
        dest.writeString(cardNumberFormat);
        dest.writeStringList(cardNumberFormats);
        dest.writeString(clientAppName);
        dest.writeByte((byte) (displayPointsFlag ? 1 : 0));
        dest.writeByte((byte) (getAppleWalletPass ? 1 : 0));
        dest.writeByte((byte) (getElectronicLoyaltyCard ? 1 : 0));
        dest.writeByte((byte) (getLoyaltyCardAutomatically ? 1 : 0));
        dest.writeString(imageLink);
        dest.writeDouble(minAmount);
        dest.writeInt(programId);
        dest.writeString(programName);
        dest.writeString(programType);
        dest.writeByte((byte) (singleLoyaltyCardFlag ? 1 : 0));
        dest.writeByte((byte) (supportBarcodesFlag ? 1 : 0));
    }
}
