/*
 * Converts a list by applying one item handler to each element, and returns a new ArrayList with
 * the same order and size.
 */
package com.ellaza.asyncrequest.handlers;

import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.ResultHandler;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;

import java.util.ArrayList;
import java.util.List;

public class ListConverter<T, Result>
    implements ResultHandler<List<T>, ArrayList<Result>>{

  private ResultHandler<T, Result> mListItemConverter;

  public ListConverter(ResultHandler<T, Result> listItemConverter){
    mListItemConverter = listItemConverter;
  }

  @Override
  public ArrayList<Result> handle(@NonNull RequestContext rCtx,
                                  List<T> rawResult)
      throws ResponseError, RequestCanceledException {
    // An empty input gives an empty list and a null input throws NullPointerException. The first
    // item whose handler throws aborts the whole conversion.
    ArrayList<Result> result = new ArrayList<>(rawResult.size());
    for(T item : rawResult){
      result.add(mListItemConverter.handle(rCtx, item));
    }
    return result;
  }

}
