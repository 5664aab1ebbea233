/*
 * HashMap keyed by boxed Integer, with the default and initial-capacity constructors.
 */
package com.lorlalin.core.utils;

import java.util.HashMap;

public class IntMap<E> extends HashMap<Integer, E> {

    public IntMap() {
    }

    public IntMap(int initialCapacity) {
        super(initialCapacity);
    }
}
