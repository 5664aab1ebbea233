package com.lorlalin.core.utils.persistence;

public interface PersistenceStrategy<T> {
	
	/*
	 * Saves, restores and clears a persisted object.
	 */
	
    void save(T object);

    /**
     * Implementations decide what to return when nothing has been saved.
     */
    T restore();

    void clear();
}
