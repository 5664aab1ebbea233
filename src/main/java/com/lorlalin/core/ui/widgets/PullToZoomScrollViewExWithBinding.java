package com.lorlalin.core.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * PullToZoomScrollViewEx whose zoom, header and content views may be written as its children in
 * the layout, so they belong to the same (data-bound) layout as the rest of the screen. Children
 * fill, in layout order, the places that the zoomView, headerView and contentView attributes left
 * empty: first the zoom view, then the header view, then the content view.
 */
public class PullToZoomScrollViewExWithBinding extends PullToZoomScrollViewEx {

    public PullToZoomScrollViewExWithBinding(Context context) {
        super(context);
    }

    public PullToZoomScrollViewExWithBinding(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        addView(child, -1, params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The first child is the root container added by the constructor.
        if (getChildCount() == 0) {
            super.addView(child, index, params);
        } else if (mZoomView == null) {
            mZoomView = child;
            mHeaderContainer.addView(child, 0, params);
        } else if (mHeaderView == null) {
            mHeaderView = child;
            mHeaderContainer.addView(child, params);
        } else {
            mContentView = child;
            mRootContainer.addView(child, params);
        }
    }
}
