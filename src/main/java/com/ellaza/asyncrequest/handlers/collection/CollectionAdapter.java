/*
 * Chains collection-to-collection steps (filter, map, per-item action) that can later be ended by
 * a single-value or list step. Each then... method makes a linked pair: the current adapter is the
 * left side and the new step is the right. Running the pair feeds the left output into the right.
 * Steps that still yield a collection stay adapters and can be extended. First, last and as-list
 * steps yield plain handlers that close the chain. A Builder holds the current adapter and a
 * request context, and passes that context to each builder it creates.
 */
package com.ellaza.asyncrequest.handlers.collection;

import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.ResultHandler;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;

import java.util.ArrayList;
import java.util.Collection;

public class CollectionAdapter<T, R> extends CollectionHandler<T, Collection<R>> {

    public static class Builder<T, R> extends CollectionHandler.Builder<T, Collection<R>> {

        /**
         * Current head of the chain; where and forEach replace it on this builder, while the
         * then... methods leave it and return a new builder.
         */
        CollectionAdapter<T, R> mHandler;

        public Builder(CollectionAdapter<T, R> handler) {
            mHandler = handler;
        }

        @Override
        public CollectionAdapter.Builder<T, R> setRequestContext(RequestContext rCtx) {
            super.setRequestContext(rCtx);
            return this;
        }

        /**
         * Ends the chain with a first-item step and carries the stored request context into the
         * new builder.
         */
        public CollectionHandler.Builder<T, R> thenFirst() {
            return new CollectionHandler.Builder<>(mHandler.thenFirst())
                    .setRequestContext(mRequestContext);
        }

        public CollectionHandler.Builder<T, R> thenLast() {
            return new CollectionHandler.Builder<>(mHandler.thenLast())
                    .setRequestContext(mRequestContext);
        }

        public CollectionHandler.Builder<T, ArrayList<R>> thenAsList() {
            return new CollectionHandler.Builder<>(mHandler.thenAsList())
                    .setRequestContext(mRequestContext);
        }

        public <F> CollectionAdapter.Builder<T, F> thenSelect(Selector<R, F> s) {
            return new CollectionAdapter.Builder<>(mHandler.thenSelect(s))
                    .setRequestContext(mRequestContext);
        }

        /**
         * Mutates and returns this builder, so the earlier chain is replaced rather than branched
         * as with thenSelect.
         */
        public CollectionAdapter.Builder<T, R> where(Condition<R> c) {
            mHandler = mHandler.thenWhere(c);
            return this;
        }

        public CollectionAdapter.Builder<T, R> forEach(ItemHandler<R> h) {
            mHandler = mHandler.thenForEach(h);
            return this;
        }

        @Override
        public CollectionAdapter<T, R> getHandler() {
            return mHandler;
        }

        @Override
        public Collection<R> handle(Collection<T> c) {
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

    /**
     * Entry builders whose constructors are package-private, so only this package can start a
     * chain with them.
     */
    public static class SelectBuilder<T, R> extends CollectionAdapter.Builder<T, R> {
        SelectBuilder(Selector<T, R> s) {
            super(new SelectHandler<T, R>(s));
        }
    }

    public static class WhereBuilder<T> extends CollectionAdapter.Builder<T, T> {
        WhereBuilder(Condition<T> c) {
            super(new WhereHandler<T>(c));
        }
    }

    public static class ForEachBuilder<T> extends CollectionAdapter.Builder<T, T> {
        ForEachBuilder(ItemHandler<T> h) {
            super(new ForEachHandler<T>(h));
        }
    }

    public CollectionHandler<T, R> thenFirst() {
        return new LinkedCollectionHandler<>(this, new FirstHandler<R>());
    }

    public CollectionHandler<T, R> thenLast() {
        return new LinkedCollectionHandler<>(this, new LastHandler<R>());
    }

    public CollectionHandler<T, ArrayList<R>> thenAsList() {
        return new LinkedCollectionHandler<>(this, new AsListHandler<R>());
    }

    /**
     * e.g. after a where step, the where output is fed to the selector, and the selected values
     * become the new adapter's output.
     */
    public <F> CollectionAdapter<T, F> thenSelect(Selector<R, F> s) {
        SelectHandler<R, F> selectHandler = new SelectHandler<>(s);
        return new LinkedCollectionAdapter<>(this, selectHandler);
    }

    public CollectionAdapter<T, R> thenWhere(Condition<R> c) {
        WhereHandler<R> whereHandler = new WhereHandler<>(c);
        return new LinkedCollectionAdapter<>(this, whereHandler);
    }

    public CollectionAdapter<T, R> thenForEach(ItemHandler<R> h) {
        ForEachHandler<R> forEachHandler = new ForEachHandler<>(h);
        return new LinkedCollectionAdapter<>(this, forEachHandler);
    }

    @Override
    public Collection<R> handle(@NonNull RequestContext rCtx, Collection<T> rawResult) throws ResponseError, RequestCanceledException {
        // nothing to do here
        return  null;
    }

    /**
     * M is the intermediate collection handed from the left step to the right; the pair is itself
     * an adapter, so more steps can be attached.
     */
    private final static class LinkedCollectionAdapter<T, M extends Collection<?>, R> extends CollectionAdapter<T, R> {

        private CollectionHandler<T, M> mLeftHandler;
        private ResultHandler<M, Collection<R>> mRightHandler;

        public LinkedCollectionAdapter(CollectionHandler<T, M> lHandler, ResultHandler<M, Collection<R>> rHandler) {
            mLeftHandler = lHandler;
            mRightHandler = rHandler;
        }

        @Override
        public Collection<R> handle(@NonNull RequestContext rCtx, Collection<T> rawResult) throws ResponseError, RequestCanceledException {
            // Left runs first and its output is the only input of the right step; exceptions from
            // either propagate unchanged.
            M midResult = mLeftHandler.handle(rCtx, rawResult);
            return mRightHandler.handle(rCtx, midResult);
        }
    }

    /**
     * Same pairing, but the right step may return any type, so the result can no longer take
     * collection steps.
     */
    private final static class LinkedCollectionHandler<T, M, R> extends CollectionHandler<T, R> {

        private CollectionHandler<T, Collection<M>> mLeftHandler;
        private ResultHandler<Collection<M>, R> mRightHandler;

        public LinkedCollectionHandler(CollectionHandler<T, Collection<M>> lHandler, ResultHandler<Collection<M>, R> rHandler) {
            this.mLeftHandler = lHandler;
            this.mRightHandler = rHandler;
        }

        @Override
        public R handle(@NonNull RequestContext rCtx, Collection<T> rawResult) throws ResponseError, RequestCanceledException {
            Collection<M> midResult = mLeftHandler.handle(rCtx, rawResult);
            return mRightHandler.handle(rCtx, midResult);
        }
    }
}
