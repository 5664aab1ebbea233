/*
 * Sends an order type with the item list; the Java field orderMenuItemList is written under the
 * key "orderMenuItems", so renaming the field does not change the JSON.
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorlalin.core.api.model.OrderMenuItem;

import java.util.List;

public class MinTargetTimeRequest {

    @Expose @SerializedName("orderType")
    String orderType;

    @Expose @SerializedName("orderMenuItems")
    List<OrderMenuItem> orderMenuItemList;

    public MinTargetTimeRequest(String orderType, List<OrderMenuItem> orderMenuItemList) {
        this.orderType = orderType;
        this.orderMenuItemList = orderMenuItemList;
    }
}
