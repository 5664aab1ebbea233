/*
 * Keeps ActivityHook instances grouped by the activity class they were registered for. put appends
 * to that class's list. findAll returns a lazy view whose iterator starts at the requested class
 * and climbs getSuperclass up to BaseActivity, yielding each level's hooks in registration order.
 * iterator merges all lists. Views read the live lists, so adding to a list while iterating it
 * makes its ArrayList iterator throw ConcurrentModificationException.
 */
package com.lorlalin.core.app;

import com.lorlalin.core.activities.BaseActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

class HookCollection implements Iterable<ActivityHook> {

    private Map<Class<? extends BaseActivity>, List<ActivityHook>> mHookMap = new HashMap<>();

    /**
     * CollectionUtils.union keeps each element as many times as the larger of its counts in the
     * two inputs, so a hook registered under several classes comes back once, in no registration
     * order. With one class registered, its live list is iterated directly.
     */
    public Iterator<ActivityHook> iterator() {
        Collection<ActivityHook> collection = null;
        for (Map.Entry<Class<? extends BaseActivity>, List<ActivityHook>> entry : mHookMap.entrySet()) {
            if (collection == null) {
                collection = entry.getValue();
            } else {
                collection = CollectionUtils.union(collection, entry.getValue());
            }
        }
        return collection == null ? Collections.<ActivityHook>emptyList().iterator() : collection.iterator();
    }

    <T extends BaseActivity> Iterable<ActivityHook<T>> findAll(Class<T> clazz) {
        // Returns an empty list rather than a view, so hooks put after this call are never seen
        // through the result.
        if (mHookMap.isEmpty()) return Collections.emptyList();
        // Example: for a class S extending BaseActivity, with put(S, a) and put(BaseActivity, b),
        // iteration yields a and then b.
        return new FilteredHooks<>(clazz, mHookMap);
    }

    <T extends BaseActivity> void put(Class<T> clazz, ActivityHook<T> hook) {
        List<ActivityHook> list = mHookMap.get(clazz);
        if (list == null) {
            list = new ArrayList<>();
            mHookMap.put(clazz, list);
        }
        // Duplicates are kept, so a hook put twice for the same class is yielded twice by findAll.
        list.add(hook);
    }

    private static final class FilteredHooks<T extends BaseActivity> implements Iterable<ActivityHook<T>> {

        Map<Class<? extends BaseActivity>, List<ActivityHook>> mHookMap;
        Class<T> mClazz;

        FilteredHooks(Class<T> clazz, Map<Class<? extends BaseActivity>, List<ActivityHook>> hookMap) {
            mClazz = clazz;
            mHookMap = hookMap;
        }

        public Iterator<ActivityHook<T>> iterator() {
            return new Iterator<ActivityHook<T>>() {
                // Shadows FilteredHooks.mClazz and tracks the class whose list is being walked,
                // which is why the initializer names the outer field explicitly.
                Class<? extends BaseActivity> mClazz;
                Iterator<ActivityHook> mHooksIter;

                {
                    initHookIter(FilteredHooks.this.mClazz);
                }

                private void initHookIter(Class<? extends BaseActivity> clazz) {
                    this.mClazz = clazz;
                    List<ActivityHook> list = mHookMap.get(clazz);
                    if (list == null) {
                        mHooksIter = Collections.<ActivityHook>emptyList().iterator();
                    } else {
                        mHooksIter = list.iterator();
                    }
                }

                @Override
                public boolean hasNext() {
                    // The move to a superclass happens only here, so next must follow hasNext.
                    // Calling next after a level is used up throws NoSuchElementException, even
                    // when a superclass still has hooks.
                    if (mHooksIter.hasNext()) return true;
                    if (BaseActivity.class.equals(mClazz)) return false;
                    // continue with the hooks registered for the superclass
                    initHookIter((Class<? extends BaseActivity>) mClazz.getSuperclass());
                    return hasNext();
                }

                @Override
                public ActivityHook<T> next() {
                    return mHooksIter.next();
                }

                @Override
                public void remove() {
                    throw new UnsupportedOperationException();
                }
            };
        }
    }
}
