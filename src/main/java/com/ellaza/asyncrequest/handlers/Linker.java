/*
 * Builder around a single LinkedHandler. then appends handlers, and handle runs the chain,
 * printing and rethrowing ResponseError and RequestCanceledException as RuntimeException.
 */
package com.ellaza.asyncrequest.handlers;

import com.ellaza.asyncrequest.Request;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.ResultHandler;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;

public class Linker<T, R> {

    public static <T, R> Linker<T, R> from(ResultHandler<T, R> handler) {
        return new Linker<>(handler);
    }

    private LinkedHandler<T, R> mLinkedHandler;

    public Linker(ResultHandler<T, R> handler) {
        mLinkedHandler = new LinkedHandler<>(handler);
    }

    /**
     * then on a LinkedHandler appends to the same list, so the returned value is ignored and this
     * Linker is recast to the new output type.
     */
    public <F> Linker<T, F> then(ResultHandler<R, F> handler) {
        mLinkedHandler.then(handler);
        return (Linker<T, F>) this;
    }

    public LinkedHandler<T, R> getHandler(){
        return mLinkedHandler;
    }

    /**
     * Uses a default context with no system context and an empty request.
     */
    public R handle(T rawResult) {
        return handle(RequestContext.createDefaultContext(null, Request.<T>empty()), rawResult);
    }

    public R handle(RequestContext rCtx, T rawResult) {
        try {
            return mLinkedHandler.handle(rCtx, rawResult);
        } catch (ResponseError e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (RequestCanceledException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
