/*
 * Persists the customer app config as JSON in a preference store named by DEFAULT_NAME and reads
 * it back. saveAppConfig hands the config, the Gson serializer and the key to a
 * PreferenceStoreStrategy. getAppConfig rereads the stored string under the same key on every call
 * and parses it with the same serializer, so it reflects the latest save.
 */
package com.lorlalin.core.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lorlalin.core.utils.persistence.PreferenceStore;
import com.lorlalin.core.utils.persistence.PreferenceStoreImpl;
import com.lorlalin.core.utils.persistence.PreferenceStoreStrategy;
import com.lorlalin.core.utils.persistence.SerializationStrategy;

/***
 *  This class saves persisted CustomerAppConfig using the save method of {@link PreferenceStore} and {@link SerializationStrategy} interfaces.
 *
 */
public class PersistenceAppSettingsManager {
    private static final String TAG = PersistenceAppSettingsManager.class.getSimpleName();

    private static final String DEFAULT_NAME = "sdk_maegan_app";

    private static final String APP_CONFIG_KEY = "sdk_maegan_app_settings";


    /**
     * Used to externalize the app configuration {@link CustomerAppConfig}
     */
    private final Serializer mSerializer;

    /**
     * Preference store holding the serialized app configuration
     */
    private final PreferenceStore mPreferenceStore;

    /**
     * Cache of the last read; getAppConfig overwrites it each time, so it is never served stale.
     */
    private CustomerAppConfig mAppConfig;

    /**
     * Construct a new PersistenceAppSettingsManager object
     */
    public PersistenceAppSettingsManager(Context context) {
        mPreferenceStore = new PreferenceStoreImpl(context, DEFAULT_NAME);
        mSerializer = new Serializer();
    }


    public CustomerAppConfig getAppConfig() {

        // Returns null when nothing has been saved yet or the stored JSON cannot be parsed.
        restoreAppPreferences();

        return mAppConfig;
    }

    /**
     * Saves the current CustomerAppConfig object to the attached preference store.
     */
    public void saveAppConfig(CustomerAppConfig appConfig) {
        PreferenceStoreStrategy<CustomerAppConfig> storage = new PreferenceStoreStrategy<>(mPreferenceStore, mSerializer, APP_CONFIG_KEY);
        storage.save(appConfig);
    }

    private void restoreAppPreferences() {
        // An absent key reads as "", which the serializer turns into null without calling Gson.
        mAppConfig = mSerializer.deserialize(mPreferenceStore.get().getString(APP_CONFIG_KEY, ""));
    }


    /**
     * Gson based serializer for the CustomerAppConfig stored in Preferences.
     */
    private static class Serializer implements SerializationStrategy<CustomerAppConfig> {

        private final Gson gson;

        Serializer() {
            this.gson = new Gson();
        }

        @Override
        public String serialize(CustomerAppConfig appConfig) {
            // Any Gson failure is logged and turned into an empty string rather than thrown to the
            // caller.
            try {
                return gson.toJson(appConfig);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
                return "";
            }
        }

        @Override
        public CustomerAppConfig deserialize(String serializedAppConfig) {
            CustomerAppConfig customerAppConfig = null;

            // Empty or null input skips parsing; a parse failure is only logged, so both cases
            // return null.
            if (!TextUtils.isEmpty(serializedAppConfig)) {
                try {
                    customerAppConfig = gson.fromJson(serializedAppConfig, CustomerAppConfig.class);
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }
            }

            return customerAppConfig;
        }
    }
}
