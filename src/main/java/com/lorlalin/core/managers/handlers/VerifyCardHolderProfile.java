/*
 * Reports either a verified card holder's data or an error code string.
 */
package com.lorlalin.core.managers.handlers;

import com.lorlalin.core.api.model.CardHolderData;

public interface VerifyCardHolderProfile {

    void onCardHolderProfileVerified(CardHolderData holderData);
    void onError(String errorCode);
}
