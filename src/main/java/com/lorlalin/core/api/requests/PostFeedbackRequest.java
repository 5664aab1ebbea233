/*
 * Builds its CustomerFeedback from a restaurant id and text in the constructor, so callers pass
 * only plain values; the result is sent under "customerFeedback".
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorlalin.core.api.model.CustomerFeedback;

public class PostFeedbackRequest {

    @Expose @SerializedName("customerFeedback")
    CustomerFeedback customerFeedback;

    public PostFeedbackRequest(int restaurantId, String feedback) {
        this.customerFeedback = new CustomerFeedback(restaurantId, feedback);
    }

}
