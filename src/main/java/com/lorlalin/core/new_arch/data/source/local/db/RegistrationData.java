/*
 * Integer constants naming the kinds of menu object tracked during registration, grouped under an
 * IntDef. SOURCE retention means the annotation only guides lint checks on @ObjectType parameters
 * and is absent at runtime.
 */
package com.lorlalin.core.new_arch.data.source.local.db;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RegistrationData {
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MENU_AVAILABILITY_SCHEDULE, MENU,MENU_ITEM_GROUP_MEMBERSHIP,
            MENU_ITEM, MENU_ITEM_PRICE,MENU_ITEM_PRICE_MEMBERSHIP,
            MENU_ITEM_MEMBERSHIP,MENU_ITEM_OPTION_GROUP,
            MENU_ITEM_OPTION_MEMBERSHIP,MENU_ITEM_OPTION,UNDEFINED})
    public @interface ObjectType {}

    /**
     * Sits outside the contiguous 0 to 9 range of the real kinds, so it cannot collide with any of
     * them.
     */
    public static final int UNDEFINED = -1;
    public static final int MENU_AVAILABILITY_SCHEDULE = 0;
    public static final int MENU = 1;
    public static final int MENU_ITEM_GROUP_MEMBERSHIP = 2;
    public static final int MENU_ITEM = 3;
    public static final int MENU_ITEM_PRICE = 4;
    public static final int MENU_ITEM_PRICE_MEMBERSHIP = 5;
    public static final int MENU_ITEM_MEMBERSHIP = 6;
    public static final int MENU_ITEM_OPTION_GROUP = 7;
    public static final int MENU_ITEM_OPTION_MEMBERSHIP = 8;
    public static final int MENU_ITEM_OPTION = 9;

}
