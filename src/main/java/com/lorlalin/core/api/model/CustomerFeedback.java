/*
 * Pairs a restaurant id with feedback text that Gson sends as "RestaurantId" and "FeedbackText",
 * and both are fixed at construction.
 */
package com.lorlalin.core.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerFeedback {

    @Expose
    @SerializedName("RestaurantId")
    int restaurantId;
    @Expose
    @SerializedName("FeedbackText")
    String feedback;

    public CustomerFeedback(int restaurantId, String feedback) {
        this.restaurantId = restaurantId;
        this.feedback = feedback;
    }
}
