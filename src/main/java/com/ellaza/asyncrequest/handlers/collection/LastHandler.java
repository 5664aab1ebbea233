/*
 * Returns the last element, or null when the collection is empty. Lists are read by index at size
 * minus one. Other collections are walked to the end, so their cost grows with size, and "last"
 * means the final element their iterator yields.
 */
package com.ellaza.asyncrequest.handlers.collection;

import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class LastHandler<T> extends CollectionHandler<T, T> {
    @Override
    public T handle(@NonNull RequestContext rCtx, Collection<T> rawResult) throws ResponseError, RequestCanceledException {
        if (rawResult instanceof List) {
            if (rawResult.isEmpty()) {
                return null;
            } else {
                List<T> list = (List<T>) rawResult;
                return list.get(list.size() - 1);
            }
        } else {
            // Stays null when the iterator yields nothing, matching the empty-list case.
            T last = null;
            Iterator<T> itr = rawResult.iterator();
            while (itr.hasNext()) {
                last = itr.next();
            }
            return last;
        }
    }
}
