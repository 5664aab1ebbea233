/*
 * Callback for add and remove buttons on the item at a list position.
 */
package com.lorlalin.core.options.tile;

public interface QuantityButtonListener {
    void onRemoveClicked(int position);

    void onAddClicked(int position);
}
