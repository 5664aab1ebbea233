/*
 * Declares read and write access to app settings: on/off flags for the dietary filter, location
 * use, surveys, SMS and email, plus a search radius, a radius switch, a card-requested flag and a
 * locked restaurant ID. Every getter has a matching setter except canLockRestaurant, which only
 * reports.
 */
package com.lorlalin.core.app;

public interface AppPreferences {

    boolean isDietaryFilterOn();

    void setDietaryFilterOn(boolean value);

    boolean isUseLocToFindRestaurantsOn();

    void setUseLocToFindRestaurantsOn(boolean value);

    boolean isCustomerSurveysOn();

    void setCustomerSurveysOn(boolean value);

    int getFindRestaurantsRadius();

    void setFindRestaurantsRadius(int radius);

    boolean isFindRestaurantsInRadiusEnabled();

    void setFindRestaurantsInRadiusEnabled(boolean enabled);

    boolean canLockRestaurant();

    int getLockedRestaurantId();

    void setLockedRestaurantId(int restaurantId);

    boolean isCardRequested();

    void setCardIsRequested(boolean value);

    boolean isSmsReceivingOn();

    void setRecieveSms(boolean receieveSms);

    boolean isEmailReceivingOn();

    void setRecieveEmail(boolean receiveEmail);
}
