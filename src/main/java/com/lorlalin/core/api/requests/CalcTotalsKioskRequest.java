/*
 * Gathers the inputs for a totals calculation into one JSON body: customer, items, discount, order
 * type, service charge, target time, loyalty balance flag and promo code. The four constructors
 * cover each mix of promo code and loyalty flag, and each one keeps targetTime null unless it is
 * given a non-empty string. Unlike CalcTotalsRequest, the items go out under the key "orderItems".
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.RestaurantDiscount;

import java.util.List;

public class CalcTotalsKioskRequest {

    @Expose
    @SerializedName("customerId")
    int customerId;

    @Expose
    @SerializedName("orderItems")
    List<OrderMenuItem> orderMenuItems;

    @Expose
    @SerializedName("discount")
    RestaurantDiscount discount;

    @Expose
    @SerializedName("orderType")
    String orderType;

    @Expose
    @SerializedName("serviceCharge")
    Float serviceCharge;

    @Expose
    @SerializedName("targetTime")
    String targetTime;

    /**
     * Starts false, so the two constructors without a flag parameter send false.
     */
    @Expose
    @SerializedName("loyaltyCardBalanceFlag")
    boolean loyaltyCardBalanceFlag = false;

    @Expose
    @SerializedName("promoCode")
    String promoCode;

    /**
     * Takes no promo code, so promoCode stays null, and the loyalty flag stays false.
     */
    public CalcTotalsKioskRequest(int customerId, List<OrderMenuItem> orderMenuItems, RestaurantDiscount discount, String orderType, Float serviceCharge, String targetTime) {
        this.customerId = customerId;
        this.orderMenuItems = orderMenuItems;
        this.discount = discount;
        this.orderType = orderType;
        this.serviceCharge = serviceCharge;
        // A null or empty targetTime leaves the field null, and Gson omits null fields unless told
        // to serialize nulls; for example, passing "" gives no targetTime key by default.
        if (targetTime != null && !targetTime.isEmpty()) {
            this.targetTime = targetTime;
        }
    }

    /**
     * Here promoCode comes before orderType; both are Strings, so swapping them at a call site
     * still compiles but sends the wrong values.
     */
    public CalcTotalsKioskRequest(int customerId, List<OrderMenuItem> orderMenuItems, RestaurantDiscount discount, String promoCode, String orderType, Float serviceCharge, String targetTime) {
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

    /**
     * Same as the first constructor but also sets the loyalty flag; promoCode stays null.
     */
    public CalcTotalsKioskRequest(int customerId, List<OrderMenuItem> orderMenuItems, RestaurantDiscount discount, String orderType, Float serviceCharge, boolean loyaltyCardBalanceFlag, String targetTime) {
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

    public CalcTotalsKioskRequest(int customerId, List<OrderMenuItem> orderMenuItems, RestaurantDiscount discount, String promoCode, String orderType, Float serviceCharge, boolean loyaltyCardBalanceFlag, String targetTime) {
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
