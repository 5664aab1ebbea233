/*
 * Gives access to a preference file for reading, creating editors and saving the edits made.
 */
package com.lorlalin.core.utils.persistence;

import android.content.SharedPreferences;

public interface PreferenceStore {
    SharedPreferences get();

    SharedPreferences.Editor edit();

    boolean save(SharedPreferences.Editor editor);
}
