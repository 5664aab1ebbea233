/*
 * Mapping function used by select steps to turn one item into another.
 */
package com.ellaza.asyncrequest.handlers.collection;

public interface Selector<T, R> {
    R select(T t);
}
