/*
 * Keeps one shared holder for the latest restaurant search results and the criteria string behind
 * them, so any screen can set or read both through the single instance.
 */
package com.lorlalin.core.content;

import com.lorlalin.core.api.model.Restaurant;

import java.util.List;

public class SearchData {
    private static SearchData self;
    private List<Restaurant> mSearchRestaurants;
    private String mSearchCriteria;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SearchData getInsansce() {
        if (self == null) {
            self = new SearchData();
        }
        return self;
    }

    private SearchData() {
    }

    public void setSearchRestaurants(List<Restaurant> searchRestaurants) {
        mSearchRestaurants = searchRestaurants;
    }

    public List<Restaurant> getSearchRestaurants() {
        return mSearchRestaurants;
    }

    public void setSearchRestaurantCriteria(String searchCriteria) {
        this.mSearchCriteria = searchCriteria;
    }

    public String getSearchRestaurantCriteria() {
        return mSearchCriteria;
    }
}
