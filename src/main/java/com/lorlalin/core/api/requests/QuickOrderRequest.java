/*
 * Assembles an order body from an external order id, items, payment data, a pickup time, a table
 * reference, a discount and a promo code, each assigned once by the constructor.
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorlalin.core.api.model.Discount;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.PaymentData;

import java.util.List;

public class QuickOrderRequest {

    @Expose @SerializedName("externalOrderId")
    String externalOrderId;

    @Expose @SerializedName("orderMenuItems")
    List<OrderMenuItem> orderMenuItems;

    @Expose @SerializedName("paymentData")
    PaymentData paymentData;

    @Expose @SerializedName("pickupTime")
    String pickupTime;

    /**
     * Shares its other fields with DeliveryOrderRequest, but this table reference and pickupTime
     * take the place of the customer address and delivery time.
     */
    @Expose @SerializedName("tableRef")
    String tableRef;

    @Expose @SerializedName("discount")
    Discount discount;

    @Expose @SerializedName("promoCode")
    String promoCode;

    /**
     * pickupTime and tableRef are adjacent String parameters, so swapped arguments still compile.
     */
    public QuickOrderRequest(String externalOrderId, List<OrderMenuItem> orderMenuItems,
                             PaymentData paymentData, String pickupTime, String tableRef, Discount discount, String promoCode) {
        this.externalOrderId = externalOrderId;
        this.orderMenuItems = orderMenuItems;
        this.paymentData = paymentData;
        this.pickupTime = pickupTime;
        this.tableRef = tableRef;
        this.discount = discount;
        this.promoCode = promoCode;
    }

}
