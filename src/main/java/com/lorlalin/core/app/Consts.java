/*
 * Gathers app-wide constants. Because Consts extends IntentExtraNames, RequestCodes and
 * FragmentTags, their names are reachable through Consts as well. Every field is implicitly public
 * static final, whether or not the modifiers are written, and the time values are in milliseconds.
 */
package com.lorlalin.core.app;

import java.util.Arrays;
import java.util.List;

public interface Consts extends IntentExtraNames, RequestCodes, FragmentTags {

    public static final String EMPTY_STRING = "";

    public static final int MENU_TYPE_NONE = 0;
    public static final int MENU_TYPE_TAKE_OUT = 1;
    public static final int MENU_TYPE_DELIVERY = 2;
    public static final int MENU_TYPE_DINE_IN = 3;
    /**
     * Lists the three real menu types, leaving out MENU_TYPE_NONE. Arrays.asList gives a
     * fixed-size list, so add or remove throws UnsupportedOperationException.
     */
    List<Integer> MENU_TYPES = Arrays.asList(new Integer[]{MENU_TYPE_TAKE_OUT, MENU_TYPE_DELIVERY, MENU_TYPE_DINE_IN});

    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    public static final String TWITTER_PACKAGE_NAME = "com.twitter.android";

    public static final int LANDING_RESTAURANTS_COUNT = 50;


    /**
     * Index 0 is Sunday, so a java.util.Calendar DAY_OF_WEEK value (SUNDAY is 1) maps here after
     * subtracting 1. The array is final, but its elements can still be overwritten.
     */
    String[] DAYS_OF_WEEK = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    public static final String[] REPEAT_MODES = new String[]{"Never", "Daily", "Weekly"};

    /**
     * SimpleDateFormat pattern giving day-month-year, a literal underscore, then 24-hour
     * hours-minutes-seconds, with no slashes or colons.
     */
    public static final String HUMAN_DATE_FORMAT = "dd-MM-yyyy'_'HH-mm-ss";
    public static final String HUMAN_SHORT_DATE_FORMAT = "MMMM d, yyyy";
    /**
     * hh is the 12-hour clock, paired with the am/pm marker a; HH below is the 24-hour clock.
     */
    String TIME_FORMAT_12 = "hh:mm a";
    String TIME_FORMAT_24 = "HH:mm";


    public static final int RESULT_FAILED = 1001;

    public static final int QR_RESULT_INVALID_FORMAT = -1003;
    public static final int QR_RESULT_FAILED = -1002;
    public static final int QR_RESULT_MANUALLY = -1004;
    /**
     * -1 equals Android's Activity.RESULT_OK. The other QR results are negative values distinct
     * from it.
     */
    public static final int QR_RESULT_OK = -1;

    public static final String KEYPAD_FOOD = "**keypad food";

    public static final long SEC = 1000;
    public static final long MIN = SEC * 60;
    public static final long MIN_15 = MIN * 15;

    /**
     * SEC * 3 is evaluated before the division, giving 3000 / 2 = 1500 ms.
     */
    public static final long DEFAULT_TEXT_ENTRY_DELAY = SEC * 3 / 2;

    public static final long TIMEOUT_SHORT = MIN / 2;
    /**
     * 60000 + 20000 = 80000 ms, which falls between TIMEOUT_SHORT (30000) and TIMEOUT_LONG
     * (120000).
     */
    public static final long TIMEOUT_MID = MIN + SEC * 20;
    public static final long TIMEOUT_LONG = 2 * MIN;

    public static final int BLACKBERRY_APP_ID = 51087887;

    /**
     * 1024 * 1024 * 5 = 5242880 bytes.
     */
    public static final long MAX_CACHE_SIZE = 1024 * 1024 * 5L;
    public static final long EMPTY_CACHE_SIZE = -1;
    public static final long CACHE_FILE_EXPIRATION_TIME = 60 * MIN;
    public static final String TEMP_FILE_EXT = ".tmp";

    public static final int MIN_SEARCH_RESTAURANT_RADIUS = 10;
    public static final int MAX_SEARCH_RESTAURANT_RADIUS = 50;

    public static final int MAX_FIRST_NAME_LEN = 25;

    public static final long INACTIVITY_TIME = 1000*5;

    public static final int MAX_TIP_PERCENTAGE = 30;

    public static final long CLICK_DELAY = 400;

    public static final long UI_TRANSITION_DELAY = 400;
}
