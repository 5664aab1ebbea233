/*
 * Integer ids 0 to 5 name each landing list page; fragments return one, and adapters pass it to
 * presenters.
 */
package com.lorlalin.core.new_arch.landing.pages;

public class ViewTypes {

    public static final int ALL_RESTAURANTS_VIEW = 0;
    public static final int PICK_UP_RESTAURANTS_VIEW = 1;
    public static final int DELIVERY_RESTAURANTS_VIEW = 2;
    public static final int OFFERS_VIEW = 3;
    public static final int CARDS_VIEW = 4;
    public static final int DINE_IN_RESTAURANTS_VIEW = 5;

}
