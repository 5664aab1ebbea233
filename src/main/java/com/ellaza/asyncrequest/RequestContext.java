/*
 * Per-request environment handed to the code that runs a request: the platform Context, the
 * Request itself, a key-value store of published data, a cancel flag and named services. Methods
 * that touch the store, the flag or the services lock the instance, so several threads can share
 * one context. emptyContext returns one shared instance built with no platform Context and the
 * empty request.
 */
package com.ellaza.asyncrequest;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.util.DebugUtils;

import java.util.HashMap;
import java.util.Map;

public class RequestContext {
    /**
     * publishData and registerService throw UnsupportedOperationException on this shared instance.
     * setCanceled is ignored, so isCanceled always returns false here.
     */
    private static final RequestContext EMPTY_CONTEXT = new RequestContext(null, Request.empty()) {
        @Override
        public synchronized void publishData(String key, Object data) {
            throw new UnsupportedOperationException();
        }

        @Override
        public synchronized void setCanceled() {
            // Do nothing
        }

        @Override
        public synchronized void registerService(String name, RequestService service) {
            throw new UnsupportedOperationException();
        }
    };

    private Context mSystemContext;
    private Request<?> mRequest;
    private HashMap<String, Object> mPublishedData = new HashMap<String, Object>();
    private boolean mCanceled;
    private Map<String, RequestService> mServices = new HashMap<String, RequestService>();

    public RequestContext(@Nullable Context systemContext, @NonNull Request<?> request) {
        DebugUtils.assertNotNull(request);

        mSystemContext = systemContext;
        mRequest = request;
    }

    public Context getSystemContext() {
        return mSystemContext;
    }

    public Request<?> getRequest() {
        return mRequest;
    }

    public synchronized void publishData(String key, Object data) {
        mPublishedData.put(key, data);
    }

    public synchronized Object findPublishedData(String key) {
        return mPublishedData.get(key);
    }

    /**
     * Casts with Class.cast, so a stored value of another type throws ClassCastException, while a
     * missing key gives null.
     */
    public synchronized <T> T findPublishedData(String key, Class<T> clazz) {
        return clazz.cast(mPublishedData.get(key));
    }

    public synchronized boolean isCanceled() {
        return mCanceled;
    }

    public synchronized void setCanceled() {
        mCanceled = true;
    }

    /**
     * Marks the context canceled and then aborts the caller at once by throwing.
     */
    public void cancel() throws RequestCanceledException {
        setCanceled();
        throw new RequestCanceledException();
    }

    /**
     * Throws only when the flag is set, so request code can poll for cancellation at points it
     * chooses.
     */
    public final void checkIfCanceled() throws RequestCanceledException {
        if (isCanceled()) {
            throw new RequestCanceledException();
        }
    }

    public synchronized void registerService(String name, RequestService service) {
        mServices.put(name, service);
    }

    public synchronized void unregisterService(String name) {
        mServices.remove(name);
    }

    /**
     * Returns null when no service is registered under the name.
     */
    public synchronized RequestService getService(String name) {
        return mServices.get(name);
    }

    @NonNull
    public static RequestContext createDefaultContext(@Nullable Context systemContext, @NonNull Request<?> request) {
        return new RequestContext(systemContext, request);
    }

    @NonNull
    public static RequestContext emptyContext() {
        return EMPTY_CONTEXT;
    }
}
