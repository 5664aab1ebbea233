/*
 * Declares the receipt-screen visibility operations: showing or hiding the loyalty balance and
 * redeemed-points views based on app and restaurant settings, and the direction button.
 */
package com.lorlalin.core.activities;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.TacitApp;

public interface ReceiptActivityHelperOperations {

    void setDiscountsVisibility(final TacitApp tacitApp, final Restaurant restaurant, final TextView redeemedPoints, final TextView redeemedPointsVal, final TextView availableBalance, final TextView currentBalanceVal);

    void setVisibilityDirectionButton(final LinearLayout directionBtn);

}
