/*
 * Pairs a restaurant id with a membership code for a JSON request body, under the keys
 * "restaurantId" and "membershipCode"; the constructor sets both.
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddOrUpdateMNumRequest {

    @Expose
    @SerializedName("restaurantId")
    int restaurantId;

    @Expose
    @SerializedName("membershipCode")
    String membershipCode;

    public AddOrUpdateMNumRequest(int restaurantId, String membershipCode) {
        this.restaurantId = restaurantId;
        this.membershipCode = membershipCode;
    }
}
