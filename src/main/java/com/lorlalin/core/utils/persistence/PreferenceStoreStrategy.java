package com.lorlalin.core.utils.persistence;

import android.content.SharedPreferences;

public class PreferenceStoreStrategy<T> implements PersistenceStrategy<T> {

	private final PreferenceStore mStore;
	private final SerializationStrategy<T> mSerializer;
	private final String mKey;

	/*
	 * @param store Preference store to use
	 * @param serializer Serializer used to turn data into a string
	 * @param preferenceKey Key of the preference item
	 */
	public PreferenceStoreStrategy(PreferenceStore store, SerializationStrategy<T> serializer, String preferenceKey) {
		mStore = store;
		mSerializer = serializer;
		mKey = preferenceKey;
	}

	@Override
	public void save(T objectToSave) {
		SharedPreferences.Editor editor = mStore.edit();
		// Overwrites any value previously stored under mKey.
		editor.putString(mKey, mSerializer.serialize(objectToSave));
		mStore.save(editor);
	}

	@Override
	public T restore() {
		SharedPreferences preferences = mStore.get();
		// A missing key yields null, which is passed on, so deserialize must accept null.
		final String serialized = preferences.getString(mKey, null);
		return mSerializer.deserialize(serialized);
	}

	@Override
	public void clear() {
		// commit writes synchronously and does not go through mStore.save.
		mStore.edit().remove(mKey).commit();
	}
}
