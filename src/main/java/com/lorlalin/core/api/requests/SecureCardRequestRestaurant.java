/*
 * The restaurant counterpart of SecureCardRequestCardProgram: a restaurant id and a double amount
 * under "RestaurantId" and "Amount", also marked SecureRequestAble so both can share one parameter
 * type.
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SecureCardRequestRestaurant implements Serializable, SecureRequestAble {

    @Expose @SerializedName("RestaurantId")
    int restaurantId;

    @Expose @SerializedName("Amount")
    double amount;

    public SecureCardRequestRestaurant(int restaurantId, double amount) {
        this.restaurantId = restaurantId;
        this.amount = amount;
    }
}
