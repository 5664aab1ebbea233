package com.ellaza.asyncrequest.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parcel, Bundle and Intent helpers: classes travel by name, enums by constant name, maps of
 * strings as a size followed by key/value pairs.
 */
public class ParcelUtils {

	public static void writeClass(Class<?> clazz, Parcel dest) {
		dest.writeString(clazz != null ? clazz.getName() : null);
	}

	@SuppressWarnings("unchecked")
	public static <T> Class<T> readClass(Parcel source, ClassLoader classLoader) {
		String name = source.readString();
		if (name == null)
			return null;
		try {
			return (Class<T>) Class.forName(name, true, classLoader);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public static void writeEnum(Enum<?> value, Parcel dest) {
		dest.writeString(value != null ? value.name() : null);
	}

	public static <E extends Enum> E readEnum(Class<E> enumClazz, Parcel source) {
		return toEnum(enumClazz, source.readString());
	}

	public static void putEnum(Bundle bundle, String key, Enum<?> value) {
		bundle.putString(key, value != null ? value.name() : null);
	}

	public static void putEnum(Intent intent, String key, Enum<?> value) {
		intent.putExtra(key, value != null ? value.name() : null);
	}

	public static <E extends Enum> E getEnum(Class<E> enumClazz, Bundle bundle, String key) {
		return bundle != null ? toEnum(enumClazz, bundle.getString(key)) : null;
	}

	public static <E extends Enum> E getEnum(Class<E> enumClazz, Intent intent, String key) {
		return toEnum(enumClazz, intent.getStringExtra(key));
	}

	public static void putEnumList(Bundle bundle, String key, List<? extends Enum<?>> values) {
		ArrayList<String> names = null;
		if (values != null) {
			names = new ArrayList<String>(values.size());
			for (Enum<?> value : values)
				names.add(value.name());
		}
		bundle.putStringArrayList(key, names);
	}

	public static <E extends Enum> List<E> getEnumList(Class<E> enumClazz, Bundle bundle, String key) {
		ArrayList<String> names = bundle != null ? bundle.getStringArrayList(key) : null;
		if (names == null)
			return null;
		List<E> values = new ArrayList<E>(names.size());
		for (String name : names)
			values.add(toEnum(enumClazz, name));
		return values;
	}

	public static void writeMap(Map<String, String> map, Parcel dest) {
		if (map == null) {
			dest.writeInt(-1);
			return;
		}
		dest.writeInt(map.size());
		for (Map.Entry<String, String> entry : map.entrySet()) {
			dest.writeString(entry.getKey());
			dest.writeString(entry.getValue());
		}
	}

	public static Map<String, String> readMap(Parcel source) {
		int size = source.readInt();
		if (size < 0)
			return null;
		Map<String, String> map = new HashMap<String, String>(size);
		for (int i = 0; i < size; i++)
			map.put(source.readString(), source.readString());
		return map;
	}

	@SuppressWarnings("unchecked")
	private static <E extends Enum> E toEnum(Class<E> enumClazz, String name) {
		return name != null ? (E) Enum.valueOf(enumClazz, name) : null;
	}
}
