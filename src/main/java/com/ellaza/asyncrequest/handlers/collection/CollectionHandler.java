/*
 * Base for steps whose input is a collection, plus a Builder holding one handler and a request
 * context. The builder's handle runs that handler with the context. It prints checked errors and
 * rethrows them wrapped in RuntimeException, so callers need no throws clause.
 */
package com.ellaza.asyncrequest.handlers.collection;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.handlers.BaseHandler;

import java.util.Collection;

public abstract class CollectionHandler<T, R> extends BaseHandler<Collection<T>, R> {
    public static class Builder<T, R> {

        RequestContext mRequestContext;
        CollectionHandler<T, R> mHandler;

        Builder() {

        }

        public Builder(CollectionHandler<T, R> handler) {
            mHandler = handler;
        }

        /**
         * Returns this for chaining; CollectionAdapter.Builder overrides it to keep its own return
         * type.
         */
        public Builder<T, R> setRequestContext(RequestContext rCtx) {
            mRequestContext = rCtx;
            return this;
        }

        public CollectionHandler<T, R> getHandler() {
            return mHandler;
        }

        public R handle(Collection<T> c) {
            try {
                return mHandler.handle(mRequestContext, c);
            } catch (ResponseError responseError) {
                responseError.printStackTrace();
                throw new RuntimeException(responseError);
            } catch (RequestCanceledException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }
}
