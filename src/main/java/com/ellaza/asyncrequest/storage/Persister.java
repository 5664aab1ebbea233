package com.ellaza.asyncrequest.storage;

/**
 * Reads and writes state values of a {@link Persistable}.
 */
public interface Persister {

    /**
     * Returns the next value, in the order the values were written.
     */
    int readInt();

    void writeInt(int value);
}
