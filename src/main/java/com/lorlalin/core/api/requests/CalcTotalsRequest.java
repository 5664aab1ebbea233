/*
 * Builds the JSON body for a totals calculation from a customer id, order items, discount, order
 * type, service charge and an optional target time, promo code and loyalty flag. It matches
 * CalcTotalsKioskRequest field for field, except that the items use the key "orderMenuItems"
 * instead of "orderItems". Each of the four constructors sets a different subset, and fields a
 * constructor skips keep their defaults, null or false.
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.RestaurantDiscount;

import java.util.List;

public class CalcTotalsRequest {

    @Expose
    @SerializedName("customerId")
    int customerId;

    @Expose
    @SerializedName("orderMenuItems")
    List<OrderMenuItem> orderMenuItems;

    @Expose
    @SerializedName("discount")
    RestaurantDiscount discount;

    @Expose
    @SerializedName("orderType")
    String orderType;

    /**
     * A boxed Float, so it may be null, unlike the primitive customerId, which always has a value.
     */
    @Expose
    @SerializedName("serviceCharge")
    Float serviceCharge;

    @Expose
    @SerializedName("targetTime")
    String targetTime;

    @Expose
    @SerializedName("loyaltyCardBalanceFlag")
    boolean loyaltyCardBalanceFlag = false;

    @Expose
    @SerializedName("promoCode")
    String promoCode;

    /**
     * Leaves promoCode null and loyaltyCardBalanceFlag false.
     */
    public CalcTotalsRequest(int customerId, List<OrderMenuItem> orderMenuItems, RestaurantDiscount discount, String orderType, Float serviceCharge, String targetTime) {
        this.customerId = customerId;
        this.orderMenuItems = orderMenuItems;
        this.discount = discount;
        this.orderType = orderType;
        this.serviceCharge = serviceCharge;
        // Only a non-empty target time is stored; null and "" both leave the field null.
        if (targetTime != null && !targetTime.isEmpty()) {
            this.targetTime = targetTime;
        }
    }

    /**
     * Takes promoCode as the fourth argument, ahead of orderType, so watch the argument order
     * because both are Strings.
     */
    public CalcTotalsRequest(int customerId, List<OrderMenuItem> orderMenuItems, RestaurantDiscount discount, String promoCode, String orderType, Float serviceCharge, String targetTime) {
        this.customerId = customerId;
        this.orderMenuItems = orderMenuItems;
        this.discount = discount;
        this.orderType = orderType;
        this.serviceCharge = serviceCharge;
        this.promoCode = promoCode;
        if (targetTime != null && !targetTime.isEmpty()) {
            this.targetTime = targetTime;
        }
    }

    public CalcTotalsRequest(int customerId, List<OrderMenuItem> orderMenuItems, RestaurantDiscount discount, String orderType, Float serviceCharge, boolean loyaltyCardBalanceFlag, String targetTime) {
        this.loyaltyCardBalanceFlag = loyaltyCardBalanceFlag;
        this.customerId = customerId;
        this.orderMenuItems = orderMenuItems;
        this.discount = discount;
        this.orderType = orderType;
        this.serviceCharge = serviceCharge;
        if (targetTime != null && !targetTime.isEmpty()) {
            this.targetTime = targetTime;
        }
    }

    /**
     * Sets every field, so both the loyalty flag and the promo code come from the caller.
     */
    public CalcTotalsRequest(int customerId, List<OrderMenuItem> orderMenuItems, RestaurantDiscount discount, String promoCode, String orderType, Float serviceCharge, boolean loyaltyCardBalanceFlag, String targetTime) {
        this.loyaltyCardBalanceFlag = loyaltyCardBalanceFlag;
        this.customerId = customerId;
        this.orderMenuItems = orderMenuItems;
        this.discount = discount;
        this.orderType = orderType;
        this.serviceCharge = serviceCharge;
        this.promoCode = promoCode;
        if (targetTime != null && !targetTime.isEmpty()) {
            this.targetTime = targetTime;
        }
    }


}
