package com.lorlalin.core.ui.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * The header of PullToZoomListViewEx and PullToZoomScrollViewEx, a zoom view with a header view
 * over it. Its owner hands it the touch events: pulling the owner down while it is at the top
 * makes the header taller, so a zoom view that fills it (for example a centre-cropped image)
 * grows; on release the header shrinks back to its resting height.
 */
class PullToZoomHeader extends FrameLayout {

    /** The header grows by one pixel for every two pixels of pull. */
    private static final float FRICTION = 2.0f;
    private static final int RESTORE_DURATION_MS = 200;

    private final int mTouchSlop;
    /** The height the header returns to after a pull; 0 until set or laid out. */
    int mHeaderHeight;
    private float mInitialMotionY;
    private boolean mIsZooming;
    private ValueAnimator mRestoreAnimator;

    PullToZoomHeader(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Inflates the layout that the attribute at index names into parent; null when the attribute
     * is missing.
     */
    static View inflate(TypedArray a, int index, ViewGroup parent) {
        int resId = a.getResourceId(index, 0);
        if (resId == 0) {
            return null;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
        parent.addView(view);
        return view;
    }

    /**
     * Sets the header's size; its height is the resting height.
     */
    void setRestingLayoutParams(ViewGroup.LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
        mHeaderHeight = layoutParams.height;
    }

    /**
     * The owner's onInterceptTouchEvent: true for a downward drag at the top, which the owner then
     * takes from its children, so it zooms.
     */
    boolean interceptsPull(MotionEvent ev, boolean readyForPull) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startGesture(ev);
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && readyForPull
                && ev.getY() - mInitialMotionY > mTouchSlop;
    }

    /**
     * The owner's onTouchEvent: true when the event zoomed the header, so the owner doesn't scroll.
     */
    boolean onPull(MotionEvent ev, boolean readyForPull) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsZooming && !readyForPull) {
                    // Not at the top yet: a later pull is measured from where the top is reached.
                    mInitialMotionY = ev.getY();
                }
                if (mIsZooming || (readyForPull && ev.getY() > mInitialMotionY)) {
                    int pull = Math.round((ev.getY() - mInitialMotionY) / FRICTION);
                    if (pull > 0) {
                        if (!mIsZooming) {
                            mIsZooming = true;
                            if (mHeaderHeight <= 0) {
                                mHeaderHeight = getHeight();
                            }
                        }
                        setHeaderHeight(mHeaderHeight + pull);
                        return true;
                    }
                    if (mIsZooming) {
                        // Pushed back above the start point: the header is at rest again and
                        // the owner scrolls normally from here.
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
        return false;
    }

    private void startGesture(MotionEvent ev) {
        mInitialMotionY = ev.getY();
        if (mRestoreAnimator != null && mRestoreAnimator.isRunning()) {
            mRestoreAnimator.cancel();
        }
    }

    private void setHeaderHeight(int height) {
        // The header has layout params here: a pull starts only once it is laid out.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        setLayoutParams(lp);
    }

    /**
     * Shrinks the header back to its resting height.
     */
    private void restoreHeader() {
        mRestoreAnimator = ValueAnimator.ofInt(getLayoutParams().height, mHeaderHeight);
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
