/*
 * Operations a per-item callback uses to edit or stop the iteration.
 */
package com.ellaza.asyncrequest.handlers.collection;

public interface ItemModifier<T> {
    void update(T item);

    void remove();

    boolean hasNext();

    boolean hasPrevious();

    void finish();
}
