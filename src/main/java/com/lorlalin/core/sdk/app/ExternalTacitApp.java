/*
 * Application subclass that creates its own set of eleven service managers, using
 * CustomerExternalServiceManagerImpl as the customer manager, and adds app-name and language
 * entries to the headers built by the parent class. createManagers assigns every inherited manager
 * field first and only then hands all of them to initManagers in a single call.
 */
package com.lorlalin.core.sdk.app;

import android.support.annotation.NonNull;

import com.lorlalin.core.app.Headers;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.managers.CacheManager;
import com.lorlalin.core.managers.DataManager;
import com.lorlalin.core.managers.FeatureServiceManager;
import com.lorlalin.core.managers.GoogleApiServiceManager;
import com.lorlalin.core.managers.LogServiceManager;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.managers.PaymentServiceManager;
import com.lorlalin.core.managers.RequestManager;
import com.lorlalin.core.managers.RestaurantServiceManager;
import com.lorlalin.core.managers.SocialHubManager;
import com.lorlalin.core.sdk.managers.CustomerExternalServiceManagerImpl;

import java.util.Locale;
import java.util.Map;

public class ExternalTacitApp extends TacitApp {

    @Override
    public synchronized void initialize() {
        super.initialize();
    }

    @Override
    protected void createManagers() {
        mRequestManager = new RequestManager(this);
        mDataManager = new DataManager(this);
        mCacheManager = new CacheManager(this);
        mSocialHubManager = new SocialHubManager(this);
        mCustomerManager = new CustomerExternalServiceManagerImpl(this);
        mOrderManager = new OrderServiceManager(this);
        mPaymentManager = new PaymentServiceManager(this);
        mRestaurantManager = new RestaurantServiceManager(this);
        mFeatureManager = new FeatureServiceManager(this);
        mGoogleApiManager = new GoogleApiServiceManager(this);
        mLogManager = new LogServiceManager(this);

        // Every field passed here was assigned just above, so initManagers receives eleven freshly
        // built managers and no nulls.
        initManagers(
                mRequestManager,
                mDataManager,
                mCacheManager,
                mSocialHubManager,
                mCustomerManager,
                mOrderManager,
                mPaymentManager,
                mRestaurantManager,
                mFeatureManager,
                mGoogleApiManager,
                mLogManager
        );
    }

    @Override
    public Map<String, String> generateCommonHeaders() {
        // Adds to the parent's map, so it relies on that map accepting put, and an entry the
        // parent already set under the same name is overwritten.
        Map<String, String> headers = super.generateCommonHeaders();
        headers.put(Headers.AppName.getName(), getAppName());
        // Read from the default locale on each call, for example "en" for an en_US locale, so the
        // header follows locale changes between calls.
        headers.put(Headers.AppLanguage.getName(), Locale.getDefault().getLanguage());
        return headers;
    }

    @NonNull
    protected String getAppName(){
        // Protected so that a subclass can send a different AppName header value than the parent's
        // name.
        return super.getName();
    }
}
