/*
 * Describes one stored card for a JSON body, using capitalized keys such as "Id", "CardType" and
 * "RestaurantId" that differ from the lowercase field names.
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerCardRequest {

    @Expose @SerializedName("Id")
    String id;

    @Expose @SerializedName("CardType")
    String cardType;

    @Expose @SerializedName("ExpirationDate")
    String expirationDate;

    @Expose @SerializedName("Number")
    String number;

    /**
     * A primitive int, so it always has a value and defaults to 0, while the String fields may be
     * null.
     */
    @Expose @SerializedName("RestaurantId")
    int restaurantId;

    @Expose @SerializedName("RestaurantName")
    String restaurantName;

    public CustomerCardRequest(String id, String cardType, String expirationDate, String number, int restaurantId, String restaurantName) {
        this.id = id;
        this.cardType = cardType;
        this.expirationDate = expirationDate;
        this.number = number;
        this.restaurantId = restaurantId;
        this.restaurantName = restaurantName;
    }
}
