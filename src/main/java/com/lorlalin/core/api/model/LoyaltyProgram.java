/*
 * Holds one loyalty program's settings as received in JSON and lets them travel between Android
 * components. Gson fills the fields through the @SerializedName keys. writeToParcel and the Parcel
 * constructor flatten and rebuild the same fields in one fixed sequence, and CREATOR is the entry
 * point the platform calls when unparceling. Most booleans travel as single bytes of 1 or 0, and
 * the getters and setters give plain access to the rest.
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

public class LoyaltyProgram implements Parcelable, Serializable {

    /**
     * Changing this number makes instances that were serialized under the old value fail to
     * deserialize through Java serialization.
     */
    private static final long serialVersionUID = 2L;

    /**
     * A single shared instance whose program name is empty and whose other fields keep their
     * defaults; setters still work on it, so a change made through one holder is seen by every
     * other holder.
     */
    public static final LoyaltyProgram EMPTY = new LoyaltyProgram("");

    @Expose
    @SerializedName("CardHolderProfileFields")
    protected CardHolderProfileFields cardHolderProfileFields;

    @Expose
    @SerializedName("CardHolderProfilePasswordRequired")
    protected boolean cardHolderProfilePasswordRequired = Boolean.FALSE;

    @Expose
    @SerializedName("DisplayPointsFlag")
    protected boolean displayPointsFlag = Boolean.FALSE;

    @Expose
    @SerializedName("CardNumberFormat")
    protected String cardNumberFormat;

    /**
     * Starts as Collections.emptyList(), which is immutable, so callers must replace the list
     * through setCardNumberFormats rather than add to it.
     */
    @Expose
    @SerializedName("CardNumberFormats")
    protected List<String> cardNumberFormats = Collections.emptyList();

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
    @SerializedName("SupportPromosFlag")
    private boolean supportPromosFlag;

    @Expose
    @SerializedName("ClientAppName")
    protected String clientAppName;

    public boolean isSupportPromosFlag() {
        return supportPromosFlag;
    }

    public LoyaltyProgram(String programName) {
        this.programName = programName;
    }

    /**
     * Reads fields in the same sequence that writeToParcel writes them. Adding, removing or
     * reordering a field on one side needs the same change on the other, or every later read picks
     * up the wrong bytes.
     */
    protected LoyaltyProgram(Parcel in) {
        // The class loader lets the parcel instantiate CardHolderProfileFields from the class name
        // that writeParcelable recorded; a null written there reads back as null.
        cardHolderProfileFields = in.readParcelable(CardHolderProfileFields.class.getClassLoader());
        cardHolderProfilePasswordRequired = in.readByte() != 0;
        cardNumberFormat = in.readString();
        // A null list written by writeStringList comes back as null here, not as an empty list.
        cardNumberFormats = in.createStringArrayList();
        clientAppName = in.readString();
        displayPointsFlag = in.readByte() != 0;
        getAppleWalletPass = in.readByte() != 0;
        getElectronicLoyaltyCard = in.readByte() != 0;
        getLoyaltyCardAutomatically = in.readByte() != 0;
        imageLink = in.readString();
        programId = in.readInt();
        programName = in.readString();
        programType = in.readString();
        // supportPromosFlag travels as an int rather than a byte, so it is read with readInt and
        // any positive value counts as true.
        supportPromosFlag = in.readInt() > 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(cardHolderProfileFields, flags);
        // A true value is encoded as byte 1 and false as 0, matching the != 0 tests in the Parcel
        // constructor.
        dest.writeByte((byte) (cardHolderProfilePasswordRequired ? 1 : 0));
        dest.writeString(cardNumberFormat);
        dest.writeStringList(cardNumberFormats);
        dest.writeString(clientAppName);
        dest.writeInt((byte) (displayPointsFlag ? 1 : 0));
        dest.writeByte((byte) (getAppleWalletPass ? 1 : 0));
        dest.writeByte((byte) (getElectronicLoyaltyCard ? 1 : 0));
        dest.writeByte((byte) (getLoyaltyCardAutomatically ? 1 : 0));
        dest.writeString(imageLink);
        dest.writeInt(programId);
        dest.writeString(programName);
        dest.writeString(programType);
        // Written last as an int, to pair with the readInt at the end of the Parcel constructor.
        dest.writeInt(supportPromosFlag ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    /**
     * The platform looks up this public static field by the name CREATOR to rebuild instances, so
     * its name and type must stay as they are.
     */
    public static final Creator<LoyaltyProgram> CREATOR = new Creator<LoyaltyProgram>() {
        @Override
        public LoyaltyProgram createFromParcel(Parcel in) {
            return new LoyaltyProgram(in);
        }

        @Override
        public LoyaltyProgram[] newArray(int size) {
            // Only allocates an array of nulls; the caller fills in the elements.
            return new LoyaltyProgram[size];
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

    public boolean isDisplayPointsFlag() {
        return displayPointsFlag;
    }

    public String getCardNumberFormat() {
        return cardNumberFormat;
    }

    public void setCardNumberFormat(String cardNumberFormat) {
        this.cardNumberFormat = cardNumberFormat;
    }

    /**
     * Returns the stored list itself, so any change a caller makes to it changes this object.
     */
    public List<String> getCardNumberFormats() {
        return cardNumberFormats;
    }

    public void setCardNumberFormats(List<String> cardNumberFormats) {
        this.cardNumberFormats = cardNumberFormats;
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
}
