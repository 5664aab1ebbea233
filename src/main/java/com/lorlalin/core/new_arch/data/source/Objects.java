package com.lorlalin.core.new_arch.data.source;

/**
 * Null-safe equality for the LiveData setters that skip a value equal to the current one.
 */
public class Objects {

    public static boolean equals(Object o1, Object o2) {
        if (o1 == null) {
            return o2 == null;
        }
        if (o2 == null) {
            return false;
        }
        return o1.equals(o2);
    }
}
