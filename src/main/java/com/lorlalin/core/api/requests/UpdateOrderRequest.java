/*
 * Pairs a customer ID, written under the JSON key customerID, with a RestaurantDiscount under
 * discount. customerId is a primitive int, so unlike an Integer field it is never null and is
 * always written.
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorlalin.core.api.model.RestaurantDiscount;

public class UpdateOrderRequest {

    @Expose
    @SerializedName("customerID")
    int customerId;

    @Expose
    @SerializedName("discount")
    RestaurantDiscount discount;

    public UpdateOrderRequest(int pCustomerId, RestaurantDiscount pDiscount) {
        customerId = pCustomerId;
        discount = pDiscount;
    }
}
