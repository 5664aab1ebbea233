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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlalin.core.R;

/**
 * ScrollView holding a header (a zoom view with a header view over it) followed by a content
 * view. Pulling down while scrolled to the top makes the header taller, so a zoom view that fills
 * it (for example a centre-cropped image) grows; on release the header shrinks back.
 * <p>
 * While the header scrolls away under the toolbar, the toolbar background given to setView and
 * the title given to setTitle fade in, from transparent with the header fully shown to opaque
 * once it is covered. The view given to setFloatingButton rides on the header's bottom edge: it
 * moves up with the scroll until the header is covered, and down as the header is pulled.
 * <p>
 * The zoom, header and content views are inflated from the layouts named by the zoomView,
 * headerView and contentView attributes (handleStyledAttributes).
 */
public class PullToZoomScrollViewEx extends ScrollView {

    /** The header grows by one pixel for every two pixels of pull. */
    private static final float FRICTION = 2.0f;
    private static final int RESTORE_DURATION_MS = 200;

    protected View mZoomView;
    protected View mHeaderView;
    protected View mContentView;
    protected final LinearLayout mRootContainer;
    protected final FrameLayout mHeaderContainer;

    private final int mTouchSlop;
    private int mHeaderHeight;
    private float mInitialMotionY;
    private boolean mIsZooming;
    private ValueAnimator mRestoreAnimator;

    private View mToolbarView;
    private TextView mTitle;
    private View mFloatingButton;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRootContainer = new LinearLayout(context);
        mRootContainer.setOrientation(LinearLayout.VERTICAL);
        mHeaderContainer = new FrameLayout(context);
        mRootContainer.addView(mHeaderContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mRootContainer, new ScrollView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToZoomView);
        handleStyledAttributes(a);
        a.recycle();
    }

    /**
     * Inflates the zoom and header views into the header and the content view below it. A missing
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
        int contentViewResId = a.getResourceId(R.styleable.PullToZoomView_contentView, 0);
        if (contentViewResId != 0) {
            mContentView = inflater.inflate(contentViewResId, mRootContainer, false);
            mRootContainer.addView(mContentView);
        }
    }

    /**
     * Sets the size of the header; its height is the one the header returns to after a pull.
     */
    public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
        mHeaderContainer.setLayoutParams(layoutParams);
        mHeaderHeight = layoutParams.height;
        updateScrollViews();
    }

    /**
     * The toolbar background that fades in as the header scrolls away.
     */
    public void setView(View toolbarView) {
        mToolbarView = toolbarView;
        updateScrollViews();
    }

    /**
     * The toolbar title that fades in as the header scrolls away.
     */
    public void setTitle(TextView title) {
        mTitle = title;
        updateScrollViews();
    }

    /**
     * The view that follows the header's bottom edge. A view given earlier stays where it was last
     * moved to.
     */
    public void setFloatingButton(View floatingButton) {
        mFloatingButton = floatingButton;
        updateScrollViews();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Without setHeaderLayoutParams the laid-out header height is the resting height.
        if (mHeaderHeight <= 0) {
            mHeaderHeight = mHeaderContainer.getHeight();
        }
        updateScrollViews();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateScrollViews();
    }

    /**
     * How far the header can scroll before the toolbar covers it completely.
     */
    private int getCollapseRange() {
        int toolbarHeight = mToolbarView != null ? mToolbarView.getHeight() : 0;
        return Math.max(0, mHeaderHeight - toolbarHeight);
    }

    private void updateScrollViews() {
        final int scrollY = getScrollY();
        final int collapseRange = getCollapseRange();
        final float fraction = collapseRange > 0 ? Math.min(1f, scrollY / (float) collapseRange) : 1f;
        if (mToolbarView != null) {
            mToolbarView.setAlpha(fraction);
        }
        if (mTitle != null) {
            mTitle.setAlpha(fraction);
        }
        if (mFloatingButton != null) {
            // During a pull the header is taller than its resting height.
            int zoomExtra = Math.max(0, mHeaderContainer.getLayoutParams().height - mHeaderHeight);
            mFloatingButton.setTranslationY(zoomExtra - Math.min(scrollY, collapseRange));
        }
    }

    /**
     * True when scrolled to the very top, so the whole header shows.
     */
    private boolean isReadyForPull() {
        return getScrollY() == 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // A downward drag at the top is taken from the children, so it zooms.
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
                        mIsZooming = true;
                        setHeaderHeight(mHeaderHeight + pull);
                        return true;
                    }
                    if (mIsZooming) {
                        // Pushed back above the start point: the header is at rest again and
                        // the view scrolls normally from here.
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
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        lp.height = height;
        mHeaderContainer.setLayoutParams(lp);
        updateScrollViews();
    }

    /**
     * Shrinks the header back to its resting height.
     */
    private void restoreHeader() {
        mRestoreAnimator = ValueAnimator.ofInt(mHeaderContainer.getLayoutParams().height, mHeaderHeight);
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
