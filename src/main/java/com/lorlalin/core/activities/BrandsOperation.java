/*
 * Callbacks through which a brand picker shows or hides its show-all link.
 */
package com.lorlalin.core.activities;

public interface BrandsOperation {

    void showSelectAllText();
    void hideSelectAllText();
}
