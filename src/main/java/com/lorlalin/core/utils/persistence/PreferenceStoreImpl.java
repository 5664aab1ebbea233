/*
 * Implements PreferenceStore on a single private SharedPreferences file, named when the store is
 * constructed.
 */
package com.lorlalin.core.utils.persistence;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStoreImpl implements PreferenceStore {

	private final SharedPreferences mSharedPreferences;

	public PreferenceStoreImpl(Context context, String storeName) {
		if (context == null) {
			throw new IllegalArgumentException("Context must not be null");
		}
		mSharedPreferences = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
	}

	@Override
	public SharedPreferences get() {
		return mSharedPreferences;
	}

	@Override
	public SharedPreferences.Editor edit() {
		return mSharedPreferences.edit();
	}

	@Override
	public boolean save(SharedPreferences.Editor editor) {
		// apply() writes to disk asynchronously, so the returned true does not confirm that the
		// write succeeded.
		editor.apply();
		return true;
	}
}
