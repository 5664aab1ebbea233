/*
 * Assembles a delivery order body from an external order id, a customer address id, items, payment
 * data, a delivery time, a discount and a promo code, each set once by the constructor and sent
 * under its SerializedName key.
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorlalin.core.api.model.Discount;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.PaymentData;

import java.util.List;

public class DeliveryOrderRequest {

    @Expose @SerializedName("externalOrderId")
    String externalOrderId;

    /**
     * The key is "customerAddressID" with a capital ID, while the constructor parameter is
     * customerAddressId; only the key affects the JSON.
     */
    @Expose @SerializedName("customerAddressID")
    int customerAddressID;

    @Expose @SerializedName("orderMenuItems")
    List<OrderMenuItem> orderMenuItems;

    @Expose @SerializedName("paymentData")
    PaymentData paymentData;

    /**
     * Stored as given, without the empty-string filtering that the totals requests apply to their
     * time.
     */
    @Expose @SerializedName("deliveryTime")
    String deliveryTime;

    @Expose @SerializedName("discount")
    Discount discount;

    @Expose @SerializedName("promoCode")
    String promoCode;

    public DeliveryOrderRequest(String externalOrderId, int customerAddressId, List<OrderMenuItem> orderMenuItems,
                                PaymentData paymentData, String deliveryTime, Discount discount, String promoCode) {
        this.externalOrderId = externalOrderId;
        this.customerAddressID = customerAddressId;
        this.orderMenuItems = orderMenuItems;
        this.paymentData = paymentData;
        this.deliveryTime = deliveryTime;
        this.discount = discount;
        this.promoCode = promoCode;
    }
}
