/*
 * Reports the removal, the reload, or an error message for a chosen credit card.
 */
package com.lorlalin.core.managers.handlers;

public interface CreditCardChoosenListener {

    void onRemoved();

    void onError(String errorMessage);

    void onReload();
}
