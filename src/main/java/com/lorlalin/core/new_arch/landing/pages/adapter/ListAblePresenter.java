package com.lorlalin.core.new_arch.landing.pages.adapter;

/**
 * An instance of this interface is required by the
 * {@link RepositoriesRecyclerAdapter} to connect the
 * {@link RecyclerView} with the presenter.
 */
public interface ListAblePresenter {

    /**
     * Method to get the number of repositories in the list of repositories.
     *
     * @return the number of repositories in the list of repositories.
     */
    int getRepositoriesRowsCount(int viewId);

    /**
     * Returns the listener that handles clicks on the items of the given view.
     * @param viewId
     */
    ItemClickListener onItemClick(int viewId);

    /**
     * Update the provided Repository row view at the specified row index.
     *
     * @param index         the index in the list of repositories where the specified
     *                      {@code repoRowView} is.
     */
    void onBindRepositoryRowViewAtPosition(int index, RepositoryRowView repoRowView, int viewType);
}
