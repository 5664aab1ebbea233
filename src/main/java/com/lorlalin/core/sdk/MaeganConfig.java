/*
 * Immutable SDK configuration built only through Builder, which checks each argument for null as
 * it is given and passes them to the private constructor on build(). Customer info is validated
 * when it is set on the builder, and wrapped when the config is constructed.
 */
package com.lorlalin.core.sdk;

import android.content.Context;

public class MaeganConfig {
    final Context mContext;
    final CustomerAppConfig mCustomerAppConfig;
    final Logger mLogger;
    final MGNCustomerInfo mAdditionalCustomerInfo;

    private MGNSettings mAssetSettings;

    /**
     * Private, so Builder.build() is the only way to create an instance.
     */
    private MaeganConfig(Context context,
                         CustomerAppConfig appConfig,
                         MGNCustomerInfo customerInfo,
                         Logger logger) {
        mContext = context;
        mCustomerAppConfig = appConfig;

        // wrap customer info to replace null objects
        mAdditionalCustomerInfo = new MGNCustomerInfoNotNullWrap().wrap(customerInfo);

        mLogger = logger;
    }

    public static class Builder {

        private final Context mContext;
        private CustomerAppConfig mAppConfig;
        private MGNCustomerInfo mAdditionalCustomerInfo;
        private Logger mLogger;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            // Keeps the application context rather than the one passed in, so the config does not
            // hold a shorter-lived context such as an activity.
            mContext = context.getApplicationContext();
        }

        public Builder appConfig(CustomerAppConfig appConfig) {
            if (appConfig == null) {
                throw new IllegalArgumentException("CustomerAppConfig must not be null.");
            }
            mAppConfig = appConfig;
            return this;
        }

        public Builder additionalCustomerInfo(MGNCustomerInfo customerInfo) {
            if (customerInfo == null) {
                throw new IllegalArgumentException("MGNCustomerInfo must not be null.");
            }
            // validate only required fields
            new MGNCustomerInfoRequiredFieldValidator().validate(customerInfo);
            // Assigned only after validation returns, so a failing validator leaves any earlier
            // value in place.
            mAdditionalCustomerInfo = customerInfo;
            return this;
        }

        public Builder logger(Logger logger) {
            if (logger == null) {
                throw new IllegalArgumentException("Logger must not be null.");
            }
            mLogger = logger;
            return this;
        }

        /**
         * Does not check that every setter was called; values that were never set are passed as
         * null.
         */
        public MaeganConfig build() {
            return new MaeganConfig(mContext,
                    mAppConfig,
                    mAdditionalCustomerInfo,
                    mLogger);
        }
    }
}
