/*
 * Contract for a keyed cache: check for a key, fetch asynchronously through a listener, add an
 * item, and remove an item.
 */
package com.ellaza.asyncrequest.cache;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.ResponseListener;

public interface CacheProvider<T> {

    boolean hasItem(String key);

    AsyncResult<T> getItemAsync(String key, ResponseListener<T> listener);

    void addItem(String key, T item);

    void removeItem(String key);
}
