/*
 * Reports either a verified card holder's data together with the AddLoyaltyCard request, or an
 * error string.
 */
package com.lorlalin.core.managers.handlers;

import com.lorlalin.core.api.model.CardHolderData;
import com.lorlalin.core.api.requests.AddLoyaltyCard;

public interface OnCustomerCardProfileVerified {

    void onCustomerCardProfileVerified(CardHolderData holderData, AddLoyaltyCard requestClass);

    void onErrorCustomerCardProfileVerified(String error);
}
