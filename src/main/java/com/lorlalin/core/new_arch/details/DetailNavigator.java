package com.lorlalin.core.new_arch.details;

import android.support.annotation.Nullable;

import com.lorlalin.core.api.model.Restaurant;

/**
 * The Detail Navigator
 */

public interface DetailNavigator {

    /**
     * Call this method to start search menu flow.
     */
    void onStartSearchMenu();

    /**
     * Call this method to start pay flow.
     */
    void onStartPayFlow();

    /**
     * Call this method to start sign in flow.
     */
    void onStartSignInFlow();

    /**
     * Call this method to start order flow.
     */
    void onStartOrderFlow();

    /**
     * Call this method to start dine in flow.
     *
     * @param initialSelectedCategoryId   the initially selected category ID, may be {@code NULL}.
     * @param initialSelectedCategoryPath path to the selected category ID.
     */
    void onStartDineInFlow(@Nullable Integer initialSelectedCategoryId, @Nullable Integer[] initialSelectedCategoryPath);

    /**
     * Call this method to start take out flow.
     *
     * @param initialSelectedCategoryId   the initially selected category ID, may be {@code NULL}.
     * @param initialSelectedCategoryPath path to the selected category ID.
     */
    void onStartTakeOutFlow(@Nullable Integer initialSelectedCategoryId, @Nullable Integer[] initialSelectedCategoryPath);

    /**
     * Call this method to start delivery flow.
     *
     * @param initialSelectedCategoryId   the initially selected category ID, may be {@code NULL}.
     * @param initialSelectedCategoryPath path to the selected category ID.
     */
    void onStartDeliveryFlow(@Nullable Integer initialSelectedCategoryId, @Nullable Integer[] initialSelectedCategoryPath);

    /**
     * Call this method to start browse all menu flow.
     *
     * @param initialSelectedCategoryId   the initially selected category ID, may be {@code NULL}.
     * @param initialSelectedCategoryPath path to the selected category ID.
     */
    void onStartBrowseAllFlow(@Nullable Integer initialSelectedCategoryId, @Nullable Integer[] initialSelectedCategoryPath);

    /**
     * Call this method to start feedback flow.
     *
     * @param restaurant the restaurant to give feedback on.
     */
    void onStartFeedbackFlow(Restaurant restaurant);

    /**
     * Call this method to share restaurant details with friend.
     *
     * @param restaurant the restaurant with details to be shared.
     */
    void onShareWithFriend(Restaurant restaurant);
}
