/*
 * Receives row taps and favourite taps, each with its row position.
 */
package com.lorlalin.core.new_arch.landing.pages.adapter;

public interface ItemClickListener {
    void onItemClick(int position);

    void onFavouriteClick(int position);
}
