/*
 * Filters into a new ArrayList that keeps, in iteration order, only the elements the condition
 * accepts. The input is unchanged, and no match gives an empty list rather than null.
 */
package com.ellaza.asyncrequest.handlers.collection;

import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;

import java.util.ArrayList;
import java.util.Collection;

public class WhereHandler<T> extends CollectionAdapter<T, T> {

    private Condition<T> mCondition;

    public WhereHandler(Condition<T> condition) {
        this.mCondition = condition;
    }

    @Override
    public Collection<T> handle(@NonNull RequestContext rCtx, Collection<T> rawResult) throws ResponseError, RequestCanceledException {
        // Sized for the case where every element passes.
        ArrayList<T> result = new ArrayList<>(rawResult.size());
        for (T t : rawResult) {
            if (mCondition.check(t)) {
                result.add(t);
            }
        }
        return result;
    }
}
