/*
 * Supplies a list adapter, per view id, with the row count, row binding and the click listener for
 * rows.
 */
package com.lorlalin.core.activities.landing.new_vision.pages.adapter;

public interface ListAblePresenter {

    int getRepositoriesRowsCount(int viewId);

    void onBindRepositoryRowViewAtPosition(int index, RepositoryRowView rowView, int viewId);

    ItemClickListener onItemClick(int viewID);

}
