/*
 * Replacement for ActionBar-PullToRefresh's PullToRefreshAttacher (uk.co.senab, not served in the
 * version the code uses): one attacher per Activity holding the refreshing state. The
 * PullToRefreshLayouts wired to it start a refresh on a pull-down and show a progress bar while
 * it is refreshing.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

public class PullToRefreshAttacher {

    /**
     * Told when the user pulled a refreshable view down far enough.
     */
    public interface OnRefreshListener {
        void onRefreshStarted(View view);
    }

    private static final WeakHashMap<Activity, PullToRefreshAttacher> ATTACHERS =
            new WeakHashMap<Activity, PullToRefreshAttacher>();

    private final List<WeakReference<PullToRefreshLayout>> mLayouts =
            new ArrayList<WeakReference<PullToRefreshLayout>>();

    private boolean mRefreshing;

    private PullToRefreshAttacher() {
    }

    /**
     * The attacher of this activity, made on first use.
     */
    public static PullToRefreshAttacher get(Activity activity) {
        PullToRefreshAttacher attacher = ATTACHERS.get(activity);
        if (attacher == null) {
            attacher = new PullToRefreshAttacher();
            ATTACHERS.put(activity, attacher);
        }
        return attacher;
    }

    public void setRefreshing(boolean refreshing) {
        if (mRefreshing == refreshing) {
            return;
        }
        mRefreshing = refreshing;
        Iterator<WeakReference<PullToRefreshLayout>> iterator = mLayouts.iterator();
        while (iterator.hasNext()) {
            PullToRefreshLayout layout = iterator.next().get();
            if (layout == null) {
                iterator.remove();
            } else {
                layout.showRefreshing(refreshing);
            }
        }
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    void addLayout(PullToRefreshLayout layout) {
        for (WeakReference<PullToRefreshLayout> reference : mLayouts) {
            if (reference.get() == layout) {
                return;
            }
        }
        mLayouts.add(new WeakReference<PullToRefreshLayout>(layout));
    }

    /**
     * A pull on view: enters the refreshing state and tells the listener, unless a refresh is
     * already running.
     */
    void onPulled(View view, OnRefreshListener listener) {
        if (mRefreshing) {
            return;
        }
        setRefreshing(true);
        if (listener != null) {
            listener.onRefreshStarted(view);
        }
    }
}
