/*
 * Maps each bindable property name to an integer id. Ids rise by one from 1 in alphabetical order
 * of the names, with _all at 0. The names are case-sensitive, so viewModel and viewmodel hold
 * different ids.
 */
package com.android.databinding.library.baseAdapters;

public class BR {
    /**
     * _all holds 0, which no named property uses, so it stays apart from every single-property id.
     */
    public static int _all = 0x0;

    public static int companyAccentColor = 0x00000001;

    public static int companyBrandColor = 0x00000002;

    public static int companyPrimaryColor = 0x00000003;

    public static int emptyTextMessage = 0x00000004;

    public static int isAnimate = 0x00000005;

    public static int isDisplayCalories = 0x00000006;

    public static int isEmpty = 0x00000007;

    public static int isFromSpecialEvent = 0x00000008;

    public static int isLoading = 0x00000009;

    public static int isNoPic = 0x0000000a;

    public static int isNoRestaurantPicture = 0x0000000b;

    public static int isOrderDisabled = 0x0000000c;

    public static int isSmallImage = 0x0000000d;

    public static int listener = 0x0000000e;

    public static int menu = 0x0000000f;

    public static int menuItem = 0x00000010;

    public static int menuItemGroup = 0x00000011;

    public static int networkState = 0x00000012;

    public static int notFullScreen = 0x00000013;

    public static int offer = 0x00000014;

    public static int orderLead = 0x00000015;

    public static int position = 0x00000016;

    public static int resource = 0x00000017;

    public static int restaurant = 0x00000018;

    public static int restaurantWithTimeSlots = 0x00000019;

    public static int searchResource = 0x0000001a;

    public static int selectedGroupId = 0x0000001b;

    public static int specialHolder = 0x0000001c;

    public static int timeZone = 0x0000001d;

    public static int viewModel = 0x0000001e;

    public static int viewmodel = 0x0000001f;
}
