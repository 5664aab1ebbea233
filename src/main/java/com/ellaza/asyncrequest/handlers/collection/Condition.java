/*
 * Predicate for where steps: items pass when check returns true.
 */
package com.ellaza.asyncrequest.handlers.collection;

public interface Condition<T> {
    boolean check(T t);
}
