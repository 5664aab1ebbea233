/*
 * Turns the first broadcast matching an IntentFilter into a completed AsyncResult of Intent.
 * create registers an internal receiver on the given context and keeps the context only through a
 * weak reference. On the first delivery the receiver unregisters itself, stores the intent as the
 * result and calls the listeners gathered so far. Listeners added later are called at once with a
 * new default request context. Waiting synchronously is not supported.
 */
package com.ellaza.asyncrequest.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.Request;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BroadcastReceiverResult implements AsyncResult<Intent> {

    public static BroadcastReceiverResult create(Context context, IntentFilter intentFilter) {
        BroadcastReceiverResult brr = new BroadcastReceiverResult();

        brr.mContentRef = new WeakReference<>(context);

        context.registerReceiver(brr.mReceiver, intentFilter);
        return brr;
    }

    private WeakReference<Context> mContentRef;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering first stops further broadcasts from replacing the stored response.
            unregisterReceiver();
            mResponse = Response.fromResult(intent);
            notifyListeners();
            // Cleared after notifying, so listeners are held only until the single delivery.
            mListeners.clear();
        }
    };

    private Response<Intent> mResponse;

    private boolean mCanceled;

    private List<ResponseListener<Intent>> mListeners = new LinkedList<>();

    private BroadcastReceiverResult() {
    }

    @Override
    public Intent waitForResult() throws ResponseError, RequestCanceledException {
        // Always throws, so callers must use listeners to get the intent.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isCompleted() {
        return mResponse != null;
    }

    @Override
    public boolean isCanceled() {
        return mCanceled;
    }

    @Override
    public boolean hasResult() {
        return mResponse != null && mResponse.hasResult();
    }

    @Override
    public void cancel() {
        mCanceled = true;
        // Unregistering means a cancelled result gets no later broadcast, as long as its context
        // is still reachable.
        unregisterReceiver();
    }

    @Override
    public void addListener(@NonNull ResponseListener<Intent> listener) {
        if (mResponse == null) {
            mListeners.add(listener);
        } else {
            listener.onResponseReceive(RequestContext.createDefaultContext(
                    mContentRef.get(), Request.empty()), mResponse);
        }
    }

    @Override
    public void removeListener(@NonNull ResponseListener<Intent> listener) {
        mListeners.remove(listener);
    }

    private void notifyListeners() {
        ArrayList<ResponseListener<Intent>> listeners = new ArrayList<>(mListeners);
        // One context is built per delivery and shared by all listeners; mContentRef.get() may
        // return null here once the context has been collected.
        RequestContext rCtx  = RequestContext.createDefaultContext(
                mContentRef.get(), Request.empty());
        for (ResponseListener<Intent> listener :
                listeners) {
            listener.onResponseReceive(rCtx, mResponse);
        }
    }


    private void unregisterReceiver() {
        Context context = mContentRef.get();
        if (context != null) {
            try {
                context.unregisterReceiver(mReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
