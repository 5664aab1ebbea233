package com.lorlalin.core.fragments.controllers;

import android.support.annotation.NonNull;

import com.lorlalin.core.api.model.Restaurant;

import java.util.List;

/**
 * Class to select the default payment type.<br/>
 * The logic here depends on the default payment method of the user profile
 * and the available payment methods of the restaurant.
 */
public class OrderDefaultSelector {

	/** The default payment type from the user profile */
    private final Restaurant.PaymentType mUserSelectedDefaultPaymentType;

    /** list of available payment type for the restaurant */
    private final List<Restaurant.PaymentType> mAvailablePaymentTypes;
    
    /** Whether the user has a credit card saved in the account */
    private final boolean mIsCreditCardExistInAccount;

    /** Constructor accepting all the values needed to select the right default payment */
    public OrderDefaultSelector(@NonNull Restaurant.PaymentType userSelectedDefaultPaymentType,
											@NonNull List<Restaurant.PaymentType> availablePaymentTypes,
											boolean isCreditCardExistInAccount) {

        mUserSelectedDefaultPaymentType = userSelectedDefaultPaymentType;
        mAvailablePaymentTypes = availablePaymentTypes;
        mIsCreditCardExistInAccount = isCreditCardExistInAccount;
    }

    /**
     * We return the default payment according to a logic which takes into account
     * the parameters passed on to the constructor.
     */
    public Restaurant.PaymentType getDefaultPaymentType() {

        // If we have a correct default and it's in the available payment list - we return it!
        if (!mUserSelectedDefaultPaymentType.equals(Restaurant.PaymentType.Unknown) &&
                mAvailablePaymentTypes.contains(mUserSelectedDefaultPaymentType)) {
            // The user's own default wins only when it is a real type (not Unknown) and the
            // restaurant actually offers it.
            return mUserSelectedDefaultPaymentType;
        }

        // If the default is not available but we do have a correct single available payment - we return this payment
        if (!mUserSelectedDefaultPaymentType.equals(Restaurant.PaymentType.Unknown) &&
            mAvailablePaymentTypes.size() == 1 &&
            !mAvailablePaymentTypes.get(0).equals(Restaurant.PaymentType.Unknown)) {
            // The single-option shortcut applies only when the user has a known default. With an
            // Unknown default, even a one-item list falls through to the priority order below.
            return mAvailablePaymentTypes.get(0);
        }

        // If no payment card has been saved by the customer and cash is available, select cash
        if (!mIsCreditCardExistInAccount && findType(Restaurant.PaymentType.Cash)) {
            // Without a saved card, Cash jumps ahead of CreditCard. Otherwise the priority is
            // CreditCard, Membership, GiftCard, Cash, LoyaltyCard. Reordering these checks changes
            // which default users see.
            return Restaurant.PaymentType.Cash;
        }
        
        if (findType(Restaurant.PaymentType.CreditCard)) {
            return Restaurant.PaymentType.CreditCard;
        }

        if (findType(Restaurant.PaymentType.Membership)) {
            return Restaurant.PaymentType.Membership;
        }

        if (findType(Restaurant.PaymentType.GiftCard)) {
            return Restaurant.PaymentType.GiftCard;
        }

        if (findType(Restaurant.PaymentType.Cash)) {
            return Restaurant.PaymentType.Cash;
        }

        // If nothing matched (an empty list, or one holding only Unknown), the method throws
        // instead of returning a value.
        if (findType(Restaurant.PaymentType.LoyaltyCard)) {
            return Restaurant.PaymentType.LoyaltyCard;
        }

        // None of the known payment types is available
        throw new RuntimeException("Cannot get default payment ");
    }

    /**
     * Linear equals() scan over the available types. No later check asks for Unknown, so it is
     * never picked here.
     */
    private boolean findType(Restaurant.PaymentType typeToFind) {
        for (Restaurant.PaymentType type : mAvailablePaymentTypes) {
            if (type.equals(typeToFind)) {
                return true;
            }
        }
        return false;
    }

}
