/*
 * A callback with no arguments for a failed order placement.
 */
package com.lorlalin.core.managers.handlers;

public interface PlaceOrderHandler {

    void onPlaceOrderFail();
}
