/*
 * Keeps the current external token id under a single key in a private SharedPreferences file, and
 * hands out one lazily created instance. Saves and removals go through an editor with apply. Reads
 * return null when nothing is stored.
 */
package com.lorlalin.core.sdk.prepare;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class CustomerAdditionalDataSourceLocal implements CustomerAdditionalDataSource {

    private static final String PREFS_CUSTOMER_SDK_EXTERNAL_DATA = "cached_external_customer";
    private static final String EXTERNAL_ID = "cached_cards_key";
    /**
     * Created by the first getInstance call and kept for the life of the process. Later calls
     * return this same object and do not use their context argument.
     */
    private static CustomerAdditionalDataSourceLocal INSTANCE = null;
    private SharedPreferences mSharedPreferences;

    // Prevent direct instantiation.
    private CustomerAdditionalDataSourceLocal(@NonNull Context context) {
        // MODE_PRIVATE limits the preferences file to this app.
        mSharedPreferences = context.getSharedPreferences(PREFS_CUSTOMER_SDK_EXTERNAL_DATA, Context.MODE_PRIVATE);
    }

    public static CustomerAdditionalDataSourceLocal getInstance(@NonNull Context context) {
        if (INSTANCE == null) {
            INSTANCE = new CustomerAdditionalDataSourceLocal(context);
        }
        return INSTANCE;
    }

    @Override
    public void saveCustomerCurrentId(String externalTokenId) {
        // Store the id for local cache usage.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(EXTERNAL_ID, externalTokenId);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // getCurrentTokenId sees the new value immediately.
        editor.apply();
    }

    @Override
    public String getCurrentTokenId() {
        // Returns null if no id has been saved, or if removeCurrentId has cleared it.
        return mSharedPreferences.getString(EXTERNAL_ID, null);
    }

    @Override
    public void removeCurrentId() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Removes only this key; other entries in the same preferences file are left alone.
        editor.remove(EXTERNAL_ID);
        editor.apply();
    }
}
