/*
 * Receives a masked card string through a single callback.
 */
package com.lorlalin.core.managers.handlers;

public interface MaskedCardListener {

    void onMaskCardGet(String maskCard);
}
