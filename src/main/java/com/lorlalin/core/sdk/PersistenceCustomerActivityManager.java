/*
 * Records which host activity launched the SDK, and with what request code, so that activity can
 * be found again later. saveActivityConfig captures the activity's package name, simple class name
 * and request code in a CustomerActivityConfig and hands it, with a Gson serializer and a key, to
 * a PreferenceStoreStrategy. getCustomerActivityConfig rereads and parses the stored JSON on each
 * call, and getCustomerActivityRestoredIntent turns that record back into a Class by name.
 */
package com.lorlalin.core.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lorlalin.core.utils.persistence.PreferenceStore;
import com.lorlalin.core.utils.persistence.PreferenceStoreImpl;
import com.lorlalin.core.utils.persistence.PreferenceStoreStrategy;
import com.lorlalin.core.utils.persistence.SerializationStrategy;

/***
 *  This class saves persisted CustomerActivityConfig using the save method of {@link PreferenceStore} and {@link SerializationStrategy} interfaces.
 *
 */
public class PersistenceCustomerActivityManager {
    private static final String TAG = PersistenceCustomerActivityManager.class.getSimpleName();

    private static final String DEFAULT_NAME = "sdk_maegan_customer_activity_data";

    private static final String ACTIVITY_CONFIG_KEY = "sdk_maegan_customer_activity";


    /**
     * Used to externalize the activity configuration {@link CustomerActivityConfig}
     */
    private final Serializer mSerializer;

    /**
     * Preference store holding the serialized activity configuration
     */
    private final PreferenceStore mPreferenceStore;

    /**
     * Cache of the last read; each getCustomerActivityConfig call replaces it.
     */
    private CustomerActivityConfig mActivityConfig;

    /**
     * Construct a new PersistenceCustomerActivityManager object
     */
    public PersistenceCustomerActivityManager(Context context) {
        mPreferenceStore = new PreferenceStoreImpl(context, DEFAULT_NAME);
        mSerializer = new Serializer();
    }


    public CustomerActivityConfig getCustomerActivityConfig() {
        restoreActivityPreferences();

        return mActivityConfig;
    }

    /**
     * Saves the current CustomerActivityConfig object to the attached preference store.
     */
    public void saveActivityConfig(Activity activity, int callBack) {
        // getPackageName gives the application package, not the package of the activity's class.
        String packageName = activity.getPackageName();
        // Only the simple name is stored, so the record holds no outer-class or subpackage path.
        String className = activity.getClass().getSimpleName();
        CustomerActivityConfig activityConfig = new CustomerActivityConfig(packageName, className, callBack);

        PreferenceStoreStrategy<CustomerActivityConfig> storage = new PreferenceStoreStrategy<>(mPreferenceStore, mSerializer, ACTIVITY_CONFIG_KEY);
        storage.save(activityConfig);
    }

    /**
     * Expects a record saved earlier by saveActivityConfig. Example: package "com.example.app" and
     * class "MainActivity" load "com.example.app.MainActivity". This resolves only when the
     * activity class sits directly in a package named like the application package; otherwise the
     * ClassNotFoundException is printed and null is returned.
     */
    public Class<?> getCustomerActivityRestoredIntent() {
        CustomerActivityConfig activityConfig = getCustomerActivityConfig();
        try {
            return Class.forName(activityConfig.getPackageName() + "." + activityConfig.getClassName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void restoreActivityPreferences() {
        // An absent key reads as "", which deserializes to null.
        mActivityConfig = mSerializer.deserialize(mPreferenceStore.get().getString(ACTIVITY_CONFIG_KEY, ""));
    }


    /**
     * Gson based serializer for the CustomerActivityConfig stored in Preferences.
     */
    private static class Serializer implements SerializationStrategy<CustomerActivityConfig> {

        private final Gson gson;

        Serializer() {
            this.gson = new Gson();
        }

        @Override
        public String serialize(CustomerActivityConfig activityConfig) {
            // Any serialization error is logged and yields an empty string.
            try {
                return gson.toJson(activityConfig);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
                return "";
            }
        }

        @Override
        public CustomerActivityConfig deserialize(String serializedActivityConfig) {
            CustomerActivityConfig activityConfig = null;

            // Empty input and parse failures both return null; parse errors are only logged.
            if (!TextUtils.isEmpty(serializedActivityConfig)) {
                try {
                    activityConfig = gson.fromJson(serializedActivityConfig, CustomerActivityConfig.class);
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }
            }

            return activityConfig;
        }
    }
}
