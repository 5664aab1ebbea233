/*
 * Sends order items, an order type and a time string under the JSON keys "orderMenuItems",
 * "orderType" and "time". Unlike the totals requests, the time is stored as passed, so an empty
 * string is sent as is.
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorlalin.core.api.model.OrderMenuItem;

import java.util.List;

public class CheckOrderItemsAvailabilityRequest {

    @Expose
    @SerializedName("orderMenuItems")
    List<OrderMenuItem> orderMenuItems;

    @Expose
    @SerializedName("orderType")
    String orderType;

    @Expose
    @SerializedName("time")
    String time;

    public CheckOrderItemsAvailabilityRequest(List<OrderMenuItem> orderMenuItems, String orderType, String time) {
        this.orderMenuItems = orderMenuItems;
        this.orderType = orderType;
        this.time = time;
    }
}
