/*
 * Carries a list of order menu items under the JSON key "orderMenuItems"; the constructor stores
 * the caller's list reference as given.
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorlalin.core.api.model.OrderMenuItem;

import java.util.List;

public class AddItemsToTableOrderRequest {

    @Expose @SerializedName("orderMenuItems")
    List<OrderMenuItem> orderMenuItems;

    public AddItemsToTableOrderRequest(List<OrderMenuItem> orderMenuItems) {
        this.orderMenuItems = orderMenuItems;
    }
}
