/*
 * Terminal step that copies the received collection into a new ArrayList, so changes to the result
 * leave the input untouched.
 */
package com.ellaza.asyncrequest.handlers.collection;

import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;

import java.util.ArrayList;
import java.util.Collection;

public class AsListHandler<T> extends CollectionHandler<T, ArrayList<T>> {
    @Override
    public ArrayList<T> handle(@NonNull RequestContext rCtx, Collection<T> rawResult) throws ResponseError, RequestCanceledException {
        return new ArrayList<>(rawResult);
    }
}
