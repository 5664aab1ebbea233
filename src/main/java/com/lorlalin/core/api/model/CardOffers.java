package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Offers of a card holder: earned rewards, running promotions and promo discounts. Passed as a
 * Parcel to the offers screens and cached on disk by OffersAndRewardsDataSource, so it is also
 * Serializable. Missing lists stay null.
 */
public class CardOffers implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("Rewards")
    List<CardReward> rewardsArrayList;

    @Expose
    @SerializedName("Promotions")
    List<Promotions> promotionsArrayList;

    @Expose
    @SerializedName("Promos")
    List<RestaurantDiscount> promos;

    public CardOffers() {
    }

    /**
     * Reads the three lists in the order writeToParcel writes them; a list written as null comes
     * back as null.
     */
    protected CardOffers(Parcel in) {
        rewardsArrayList = in.createTypedArrayList(CardReward.CREATOR);
        promotionsArrayList = in.createTypedArrayList(Promotions.CREATOR);
        promos = in.createTypedArrayList(RestaurantDiscount.CREATOR);
    }

    public List<CardReward> getRewardsArrayList() {
        return rewardsArrayList;
    }

    public List<Promotions> getPromotionsArrayList() {
        return promotionsArrayList;
    }

    /**
     * The list itself, not a copy.
     */
    public List<RestaurantDiscount> getPromos() {
        return promos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(rewardsArrayList);
        dest.writeTypedList(promotionsArrayList);
        dest.writeTypedList(promos);
    }

    public static final Creator<CardOffers> CREATOR = new Creator<CardOffers>() {
        @Override
        public CardOffers createFromParcel(Parcel source) {
            return new CardOffers(source);
        }

        @Override
        public CardOffers[] newArray(int size) {
            return new CardOffers[size];
        }
    };
}
