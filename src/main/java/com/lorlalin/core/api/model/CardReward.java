package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Reward a card holder has earned, listed in CardOffers "Rewards". It is shown through
 * OfferBehaviour next to promotions; unlike a promotion it has no triggers, so there is no
 * progress to report, and choosing it applies its discount as a "Reward" discount.
 */
public class CardReward implements Serializable, OfferBehaviour {

    private static final long serialVersionUID = 1L;

    /**
     * Offer type of every reward. It is also the discount type used when a reward is chosen.
     */
    public static final String TYPE_REWARD = "Reward";

    @Expose
    @SerializedName("Id")
    int id;

    @Expose
    @SerializedName("RuleName")
    String ruleName;

    @Expose
    @SerializedName("RuleDescription")
    String ruleDescription;

    @Expose
    @SerializedName("ImageUrl")
    String imageUrl;

    @Expose
    @SerializedName("EarnedDate")
    String earnedDate;

    @Expose
    @SerializedName("ExpirationDate")
    String expirationDate;

    @Expose
    @SerializedName("Discount")
    RewardDiscount discount;

    public CardReward() {
    }

    /**
     * Rebuilds a reward from a cached offer row. The discount is not cached, so it stays null.
     */
    public CardReward(int id, String earnedDate, String imageUrl, String ruleDescription, String ruleName,
                      String expirationDate) {
        this.id = id;
        this.earnedDate = earnedDate;
        this.imageUrl = imageUrl;
        this.ruleDescription = ruleDescription;
        this.ruleName = ruleName;
        this.expirationDate = expirationDate;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected CardReward(Parcel in) {
        id = in.readInt();
        ruleName = in.readString();
        ruleDescription = in.readString();
        imageUrl = in.readString();
        earnedDate = in.readString();
        expirationDate = in.readString();
        discount = in.readParcelable(RewardDiscount.class.getClassLoader());
    }

    public String getRuleName() {
        return ruleName;
    }

    public String getRuleDescription() {
        return ruleDescription;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public RewardDiscount getDiscount() {
        return discount;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getLink() {
        return imageUrl;
    }

    @Override
    public String getName() {
        return ruleName;
    }

    @Override
    public String getDescription() {
        return ruleDescription;
    }

    /**
     * A reward has no trigger, so its threshold type is empty, like a promotion without triggers.
     */
    @Override
    public String getThresholdType() {
        return "";
    }

    @Override
    public String getProgressStep() {
        return "0";
    }

    @Override
    public String getProgressCurrentValue() {
        return "0";
    }

    @Override
    public String getProgressCurrentThreshold() {
        return "0";
    }

    @Override
    public int getProgressCurrentValuePercent() {
        return 0;
    }

    @Override
    public String getEarnedDateString() {
        return earnedDate;
    }

    @Override
    public String getExpirationDateString() {
        return expirationDate;
    }

    @Override
    public boolean isPromotion() {
        return false;
    }

    @Override
    public List<Triggers> getTriggers() {
        return null;
    }

    @Override
    public String getType() {
        return TYPE_REWARD;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(ruleName);
        dest.writeString(ruleDescription);
        dest.writeString(imageUrl);
        dest.writeString(earnedDate);
        dest.writeString(expirationDate);
        dest.writeParcelable(discount, flags);
    }

    public static final Parcelable.Creator<CardReward> CREATOR = new Parcelable.Creator<CardReward>() {
        @Override
        public CardReward createFromParcel(Parcel source) {
            return new CardReward(source);
        }

        @Override
        public CardReward[] newArray(int size) {
            return new CardReward[size];
        }
    };
}
