/*
 * Runs an AsyncResult that a subclass builds, keeps the latest Response, and reports start,
 * response, finish and interruption to a Callback. The instance is retained across UI recreation.
 * After process recreation, the flags and the response are rebuilt from the saved Bundle.
 * executeAsync cancels any unfinished run, asks onCreateAsyncResult for a new one, and attaches
 * the inner listener if the fragment is resumed; onResume and onPause attach and detach that
 * listener. When a response arrives, the listener updates the shared state first, then calls
 * onResponseReceive and onExecutionFinished. Subclasses choose how a result is written to and read
 * from a Bundle.
 */
package com.ellaza.asyncrequest.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.errors.ResponseError;

@SuppressWarnings("WeakerAccess")
public abstract class AsyncResultFragment<T> extends Fragment {

  /**
   * Receiver of the execution events. Each notify method looks it up again on every call: first
   * the target fragment if it implements this, otherwise the host activity, otherwise nobody.
   */
  public interface Callback {
    void onExecutionStarted(AsyncResultFragment<?> f);

    void onResponseReceive(AsyncResultFragment<?> f, Response<?> response);

    void onExecutionFinished(AsyncResultFragment<?> f);

    void onExecutionInterrupted(AsyncResultFragment<?> f);
  }

  private static final String KEY_AUTO_EXECUTE = "AUTO_EXECUTE";
  private static final String KEY_IS_EXECUTING = "IS_EXECUTING";
  private static final String KEY_RESULT = "RESULT";
  private static final String KEY_ERROR = "ERROR";

  /**
   * The run in progress; null before the first executeAsync, once its response has arrived, and
   * after onDestroy.
   */
  private AsyncResult<T> mAsyncResult;
  private Response<T> mResponse;
  private boolean mAutoExecute;

  public boolean isAutoExecute() {
    return mAutoExecute;
  }

  public void setAutoExecute(boolean autoExecute) {
    mAutoExecute = autoExecute;
  }

  /**
   * True from executeAsync, if the new AsyncResult was not already completed, until the inner
   * listener receives a response.
   */
  private boolean mIsExecuting;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    /**
     * Set retain true. Now state will be preserved during UI recreation.
     */
    setRetainInstance(true);

    // Only reached with saved state, which holds the flags and the response; no AsyncResult is
    // ever restored.
    if (savedInstanceState != null) {
      mAutoExecute = savedInstanceState.getBoolean(KEY_AUTO_EXECUTE);
      mIsExecuting = savedInstanceState.getBoolean(KEY_IS_EXECUTING);
      mResponse = restoreResponse(savedInstanceState);
      // The run that was going at save time is not rebuilt in this instance, so the flag is
      // cleared and callers are told it was interrupted instead of waiting forever.
      if(mIsExecuting){
        mIsExecuting = false;
        onExecutionInterrupted();
      }
    }

    // A restored response, even an error one, stops auto execution; only a missing response starts
    // a new run.
    if(isAutoExecute() && !isExecuting() && !hasResponse()){
      executeAsync();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean(KEY_AUTO_EXECUTE, mAutoExecute);
    outState.putBoolean(KEY_IS_EXECUTING, mIsExecuting);
    if(mResponse != null) {
      saveResponse(outState, mResponse);
    }
  }

  /**
   * Returns null if no response was saved. A restored result wins over an error. If neither is
   * present, for example because onRestoreResult returned null and no error was stored, it throws
   * IllegalStateException.
   */
  private Response<T> restoreResponse(Bundle savedInstanceState){
    String key = getResponseKey();
    Bundle respBundle = savedInstanceState.getBundle(key);
    if(respBundle == null) return null;

    T result = null;

    Bundle resultBundle =  respBundle.getBundle(KEY_RESULT);
    if(resultBundle != null) {
      result = this.onRestoreResult(resultBundle);
    }

    ResponseError error = (ResponseError) respBundle.getSerializable(KEY_ERROR);

    if(result != null) {
      return Response.fromResult(result);
    } else if(error != null){
      return Response.fromError(error);
    }

    throw new IllegalStateException();
  }

  /**
   * Writes either a nested result Bundle or the serializable error, never both, which is the
   * layout restoreResponse expects.
   */
  private void saveResponse(Bundle outState, Response<T> response) {
    final String key = getResponseKey();
    Bundle respBundle = new Bundle();

    if (response.hasResult()) {
      Bundle resultBundle = new Bundle();
      this.onSaveResult(resultBundle, response.getResult());
      respBundle.putBundle(KEY_RESULT, resultBundle);
    } else {
      respBundle.putSerializable(KEY_ERROR, response.getError());
    }

    outState.putBundle(key, respBundle);
  }

