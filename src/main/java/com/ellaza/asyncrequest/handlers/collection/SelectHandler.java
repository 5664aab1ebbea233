/*
 * Maps each element through the selector into a new ArrayList in iteration order, so the output
 * has the same size as the input and the input is not modified.
 */
package com.ellaza.asyncrequest.handlers.collection;

import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;

import java.util.ArrayList;
import java.util.Collection;

public class SelectHandler<T, R> extends CollectionAdapter<T, R> {

    private Selector<T, R> mSelector;

    public SelectHandler(Selector<T, R> selector) {
        this.mSelector = selector;
    }

    @Override
    public Collection<R> handle(@NonNull RequestContext rCtx, Collection<T> rawResult) throws ResponseError, RequestCanceledException {
        // Pre-sized to the input so the list never grows while filling.
        ArrayList<R> result = new ArrayList<>(rawResult.size());
        for (T t : rawResult) {
            result.add(mSelector.select(t));
        }
        return result;
    }
}
