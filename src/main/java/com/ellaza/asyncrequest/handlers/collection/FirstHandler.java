/*
 * Returns the first element in iteration order, or null when empty; a null first element looks the
 * same as an empty input.
 */
package com.ellaza.asyncrequest.handlers.collection;

import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;

import java.util.Collection;
import java.util.Iterator;

public class FirstHandler<T> extends CollectionHandler<T, T> {
    @Override
    public T handle(@NonNull RequestContext rCtx, Collection<T> rawResult) throws ResponseError, RequestCanceledException {
        Iterator<T> itr = rawResult.iterator();
        return itr.hasNext() ? itr.next() : null;
    }
}
