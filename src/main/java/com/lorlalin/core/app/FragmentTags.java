package com.lorlalin.core.app;

/**
 * Holds seventeen tag strings, all with distinct values, so looking one up by its text identifies
 * a single kind of fragment.
 */
public interface FragmentTags {
    public static final String FTAG_ALERT = "ALERT";
    public static final String FTAG_ERROR_ALERT = "ERROR_ALERT";
    public static final String FTAG_CALL = "CALL";
    public static final String FTAG_CHANGE_RESTAURANT2 = "CHANGE_RESTAURANT";
    public static final String FTAG_ACCOUNT_REQUIRED = "ACCOUNT_REQUIRED";
    public static final String FTAG_PHONE_NUM_OR_ADDRESS_REQUIRED = "PHONE_NUM_OR_ADDRESS_REQUIRED";
    public static final String FTAG_REORDER_ITEM = "REORDER_ITEM";
    public static final String FTAG_SIZE_CHOOSER = "SIZE_CHOOSER";
    public static final String FTAG_PAYMENT_TYPE_CHOOSER = "PAYMENT_TYPE_CHOOSER";
    public static final String FTAG_PICTURE = "PICTURE";
    public static final String FTAG_FREQUENCY_REPEAT = "FREQUENCY_REPEAT";
    public static final String FTAG_EMAIL = "EMAIL";
    /**
     * The order of the modifiers has no effect, and in an interface they are implied anyway.
     */
    public final static String FTAG_POST = "POST";
    public static final String FTAG_POSTAL_CODE = "POSTAL_CODE";
    public static final String FTAG_REORDER_TYPE = "REORDER_TYPE";
    public static final String FTAG_REMOVE_ITEM = "REMOVE_ITEM";
    public static final String FTAG_UDPATE_ITEM = "UPDATE_ITEM";
}
