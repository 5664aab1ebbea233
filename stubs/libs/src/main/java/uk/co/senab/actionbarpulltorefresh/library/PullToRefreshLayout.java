/*
 * Replacement for ActionBar-PullToRefresh's PullToRefreshLayout (uk.co.senab, not served in the
 * version the code uses): a FrameLayout used in layouts around a scrolling child. Dragging the
 * child down while it is scrolled to its top, by a quarter of the layout's height (at least
 * 48dp), starts a refresh through the attacher, which calls the listener's onRefreshStarted with
 * the child. A thin indeterminate progress bar shows at the top while refreshing.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class PullToRefreshLayout extends FrameLayout {

    private PullToRefreshAttacher mAttacher;
    private PullToRefreshAttacher.OnRefreshListener mListener;
    private ProgressBar mProgressBar;

    private final int mTouchSlop;
    private float mDownY;
    private boolean mPulling;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPullToRefreshAttacher(PullToRefreshAttacher attacher,
                                         PullToRefreshAttacher.OnRefreshListener listener) {
        mAttacher = attacher;
        mListener = listener;
        attacher.addLayout(this);
        showRefreshing(attacher.isRefreshing());
    }

    void showRefreshing(boolean refreshing) {
        if (mProgressBar == null) {
            if (!refreshing) {
                return;
            }
            mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            mProgressBar.setIndeterminate(true);
            addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        mProgressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        if (refreshing) {
            mProgressBar.bringToFront();
        }
    }

    /**
     * The child being pulled: the first one that is not the progress bar.
     */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mProgressBar) {
                return child;
            }
        }
        return null;
    }

    private float getPullDistance() {
        float minimum = 48 * getResources().getDisplayMetrics().density;
        return Math.max(minimum, getHeight() / 4f);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mAttacher == null || mAttacher.isRefreshing()) {
            return false;
        }
        View content = getContentView();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                // Only a downward drag on a child that cannot scroll further up is a pull.
                if (dy > mTouchSlop && content != null && !content.canScrollVertically(-1)) {
                    mPulling = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAttacher == null || mAttacher.isRefreshing()) {
            mPulling = false;
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch: follow it so a pull on empty space counts.
                mDownY = event.getY();
                mPulling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                View content = getContentView();
                if (!mPulling && dy > mTouchSlop && (content == null || !content.canScrollVertically(-1))) {
                    mPulling = true;
                }
                if (mPulling && dy >= getPullDistance()) {
                    mPulling = false;
                    mAttacher.onPulled(content != null ? content : this, mListener);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                return true;
        }
        return true;
    }
}
