/*
 * Runs an ordered list of handlers as a pipeline, with each handler's output becoming the next
 * handler's input.
 */
package com.ellaza.asyncrequest.handlers;

import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.ResultHandler;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;

import java.util.LinkedList;

public class LinkedHandler<T, R> extends BaseHandler<T, R> {

    public static <T, R> LinkedHandler<T, R> from(ResultHandler<T, R> handler){
        return new LinkedHandler<>(handler);
    }

    public static <T, M, R> LinkedHandler<T, R> link(ResultHandler<T, M> lHandler,
                                                     ResultHandler<M, R> rHandler){
        return new LinkedHandler<>(lHandler).link(rHandler);
    }

    /**
     * Handlers are stored with erased types; only the generic signatures of link and the
     * constructors keep the input and output types lined up.
     */
    LinkedList<ResultHandler<Object, Object>> mHandlers = new LinkedList<>();

    /**
     * The constructor adds the first handler, so the list is never empty.
     */
    LinkedHandler(ResultHandler<T, R> h) {
        mHandlers.add((ResultHandler<Object, Object>) h);
    }

    /**
     * Appends to this chain and returns the same instance under a new output type, so earlier
     * references also see the longer chain.
     */
    public <F> LinkedHandler<T, F> link(ResultHandler<R, F> h) {
        mHandlers.add((ResultHandler<Object, Object>) h);
        return (LinkedHandler<T, F>) this;
    }

    /**
     * With handlers A then B, the result is B(A(rawResult)). The first exception stops the chain,
     * and later handlers do not run.
     */
    @Override
    public R handle(@NonNull RequestContext rCtx, T rawResult) throws ResponseError, RequestCanceledException {
        Object rResult = rawResult;
        Object result = null;
        for(ResultHandler<Object, Object> h : mHandlers){
            result = h.handle(rCtx, rResult);
            rResult = result;
        }
        return (R) result;
    }
}
