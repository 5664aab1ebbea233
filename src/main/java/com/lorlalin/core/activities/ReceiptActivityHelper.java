/*
 * Decides what the receipt screen shows. The two redeemed-points views and the two balance views
 * share one visibility that depends on whether any loyalty program applies, and the direction
 * button is always shown.
 */
package com.lorlalin.core.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.TacitApp;

public class ReceiptActivityHelper implements ReceiptActivityHelperOperations {

    @Override
    public void setDiscountsVisibility(final TacitApp tacitApp, final Restaurant restaurant, final TextView redeemedPoints, final TextView redeemedPointsVal,
            final TextView availableBalance, final TextView currentBalanceVal) {
        // This single flag is applied to all four views, so the labels and their values always
        // appear or disappear together.
        final boolean enable = ifLoyaltyProgramEnable(tacitApp, restaurant);

        // GONE, not INVISIBLE, so the hidden rows also take no space in the layout.
        final int visibility = (enable ? View.VISIBLE : View.GONE);
        redeemedPointsVal.setVisibility(visibility);
        currentBalanceVal.setVisibility(visibility);

        redeemedPoints.setVisibility(visibility);
        availableBalance.setVisibility(visibility);
    }


    /**
     * True if the app settings turn on the client loyalty program, or if either of the
     * restaurant's programs has a non-empty name. The checks stop at the first one that is true.
     */
    private boolean ifLoyaltyProgramEnable(final TacitApp tacitApp, final Restaurant restaurant) {
        return tacitApp.getSettings().getClientAppLoyaltyProgram() || !restaurant.getLoyaltyAndGiftProgram().getProgramName().isEmpty()
                || !restaurant.getLoyaltyProgram().getProgramName().isEmpty();
    }

    @Override
    public void setVisibilityDirectionButton(final LinearLayout directionBtn) {
        directionBtn.setVisibility(View.VISIBLE);
    }

}
