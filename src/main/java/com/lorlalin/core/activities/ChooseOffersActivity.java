package com.lorlalin.core.activities;

import android.os.Bundle;

import com.lorlalin.core.api.model.CardOffers;
import com.lorlalin.core.fragments.dialogs.ChooseOffersDialog;

/**
 * Offer picker started for a result before an order is prepared (ActivityNav.gotoOffersScreen).
 * It shows ChooseOffersDialog over the restaurant's discounts and the "EXTRA_OFFERS" card offers.
 * The dialog and its OffersListAdapter store the chosen offer id (Utils.saveSelectedOfferId) and
 * cache the offer, then finish this activity with result 9890, or 9899 for "no thanks"; the caller
 * reads the choice back from that storage.
 */
public class ChooseOffersActivity extends BaseRestaurantActivity {

    private static final String FTAG_CHOOSE_OFFERS = "CHOOSE_OFFERS";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored dialog needs this activity again, since it keeps it only in a field.
        ChooseOffersDialog dialog = (ChooseOffersDialog) getSupportFragmentManager().findFragmentByTag(FTAG_CHOOSE_OFFERS);
        if (dialog == null) {
            CardOffers cardOffers = getIntent().getParcelableExtra(EXTRA_OFFERS);
            dialog = ChooseOffersDialog.newInstance(getRestaurant(), cardOffers);
            dialog.setBaseActivity(this);
            dialog.show(getSupportFragmentManager(), FTAG_CHOOSE_OFFERS);
        } else {
            dialog.setBaseActivity(this);
        }
    }

    @Override
    public String getTrackableName() {
        return "ChooseOffers";
    }
}
