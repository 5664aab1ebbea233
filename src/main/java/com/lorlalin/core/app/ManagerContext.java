/*
 * Declares one access point to the app's Android context, settings, preferences and the full set
 * of service managers, plus local broadcast handling and Bundle-based state saving, so callers can
 * depend on this interface instead of on concrete instances.
 */
package com.lorlalin.core.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.lorlalin.core.managers.CacheManager;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.DataManager;
import com.lorlalin.core.managers.FeatureServiceManager;
import com.lorlalin.core.managers.GoogleApiServiceManager;
import com.lorlalin.core.managers.LogServiceManager;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.managers.PaymentServiceManager;
import com.lorlalin.core.managers.RequestManager;
import com.lorlalin.core.managers.RestaurantServiceManager;
import com.lorlalin.core.managers.SocialHubManager;

public interface ManagerContext {

    Context getAppContext();

    Settings getSettings();

    AppPreferences getAppPreferences();

    RequestManager getRequestManager();

    CustomerServiceManager getCustomerManager();

    FeatureServiceManager getFeatureManager();

    RestaurantServiceManager getRestaurantManager();

    OrderServiceManager getOrderManager();

    PaymentServiceManager getPaymentManager();

    GoogleApiServiceManager getGoogleApiManager();

    LogServiceManager getLogManager();

    DataManager getDataManager();

    CacheManager getCacheManager();

    SocialHubManager getSocialHubManager();

    /**
     * Registering and unregistering both take the same receiver object, so a caller must keep that
     * reference to remove it later.
     */
    void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter intentFilter);

    void unregisterLocalReceiver(BroadcastReceiver receiver);

    void sendLocalBroadcast(Intent intent);

    /**
     * saveState and loadState both work on a Bundle supplied by the caller instead of returning a
     * new one.
     */
    void saveState(Bundle bundle);

    void loadState(Bundle bundle);
}
