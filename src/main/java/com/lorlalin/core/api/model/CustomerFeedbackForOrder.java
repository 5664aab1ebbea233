/*
 * Ties feedback text to one order at one restaurant, serialised by Gson under "RestaurantId",
 * "OrderId" and "FeedbackText". All three values are set once in the constructor.
 */
package com.lorlalin.core.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerFeedbackForOrder {
    @Expose
    @SerializedName("RestaurantId")
    int restaurantId;

    @Expose
    @SerializedName("OrderId")
    int orderId;
    @Expose
    @SerializedName("FeedbackText")
    String feedback;

    public CustomerFeedbackForOrder(int restaurantId, int orderId, String feedback) {
        this.restaurantId = restaurantId;
        this.orderId = orderId;
        this.feedback = feedback;
    }
}
