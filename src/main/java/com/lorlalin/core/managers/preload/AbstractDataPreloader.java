/*
 * Preloads the items inside a sliding window ("frame") of a list, a few at a time, skipping any
 * already started or whose cache file is still fresh. All state changes run on a Handler bound to
 * the creating thread. The constructor posts the first list there, and fresh items post their
 * completion back. Subclasses supply preloadItem, getCacheFile and getItemUniqueId, and each
 * finished load must reach onItemPreloaded, which picks the next item in the frame.
 */
package com.lorlalin.core.managers.preload;

import android.app.AlarmManager;
import android.os.Handler;
import android.os.Message;

import com.lorlalin.core.app.ManagerContext;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractDataPreloader<T> implements DataPreloader<T> {

    private final static int MSG_PRELOAD_ITEMS = 1;
    private final static int MSG_ON_ITEM_PRELOADED = 2;

    protected final ManagerContext mManagerContext;

    private LinkedList<T> mItems = new LinkedList<T>();
    /**
     * Unique IDs of every item already started; preloadItems does not clear it, so an item seen in
     * an earlier list is not started again.
     */
    private ArrayList<String> mPreloadedItems = new ArrayList<String>();

    /**
     * True until a list starts loading, and again once the frame has nothing left, the list is
     * empty or suspend is called.
     */
    private boolean mSuspended = true;
    private int mFrameFloor = -1;
    private int mFrameCeiling = -1;

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PRELOAD_ITEMS:
                    List<T> items = (List<T>) msg.obj;
                    final int frameSize = msg.arg1;
                    final int frameFloor = msg.arg2;
                    preloadItems(items, frameSize, frameFloor);
                    break;
                case MSG_ON_ITEM_PRELOADED:
                    T item = (T) msg.obj;
                    onItemPreloaded(item);
                    break;
            }
        }
    };

    public AbstractDataPreloader(ManagerContext managerContext, List<T> items) {
        this(managerContext, items, Integer.MAX_VALUE, 0);
    }

    public AbstractDataPreloader(ManagerContext managerContext, List<T> items, int frameSize, int frameFloor) {
        mManagerContext = managerContext;
        // Posting instead of calling preloadItems directly defers the abstract-method calls until
        // the subclass constructor has set its own fields.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_PRELOAD_ITEMS, frameSize, frameFloor, items));
    }

    private void startPreloading() {
        mSuspended = false;
        // Up to three loads run at once, each continuing as its own chain through onItemPreloaded.
        int reqNum = 3;
        for (int i = 0; i < reqNum; ++i) {
            preloadNextItem();
        }
    }

    @Override
    public void preloadItems(List<T> items, int frameSize, int frameFloor) {
        // Drops a still-queued constructor list so it cannot later replace this one.
        mHandler.removeMessages(MSG_PRELOAD_ITEMS);

        if (frameSize <= 0 || frameFloor < 0) {
            throw new IllegalArgumentException();
        }

        if (items == null || items.isEmpty()) {
            mItems.clear();
            mSuspended = true;
            return;
        }

        mItems.clear();
        mItems.addAll(items);

        // A frame at least as long as the list covers all of it, e.g. Integer.MAX_VALUE with 5
        // items gives 0..4.
        if (frameSize >= items.size()) {
            mFrameFloor = 0;
            mFrameCeiling = items.size() - 1;
        } else {
            mFrameFloor = frameFloor;
            // The ceiling is inclusive, so the frame spans frameSize items. With 20 items,
            // frameSize 9 and floor 15, the ceiling of 23 overshoots by 4, which gives floor 11
            // and ceiling 19.
            mFrameCeiling = frameFloor + frameSize - 1;
            if (mFrameCeiling >= items.size()) {
                int shift = mFrameCeiling - (items.size() - 1);
                mFrameCeiling = items.size() - 1;
                mFrameFloor = Math.max(0, mFrameFloor - shift);
            }
        }
        startPreloading();
    }

    @Override
    public void moveToPosition(int position) {
        if (position < 0) {
            throw new IllegalArgumentException();
        }
        // A pending list message means mItems and the frame still describe the old list.
        if (mHandler.hasMessages(MSG_PRELOAD_ITEMS)) {
            return; // all the information is wrong now
        }
        if (position >= mItems.size()) {
            return; // position is outside the current item list
        }
        boolean frameUpdated = false;
        // The frame keeps its size and moves just far enough to put position at its edge: frame
        // 5..13 and position 2 give 2..10, and frame 0..8 and position 12 give 4..12.
        if (position < mFrameFloor) {
            int shift = mFrameFloor - position;
            mFrameFloor = position;
            mFrameCeiling -= shift;
            frameUpdated = true;
        } else if (position > mFrameCeiling) {
            int shift = position - mFrameCeiling;
            mFrameCeiling = position;
            mFrameFloor += shift;
            frameUpdated = true;
        }
        // Running chains read the new bounds on their next step, so only a suspended preloader
        // needs restarting.
        if (frameUpdated && mSuspended) {
            startPreloading();
        }
    }

    @Override
    public void resume() {
        if (mSuspended) {
            mSuspended = mItems.isEmpty();
            if (!mSuspended) {
                startPreloading();
            }
        }
    }

    @Override
    public void suspend() {
        // Loads already in flight still finish; onItemPreloaded just stops starting new ones.
        mSuspended = true;
    }

    /**
     * Implementations must eventually call onItemPreloaded for the item, or that chain stops.
     */
    protected abstract void preloadItem(T item);

    protected abstract File getCacheFile(T item);

    protected abstract String getItemUniqueId(T item);

    /**
     * Called before the load starts, so parallel chains never pick the same item; a null ID is not
     * recorded.
     */
    protected void setPreloaded(T item) {
        String itemId = getItemUniqueId(item);
        if (itemId != null && !mPreloadedItems.contains(itemId)) {
            mPreloadedItems.add(itemId);
        }
    }

    protected boolean isPreloaded(T item) {
        String itemId = getItemUniqueId(item);
        return itemId != null && mPreloadedItems.contains(itemId);
    }

    protected long getExpirationTime(T item) {
        return AlarmManager.INTERVAL_HOUR;
    }

    @Override
    public boolean isItemObsolete(T item) {
        // File.lastModified returns 0 for a missing file, so an uncached item counts as obsolete;
        // one written 30 minutes ago is fresh under the one-hour default.
        return getCacheFile(item).lastModified() + getExpirationTime(item) <= System.currentTimeMillis();
    }

    protected void onItemPreloaded(T item) {
        if (!mSuspended) {
            preloadNextItem();
        }
    }

    private void preloadNextItem() {
        // find the first item in the frame that hasn't been preloaded yet
        T item = null;
        int pos = mFrameFloor - 1;
        do {
            ++pos;
            if (pos > mFrameCeiling) {
                break;
            }
            item = mItems.get(pos);
        } while (item == null || isPreloaded(item));

        // Item is the last one checked, so null or already preloaded here means the frame is
        // exhausted.
        if (item == null || isPreloaded(item)) {
            mSuspended = true;
            return;
        }
        setPreloaded(item);
        if (isItemObsolete(item)) {
            preloadItem(item);
        } else {
            // Fresh items complete on a later handler turn, so skipping many cached items does not
            // recurse in one call stack.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_ON_ITEM_PRELOADED, item));
        }
    }
}
