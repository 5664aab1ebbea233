package com.lorlalin.core.ui.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lorlalin.core.R;

/**
 * ListView whose first row is a header made of a zoom view with a header view over it. Pulling
 * the list down while it is at the top makes the header taller, so a zoom view that fills the
 * header (for example a centre-cropped image) grows; on release the header shrinks back.
 * <p>
 * The zoom and header views are inflated from the layouts named by the zoomView and headerView
 * attributes (handleStyledAttributes). Their height is the header height set with
 * setHeaderLayoutParams.
 */
public class PullToZoomListViewEx extends ListView {

    /** The header grows by one pixel for every two pixels of pull. */
    private static final float FRICTION = 2.0f;
    private static final int RESTORE_DURATION_MS = 200;

    protected View mZoomView;
    protected View mHeaderView;
    private final FrameLayout mHeaderContainer;
    private final int mTouchSlop;
    private int mHeaderHeight;
    private float mInitialMotionY;
    private boolean mIsZooming;
    private ValueAnimator mRestoreAnimator;

    public PullToZoomListViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderContainer = new FrameLayout(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToZoomView);
        handleStyledAttributes(a);
        a.recycle();
        addHeaderView(mHeaderContainer);
    }

    /**
     * Inflates the zoom and header views named by the attributes into the header row. A missing
     * attribute leaves the matching field null.
     */
    public void handleStyledAttributes(TypedArray a) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int zoomViewResId = a.getResourceId(R.styleable.PullToZoomView_zoomView, 0);
        if (zoomViewResId != 0) {
            mZoomView = inflater.inflate(zoomViewResId, mHeaderContainer, false);
            mHeaderContainer.addView(mZoomView);
        }
        int headerViewResId = a.getResourceId(R.styleable.PullToZoomView_headerView, 0);
        if (headerViewResId != 0) {
            mHeaderView = inflater.inflate(headerViewResId, mHeaderContainer, false);
            mHeaderContainer.addView(mHeaderView);
        }
    }

    /**
     * Sets the size of the header row; its height is the one the header returns to after a pull.
     */
    public void setHeaderLayoutParams(AbsListView.LayoutParams layoutParams) {
        mHeaderContainer.setLayoutParams(layoutParams);
        mHeaderHeight = layoutParams.height;
    }

    /**
     * True when the header row is fully shown at the top of the list.
     */
    private boolean isReadyForPull() {
        return getFirstVisiblePosition() == 0 && getChildCount() > 0
                && getChildAt(0) == mHeaderContainer && mHeaderContainer.getTop() >= 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // A downward drag at the top is taken from the rows, so it zooms.
                if (isReadyForPull() && ev.getY() - mInitialMotionY > mTouchSlop) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsZooming || (isReadyForPull() && ev.getY() > mInitialMotionY)) {
                    int pull = Math.round((ev.getY() - mInitialMotionY) / FRICTION);
                    if (pull > 0) {
                        if (!mIsZooming) {
                            mIsZooming = true;
                            if (mHeaderHeight <= 0) {
                                mHeaderHeight = mHeaderContainer.getHeight();
                            }
                        }
                        setHeaderHeight(mHeaderHeight + pull);
                        return true;
                    }
                    if (mIsZooming) {
                        // Pushed back above the start point: the header is at rest again and
                        // the list scrolls normally from here.
                        mIsZooming = false;
                        setHeaderHeight(mHeaderHeight);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsZooming) {
                    mIsZooming = false;
                    restoreHeader();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startGesture(MotionEvent ev) {
        mInitialMotionY = ev.getY();
        if (mRestoreAnimator != null && mRestoreAnimator.isRunning()) {
            mRestoreAnimator.cancel();
        }
    }

    private void setHeaderHeight(int height) {
        // The row has layout params here: a pull starts only once the header row is laid out.
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        lp.height = height;
        mHeaderContainer.setLayoutParams(lp);
    }

    /**
     * Shrinks the header back to its set height.
     */
    private void restoreHeader() {
        mRestoreAnimator = ValueAnimator.ofInt(mHeaderContainer.getHeight(), mHeaderHeight);
        mRestoreAnimator.setDuration(RESTORE_DURATION_MS);
        mRestoreAnimator.setInterpolator(new DecelerateInterpolator());
        mRestoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        mRestoreAnimator.start();
    }
}
