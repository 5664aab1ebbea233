/*
 * Mutable box around one possibly null value; hasObject reports whether it currently holds a
 * non-null object.
 */
package com.ellaza.asyncrequest.util;

public class Holder<T> {
    private T mObject;

    public Holder(T object) {
        mObject = object;
    }

    public boolean hasObject() {
        return mObject != null;
    }

    public T getObject() {
        return mObject;
    }

    public void setObject(T object) {
        mObject = object;
    }
}
