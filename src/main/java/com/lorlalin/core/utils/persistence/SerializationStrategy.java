package com.lorlalin.core.utils.persistence;

/**
 * Used by PreferenceStoreStrategy, which passes null to deserialize when nothing is stored.
 */
public interface SerializationStrategy<T> {
	
	/*
	 * Strategy for converting any object into a string and vice versa.
	 * @param objectToSerialize object to serialize
	 * @return String representation for the object
	 */

    String serialize(T objectToSerialize);

    /*
	 * Converts string back into object.
	 * @param string string representation of object
	 * @return object
	 * */
    T deserialize(String string);
}
