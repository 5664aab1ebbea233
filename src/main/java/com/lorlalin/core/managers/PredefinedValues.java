/*
 * Defines the string values used for payment card types and order statuses. Each set is tied to a
 * @StringDef annotation, so Android lint can flag String parameters or fields marked with it when
 * they get other values. The annotations have source retention, so no check remains at run time
 * and any string can still be passed.
 */
package com.lorlalin.core.managers;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PredefinedValues {
    //enum for 5 different payment card types
    @StringDef({PAYMENT_CARD_TYPE_UNKNOWN, PAYMENT_CARD_TYPE_LOYALTY, PAYMENT_CARD_TYPE_GIFT, PAYMENT_CARD_TYPE_LOYALTY_AND_GIFT, PAYMENT_CARD_TYPE_MEMBERSHIP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PaymentCardTypeEnum{}

    /**
     * The values are exact, case-sensitive strings; "LoyaltyAndGift" is a type of its own, not
     * Loyalty and Gift combined in code.
     */
    public static final String PAYMENT_CARD_TYPE_UNKNOWN = "Unknown";
    public static final String PAYMENT_CARD_TYPE_LOYALTY = "Loyalty";
    public static final String PAYMENT_CARD_TYPE_GIFT = "Gift";
    public static final String PAYMENT_CARD_TYPE_LOYALTY_AND_GIFT = "LoyaltyAndGift";
    public static final String PAYMENT_CARD_TYPE_MEMBERSHIP = "Membership";


    // Order Status
    @StringDef (value = {ORDER_STATUS_CONFIRMATION_REQUIRED, ORDER_STATUS_SUBMITTED_SUCCESS, ORDER_STATUS_PAID_SUCCESS, ORDER_STATUS_PAYMENT_PROCESSED,
                ORDER_STATUS_ORDER_PROCESSED, ORDER_STATUS_CLOSED, ORDER_STATUS_DECLINED, ORDER_STATUS_PAID_FAILED, ORDER_STATUS_POSFAILURE, ORDER_STATUS_REFUNDED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface OrderStatus {}

    /**
     * OrderStatus lists these ten values, and only strings marked with it are checked; spelling
     * must match exactly, as in "POSFailure".
     */
    public static final String ORDER_STATUS_CONFIRMATION_REQUIRED = "ConfirmationRequired";
    public static final String ORDER_STATUS_SUBMITTED_SUCCESS = "SubmittedSuccess";
    public static final String ORDER_STATUS_PAID_SUCCESS = "PaidSuccess";
    public static final String ORDER_STATUS_PAYMENT_PROCESSED = "PaymentProcessed";
    public static final String ORDER_STATUS_ORDER_PROCESSED = "OrderProcessed";
    public static final String ORDER_STATUS_CLOSED = "Closed";
    public static final String ORDER_STATUS_DECLINED = "Declined";
    public static final String ORDER_STATUS_PAID_FAILED = "PaidFailed";
    public static final String ORDER_STATUS_POSFAILURE = "POSFailure";
    public static final String ORDER_STATUS_REFUNDED = "Refunded";

}
