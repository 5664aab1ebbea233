/*
 * Callback receiving a data exchange manager and an order completion.
 */
package com.lorlalin.core.sdk;

public interface CallbackDataExchangeManager {
    public void onDataExchangeManagerReceived(MGNDataExchangeManager dataExchangeManager, MGNOrderCompletion orderCompletion);

}
