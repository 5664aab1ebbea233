/*
 * Assembles the body of a take-out order. It holds the caller-side order ID, the ordered items,
 * payment data, the pickup time as a string, a discount and a promo code, each written by Gson
 * under the key in its annotation. The two constructors differ only in whether promoCode is set.
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorlalin.core.api.model.Discount;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.PaymentData;

import java.util.List;

public class TakeOutOrderRequest {

    @Expose
    @SerializedName("externalOrderId")
    String externalOrderId;

    @Expose
    @SerializedName("orderMenuItems")
    List<OrderMenuItem> orderMenuItems;

    @Expose
    @SerializedName("paymentData")
    PaymentData paymentData;

    @Expose
    @SerializedName("pickupTime")
    String pickupTime;

    @Expose
    @SerializedName("discount")
    Discount discount;

    /**
     * Field initializers run before a constructor body, so this value survives only when the
     * five-argument constructor is used.
     */
    @Expose
    @SerializedName("promoCode")
    String promoCode = "";

    public TakeOutOrderRequest(String pExternalOrderId, List<OrderMenuItem> pOrderMenuItems, PaymentData pPaymentData, String pPickupTime, Discount pDiscount, String promCode) {
        externalOrderId = pExternalOrderId;
        orderMenuItems = pOrderMenuItems;
        paymentData = pPaymentData;
        pickupTime = pPickupTime;
        discount = pDiscount;
        promoCode = promCode;
    }

    /**
     * Leaves promoCode at its initializer. The six-argument constructor replaces it with promCode,
     * even when promCode is null.
     */
    public TakeOutOrderRequest(String pExternalOrderId, List<OrderMenuItem> pOrderMenuItems, PaymentData pPaymentData, String pPickupTime, Discount pDiscount) {
        externalOrderId = pExternalOrderId;
        orderMenuItems = pOrderMenuItems;
        paymentData = pPaymentData;
        pickupTime = pPickupTime;
        discount = pDiscount;
    }

}
