/*
 * Callback run per element by the for-each step, given the request context, the item and a
 * modifier.
 */
package com.ellaza.asyncrequest.handlers.collection;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;

public interface ItemHandler<T> {
    void handle(RequestContext rCtx, T item, ItemModifier<T> itemModifier) throws ResponseError, RequestCanceledException;
}