  /**
   * The key ends with the concrete subclass name, e.g. "KEY_RESPONSE_STATE_" followed by the full
   * name of the subclass.
   */
  private String getResponseKey(){
    return "KEY_RESPONSE_STATE_"+this.getClass().getName();
  }

  @Override
  public void onResume() {
    super.onResume();
    if(mAsyncResult != null) {
      mAsyncResult.addListener(mInnerResponseListener);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if(mAsyncResult != null) {
      mAsyncResult.removeListener(mInnerResponseListener);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mAsyncResult != null) {
      // Only an unfinished run is cancelled; the reference is dropped in both cases.
      if(!mAsyncResult.isCompleted()) {
        mAsyncResult.cancel();
      }
      mAsyncResult = null;
    }
  }

  public final Response<T> getResponse(){
    return mResponse;
  }

  public final boolean hasResponse(){
    return mResponse != null;
  }

  public final boolean isExecuting(){
    return mIsExecuting;
  }

  protected abstract AsyncResult<T> onCreateAsyncResult();

  protected abstract void onSaveResult(Bundle outState, T result);

  protected abstract T onRestoreResult(Bundle inState);

  public final void executeAsync(){
    // The listener is removed before cancelling so that a late response from the old run cannot
    // overwrite the state of the new one.
    if(mAsyncResult != null && !mAsyncResult.isCompleted()){
      mAsyncResult.removeListener(mInnerResponseListener);
      mAsyncResult.cancel();
    }

    // Cleared so that hasResponse is false while the new run is pending.
    mResponse = null;

    mAsyncResult = onCreateAsyncResult();

    if(mAsyncResult == null){
      throw new NullPointerException("onCreateAsyncResult method returned null");
    }

    // An AsyncResult that is already completed leaves the fragment not executing.
    mIsExecuting = !mAsyncResult.isCompleted();
    // When not resumed, onResume attaches the listener later.
    if(isResumed()){
      mAsyncResult.addListener(mInnerResponseListener);
    }

    onExecutionStarted();
  }

  protected void onExecutionStarted() {
    Callback callback = null;

    Fragment fragment = getTargetFragment();
    if(fragment != null && fragment instanceof Callback){
      callback = (Callback) fragment;
    } else {
      Activity activity = getActivity();
      if(activity != null && activity instanceof Callback){
        callback = (Callback) activity;
      }
    }

    if(callback != null) {
      callback.onExecutionStarted(this);
    }
  }

  /**
   * The base version ignores rCtx and forwards only the response to the callback.
   */
  @SuppressWarnings("unchecked")
  protected void onResponseReceive(RequestContext rCtx, Response<T> response) {
    Callback callback = null;

    Fragment fragment = getTargetFragment();
    if(fragment != null && fragment instanceof Callback){
      callback = (Callback) fragment;
    } else {
      Activity activity = getActivity();
      if(activity != null && activity instanceof Callback){
        callback = (Callback) activity;
      }
    }

    if(callback != null) {
      callback.onResponseReceive(this, response);
    }
  }

  protected void onExecutionFinished() {
    Callback callback = null;

    Fragment fragment = getTargetFragment();
    if(fragment != null && fragment instanceof Callback){
      callback = (Callback) fragment;
    } else {
      Activity activity = getActivity();
      if(activity != null && activity instanceof Callback){
        callback = (Callback) activity;
      }
    }

    if(callback != null) {
      callback.onExecutionFinished(this);
    }
  }

  protected void onExecutionInterrupted() {
    Callback callback = null;

    Fragment fragment = getTargetFragment();
    if(fragment != null && fragment instanceof Callback){
      callback = (Callback) fragment;
    } else {
      Activity activity = getActivity();
      if(activity != null && activity instanceof Callback){
        callback = (Callback) activity;
      }
    }

    if(callback != null) {
      callback.onExecutionInterrupted(this);
    }
  }

  /**
   * Shared by executeAsync, onResume and onPause, so the same instance can be removed again.
   */
  private ResponseListener<T> mInnerResponseListener = new ResponseListener<T>() {
    @Override
    public void onResponseReceive(@NonNull RequestContext rCtx,
                                  Response<T> response) {
      // State is updated before the callbacks run, so inside them hasResponse is true, isExecuting
      // is false and a new executeAsync finds no old run to cancel.
      mAsyncResult = null;
      mResponse = response;
      mIsExecuting = false;

      AsyncResultFragment.this.onResponseReceive(rCtx, response);

      onExecutionFinished();
    }
  };

}
