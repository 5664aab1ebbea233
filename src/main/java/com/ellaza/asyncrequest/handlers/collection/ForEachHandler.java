/*
 * Runs an item callback over each element. Through a modifier bound to the list iterator, the
 * callback may replace or remove the current element, or stop early. A List input is edited in
 * place and returned. Other collections are first copied into an ArrayList, so edits land in the
 * copy.
 */
package com.ellaza.asyncrequest.handlers.collection;

import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

public class ForEachHandler<T> extends CollectionAdapter<T, T> {

    private ItemHandler<T> mItemHandler;

    public ForEachHandler(ItemHandler<T> itemHandler) {
        mItemHandler = itemHandler;
    }


    @Override
    public Collection<T> handle(@NonNull RequestContext rCtx, Collection<T> rawResult) throws ResponseError, RequestCanceledException {

        List<T> list;
        ListIterator<T> itr;
        if (rawResult instanceof List) {
            // An empty list is returned unchanged without calling the callback.
            if (rawResult.isEmpty()) {
                return rawResult;
            }
            list = (List<T>) rawResult;
            itr = list.listIterator();
        } else {
            list = new ArrayList<>(rawResult);
            itr = list.listIterator();
        }

        // One modifier serves every item; its finished flag is checked after each callback.
        InnerItemModifier<T> itemModifier = new InnerItemModifier<>(itr);

        while (itr.hasNext()) {
            T item = itr.next();
            mItemHandler.handle(rCtx, item, itemModifier);
            // After finish, the loop stops; remaining items stay in the returned list unvisited.
            if (itemModifier.finished) {
                break;
            }
        }
        return list;
    }


    private static final class InnerItemModifier<T> implements ItemModifier<T> {

        private ListIterator<T> mItr;
        /**
         * Set by finish and never cleared; each handle call builds a new modifier.
         */
        boolean finished;

        public InnerItemModifier(ListIterator<T> itr) {
            mItr = itr;
        }

        @Override
        public void update(T newItem) {
            // set and remove act on the element last returned by next, per ListIterator rules.
            mItr.set(newItem);
        }

        @Override
        public void remove() {
            mItr.remove();
        }

        @Override
        public boolean hasNext() {
            return mItr.hasNext();
        }

        @Override
        public boolean hasPrevious() {
            return mItr.hasPrevious();
        }

        @Override
        public void finish() {
            finished = true;
        }
    }
}
