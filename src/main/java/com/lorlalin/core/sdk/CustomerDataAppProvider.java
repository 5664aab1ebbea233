/*
 * Package-private holder for the SDK's environment, customer id, client app id and
 * MGNDataExchangeManager delegate. All four are set once in the constructor and read back through
 * getters. There are no setters, so the values stay as first passed, nulls included. getAppName
 * ignores the fields and returns a fixed name.
 */
package com.lorlalin.core.sdk;

/**
 * Holds the environment, customer id, client app id and data exchange delegate of the app.
 */
class CustomerDataAppProvider {

    private String mEnvironment;
    private String mCustomerId;
    private String mClientAppId;
    private MGNDataExchangeManager mExchangeDelegate;

    public String getEnvironment() {
        return mEnvironment;
    }
    public String getCustomerId() {
        return mCustomerId;
    }
    public String getClientAppId() {
        return mClientAppId;
    }
    public MGNDataExchangeManager getExchangeDelegate() { return mExchangeDelegate; }

    public CustomerDataAppProvider(String environment,
                                   String customerId,
                                   String clientAppId,
                                   MGNDataExchangeManager exchangeDelegate) {
        this.mEnvironment = environment;
        this.mCustomerId = customerId;
        this.mClientAppId = clientAppId;
        this.mExchangeDelegate = exchangeDelegate;
    }

    public String getAppName() {
        return "guruseSDK";
    }
}
