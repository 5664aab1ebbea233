/*
 * Wraps an optional ResponseListener and forwards each response to it when one was given.
 */
package com.ellaza.asyncrequest;

import android.support.annotation.NonNull;

public class ExecutionStateListener<T> implements ResponseListener<T> {
    private ResponseListener<T> mListener;

    public ExecutionStateListener() {

    }

    public ExecutionStateListener(ResponseListener<T> listener) {
        mListener = listener;
    }

    /**
     * Start and finish notices are passed on only when the wrapped listener is itself an
     * ExecutionStateListener, so a chain of wrappers hands them down; otherwise they are dropped.
     */
    public void onExecutionStarted() {
        if (mListener instanceof ExecutionStateListener) {
            ((ExecutionStateListener) mListener).onExecutionStarted();
        }
    }

    @Override
    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<T> response) {
        if (mListener != null) {
            mListener.onResponseReceive(rCtx, response);
        }
    }

    public void onExecutionFinished() {
        if (mListener instanceof ExecutionStateListener) {
            ((ExecutionStateListener) mListener).onExecutionFinished();
        }
    }
}
