/*
 * Callbacks for a tap on a restaurant row and for a tap on its favourite control, each given the
 * row's position.
 */
package com.lorlalin.core.activities.landing.new_vision.pages.adapter;

public interface ItemClickListener {
    void onItemClick(int position);
    void onFavouriteClick(int position);
}
