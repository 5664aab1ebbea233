/*
 * Like PostFeedbackRequest but also carries an order id: the constructor builds a
 * CustomerFeedbackForOrder from the restaurant id, order id and text, sent under
 * "customerFeedback".
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorlalin.core.api.model.CustomerFeedbackForOrder;

public class PostFeedbackRequestForOrder {

    @Expose @SerializedName("customerFeedback")
    CustomerFeedbackForOrder customerFeedback;

    public PostFeedbackRequestForOrder(int restaurantId, int orderId, String feedBack) {
        this.customerFeedback = new CustomerFeedbackForOrder(restaurantId, orderId, feedBack);
    }
}
