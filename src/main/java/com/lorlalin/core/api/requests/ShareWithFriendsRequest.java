/*
 * Builds the JSON body that names a restaurant and, when it has one, its company brand; Gson
 * writes the two IDs under restaurantID and brandID.
 */
package com.lorlalin.core.api.requests;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Restaurant;

public class ShareWithFriendsRequest {

    @Expose
    @SerializedName("restaurantID")
    Integer restaurantID;

    @Expose
    @SerializedName("brandID")
    Integer brandID;

    public ShareWithFriendsRequest() {}

    /**
     * Copies only the IDs, not the Restaurant itself. brandID is left null when getCompanyBrand
     * returns null, and the restaurant argument must not be null.
     */
    public ShareWithFriendsRequest(@NonNull Restaurant restaurant) {
        restaurantID = restaurant.getId();
        CompanyBrand brand = restaurant.getCompanyBrand();
        if (brand != null) {
            brandID = brand.getId();
        }
    }

}
