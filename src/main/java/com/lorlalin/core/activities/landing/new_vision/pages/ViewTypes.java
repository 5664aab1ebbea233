package com.lorlalin.core.activities.landing.new_vision.pages;

/**
 * class to store constant values of type of view
 */

public class ViewTypes {

    /**
     * Page ids returned by getViewId and passed to adapters as viewId. Each one must be distinct.
     */
    public final static int ALL_RESTAURANTS_VIEW = 0;
    public final static int PICK_UP_RESTAURANTS_VIEW = 1;
    public final static int DELIVERY_RESTAURANTS_VIEW = 2;

}
