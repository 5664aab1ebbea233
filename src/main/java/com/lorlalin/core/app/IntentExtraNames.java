/*
 * Holds key strings as interface constants, each implicitly public static final. Because Consts
 * extends this interface, every key is also reachable as a Consts member. A key is matched by its
 * text, not by the constant's name, so renaming a constant changes nothing at runtime, while
 * editing a value changes which entry writers and readers meet.
 */
package com.lorlalin.core.app;

public interface IntentExtraNames {

    public final static String EXTRA_SIGNUP_WITH_LOYALTY = "orderCount";
    public final static String EXTRA_ORDER_COUNT = "orderCount";
    /**
     * These are compile-time constants, so their text is copied into every class that uses them.
     * Changing a value therefore takes effect only in classes that are recompiled.
     */
    public final static String EXTRA_RESTAURANT = "restaurant";
    public final static String EXTRA_ORDER_ITEM = "orderItem";
    public final static String EXTRA_FOR_REMOVE = "forRemove";
    public final static String EXTRA_FOR_UPDATE = "forUpdate";
    public final static String EXTRA_PAYMENT_TYPE = "paymentType";
    public final static String EXTRA_MASKED_CARD = "maskedCard";
    public final static String EXTRA_ORDER_MENU_ITEMS = "orderMenuItems";
    public final static String EXTRA_MENU_TYPE = "menuType";
    public final static String EXTRA_MENU_ITEM = "menuItem";
    public final static String EXTRA_PAIRINGS_GROUP_ID = "pairingsGroupId";
    public final static String EXTRA_MENU = "menu";
    public final static String EXTRA_MENU_GROUP = "menuGroup";
    public final static String EXTRA_MENU_GROUP_NAME = "menuGroupName";
    public final static String EXTRA_OPTION_NUMBER = "optionNumber";
    public final static String EXTRA_PAGE_TYPE = "pageType";
    public static final String EXTRA_MENU_ITEM_ID = "menuItemSummaryId";
    public final static String EXTRA_IS_SPECIAL = "isSpecial";
    public final static String EXTRA_BROWSE_ONLY = "isBrowseOnly";
    /**
     * Values mix camelCase and upper-case styles and must be matched exactly, including case, so a
     * new key cannot be guessed from its constant's name.
     */
    public static final String EXTRA_SIZE_OPTIONS = "SIZE_OPTIONS";
    public static final String EXTRA_ORDER_TYPE = "orderType";
    public static final String EXTRA_ALLOW_REORDER = "allowreorder";
    public static final String EXTRA_TABLE_ORDER = "TABLE_ORDER";
    public static final String EXTRA_CHECKED_ITEMS = "CHECKED_ITEMS";
    public static final String EXTRA_TABLE_CHECK = "TABLE_CHECK";
    public static final String EXTRA_ADD_NEW = "ADD_NEW";
    public static final String EXTRA_PHONE_NUM_REQUIRED = "PHONE_NUM_REQUIRED";
    public static final String EXTRA_DELIVERY_ADDR_REQUIRED = "DELIVERY_ADDR_REQUIRED";
    public static final String EXTRA_FORCE_TIME_PICKER_DISPLAY = "FORCE_TIME_PICKER_DISPLAY";
    public static final String EXTRA_FORCE_ADDRESS_PICKER_DISPLAY = "FORCE_ADDRESS_PICKER_DISPLAY";
    public static final String EXTRA_FROM_RESTAURANT_DETAILS = "FROM_RESTAURANT_DETAILS";
    public static final String EXTRA_ALLOW_MANUAL_ENTRY = "ALLOW_MANUAL_ENTRY";
    public static final String EXTRA_FROM_HISTORY = "FROM_HISTORY";
    public static final String EXTRA_DELIVERY_ADDRESS = "DELIVERY_ADDRESS";
    public static final String EXTRA_TABLE_REF = "TABLE_REF";
    public static final String EXTRA_DELIVERY_CHARGE = "DELIVERY_CHARGE";
    public static final String EXTRA_PROMO_CODE = "PROMO_CODE";
    public static final String EXTRA_PROCESSING_MESSAGE = "PROCESSING_MESSAGE";
    public static final String EXTRA_VIEW_MENU_TYPE = "VIEW_MENU_TYPE";
    public static final String EXTRA_TITLE = "TITLE";
    public static final String EXTRA_REQUEST_CODE = "RESTAURANT_ID";
    public static final String EXTRA_RESTAURANT_ID = "RESTAURANT_ID";
    public static final String EXTRA_TABLE_ORDER_ID = "TABLE_ORDER_ID";
    public static final String EXTRA_TABLE_NUM = "TABLE_NUM";
    public static final String EXTRA_SEATING_NUM = "SEATING_NUM";
    public static final String EXTRA_DISPLAY_MODE = "DISPLAY_MODE";
    public static final String EXTRA_FLAGS = "FLAGS";
    public static final String EXTRA_ORDER_CLOSED = "ORDER_CLOSED";
    public static final String EXTRA_PAY_FOR_OWN_ITEMS = "PAY_FOR_OWN_ITEMS";
    public static final String EXTRA_CUSTOMER_PASS = "CUSTOMER_PASS";
    public static final String EXTRA_CUSTOMER_EMAIL = "CUSTOMER_EMAIL";
    public static final String EXTRA_TEMP_PASS = "TEMP_PASS";

    public static final String EXTRA_HAS_DISCOUNT = "HAS_DISCOUNT";


    public static final String EXTRA_PENDING_TRANSITION = "PENDING_TRANSITION";

    public static final String EXTRA_QR_CODE = "QR_CODE";
    public static final String EXTRA_POPUP_INFO = "POPUP_INFO";
    public static final String EXTRA_UPSELL_TYPE = "UPSELL_TYPE";

    public static final String EXTRA_LOYALTY_CARD_BALANCE = "EXTRA_LOYALTY_CARD_BALANC";
    public static final String EXTRA_LOYALTY_REDEEMED_POINTS = "EXTRA_LOYALTY_REDEEMED_POINTS";
    public static final String EXTRA_LOYALTY_AVAILABLE_POINTS = "EXTRA_LOYALTY_AVAILABLE_POINTS";
    public static final String EXTRA_IS_DELAYED = "EXTRA_ORDER_LEAD_TIME";
    public static final String EXTRA_SHOW_PAY_ICON = "EXTRA_SHOW_PAY_ICON";
    public static final String EXTRA_OFFERS = "EXTRA_OFFERS";
    public static final String EXTRA_REQUEST_CODE_SDK_KEY = "EXTRA_REQUEST_CODE_SDK_KEY";


}
