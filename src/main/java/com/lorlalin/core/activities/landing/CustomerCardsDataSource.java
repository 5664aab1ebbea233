package com.lorlalin.core.activities.landing;

import com.lorlalin.core.api.model.CustomerCard;

/**
 * Abstract the methods to interact with
 * local 'cached customer cards' repository
 */
public interface CustomerCardsDataSource {

    void saveCustomerCards(final CustomerCard[] cards);

    /**
     * Returns an empty array, never null, when nothing is cached.
     */
    CustomerCard[] getAllCards();

    void removeCards();
}
