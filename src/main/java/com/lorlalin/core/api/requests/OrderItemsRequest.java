/*
 * Sends an item list under "orderItems" and a target time under "targetTime"; unlike the totals
 * requests, an empty time string is kept rather than replaced by null.
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorlalin.core.api.model.OrderMenuItem;

import java.util.List;

public class OrderItemsRequest {

    @Expose @SerializedName("orderItems")
    List<OrderMenuItem> items;

    @Expose @SerializedName("targetTime")
    String targetTime;

    public OrderItemsRequest(List<OrderMenuItem> items, String targetTime) {
        this.items = items;
        this.targetTime = targetTime;
    }
}
