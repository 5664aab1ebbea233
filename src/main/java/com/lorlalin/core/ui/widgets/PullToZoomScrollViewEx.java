package com.lorlalin.core.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlalin.core.R;

/**
 * ScrollView holding a PullToZoomHeader followed by a content view: pulling down while scrolled
 * to the top zooms the header.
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

    protected View mZoomView;
    protected View mHeaderView;
    protected View mContentView;
    protected final LinearLayout mRootContainer;
    protected final PullToZoomHeader mHeaderContainer;

    private View mToolbarView;
    private TextView mTitle;
    private View mFloatingButton;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRootContainer = new LinearLayout(context);
        mRootContainer.setOrientation(LinearLayout.VERTICAL);
        mHeaderContainer = new PullToZoomHeader(context);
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
        mZoomView = PullToZoomHeader.inflate(a, R.styleable.PullToZoomView_zoomView, mHeaderContainer);
        mHeaderView = PullToZoomHeader.inflate(a, R.styleable.PullToZoomView_headerView, mHeaderContainer);
        mContentView = PullToZoomHeader.inflate(a, R.styleable.PullToZoomView_contentView, mRootContainer);
    }

    /**
     * Sets the size of the header; its height is the one the header returns to after a pull.
     */
    public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
        mHeaderContainer.setRestingLayoutParams(layoutParams);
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
        if (mHeaderContainer.mHeaderHeight <= 0) {
            mHeaderContainer.mHeaderHeight = mHeaderContainer.getHeight();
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
        return Math.max(0, mHeaderContainer.mHeaderHeight - toolbarHeight);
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
            // During a pull the header is taller than its resting height; the layout each height
            // change asks for calls this again.
            int zoomExtra = Math.max(0, mHeaderContainer.getLayoutParams().height - mHeaderContainer.mHeaderHeight);
            mFloatingButton.setTranslationY(zoomExtra - Math.min(scrollY, collapseRange));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mHeaderContainer.interceptsPull(ev, isReadyForPull()) || super.onInterceptTouchEvent(ev);
    }

    /**
     * True when scrolled to the very top, so the whole header shows.
     */
    private boolean isReadyForPull() {
        return getScrollY() == 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mHeaderContainer.onPull(ev, isReadyForPull()) || super.onTouchEvent(ev);
    }
}
