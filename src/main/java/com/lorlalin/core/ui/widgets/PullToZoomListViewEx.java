package com.lorlalin.core.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lorlalin.core.R;

/**
 * ListView whose first row is a PullToZoomHeader: pulling the list down while it is at the top
 * zooms the header.
 * <p>
 * The zoom and header views are inflated from the layouts named by the zoomView and headerView
 * attributes (handleStyledAttributes). Their height is the header height set with
 * setHeaderLayoutParams.
 */
public class PullToZoomListViewEx extends ListView {

    protected View mZoomView;
    protected View mHeaderView;
    private final PullToZoomHeader mHeaderContainer;

    public PullToZoomListViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderContainer = new PullToZoomHeader(context);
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
        mZoomView = PullToZoomHeader.inflate(a, R.styleable.PullToZoomView_zoomView, mHeaderContainer);
        mHeaderView = PullToZoomHeader.inflate(a, R.styleable.PullToZoomView_headerView, mHeaderContainer);
    }

    /**
     * Sets the size of the header row; its height is the one the header returns to after a pull.
     */
    public void setHeaderLayoutParams(AbsListView.LayoutParams layoutParams) {
        mHeaderContainer.setRestingLayoutParams(layoutParams);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mHeaderContainer.interceptsPull(ev, isReadyForPull()) || super.onInterceptTouchEvent(ev);
    }

    /**
     * True when the header row is fully shown at the top of the list.
     */
    private boolean isReadyForPull() {
        return getFirstVisiblePosition() == 0 && getChildCount() > 0
                && getChildAt(0) == mHeaderContainer && mHeaderContainer.getTop() >= 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mHeaderContainer.onPull(ev, isReadyForPull()) || super.onTouchEvent(ev);
    }
}
