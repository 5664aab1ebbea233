/*
 * Pairs a restaurant id with a double amount under the keys "RestaurantId" and "Amount"; it
 * matches SecureCardRequestRestaurant field for field but does not implement SecureRequestAble.
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SecureCardRequest implements Serializable {

    @Expose @SerializedName("RestaurantId")
    int restaurantId;

    @Expose @SerializedName("Amount")
    double amount;

    public SecureCardRequest(int restaurantId, double amount) {
        this.restaurantId = restaurantId;
        this.amount = amount;
    }
}
