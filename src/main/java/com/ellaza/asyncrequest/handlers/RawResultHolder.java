/*
 * Wraps another handler and remembers the last input it passed on, so the unconverted value can be
 * read after conversion.
 */
package com.ellaza.asyncrequest.handlers;

import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.ResultHandler;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;

public class RawResultHolder<T, Result> implements ResultHandler<T, Result> {

  private T mRawResult;
  private ResultHandler<T, Result> mResultHandler;

  public RawResultHolder(ResultHandler<T, Result> resultHandler){
    mResultHandler = resultHandler;
  }

  public T getRawResult() {
    return mRawResult;
  }

  @Override
  public Result handle(@NonNull RequestContext rCtx, T rawResult)
      throws ResponseError, RequestCanceledException {
    // Stored before delegating, so the input is kept even if the wrapped handler throws; each call
    // overwrites the previous one.
    mRawResult = rawResult;
    return mResultHandler.handle(rCtx, rawResult);
  }

}
