/*
 * Base for result handlers that adds chaining with then and calls that need no RequestContext.
 * Those calls build a default context around an empty request and rethrow checked failures as
 * RuntimeException.
 */
package com.ellaza.asyncrequest.handlers;

import android.content.Context;

import com.ellaza.asyncrequest.Request;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.ResultHandler;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;

public abstract class BaseHandler<T, R> implements ResultHandler<T, R> {

    /**
     * If this is already a LinkedHandler, the handler is appended to that same chain and the same
     * object is returned; otherwise a new chain starting with this handler is created.
     */
    public <F> BaseHandler<T, F> then(ResultHandler<R, F> nextHandler) {
        if (this instanceof LinkedHandler) {
            return ((LinkedHandler) this).link(nextHandler);
        } else {
            return new LinkedHandler(this).link(nextHandler);
        }
    }

    public R handle(T obj) {
        return handle((Context) null, obj);
    }

    /**
     * A null system context is allowed; the handler then runs with whatever default context that
     * call creates.
     */
    public R handle(Context sysContext, T obj) {
        try {
            return handle(RequestContext.createDefaultContext(sysContext, Request.<T>empty()), obj);
        } catch (ResponseError responseError) {
            throw new RuntimeException(responseError);
        } catch (RequestCanceledException e) {
            throw new RuntimeException(e);
        }
    }

}
