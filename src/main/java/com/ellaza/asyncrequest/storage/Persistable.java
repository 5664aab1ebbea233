package com.ellaza.asyncrequest.storage;

/**
 * Implementations must restore values in the same order they persist them.
 */
public interface Persistable {

    /**
     * Stores state to persister
     */
    void persist(Persister persister);

    /**
     * Restores state from persister
     */
    void restore(Persister persister);
}
