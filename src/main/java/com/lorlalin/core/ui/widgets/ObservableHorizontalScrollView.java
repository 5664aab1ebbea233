/*
 * Horizontal scroll view that lets content overscroll and fades it while scrolling forward. The
 * constructors set the overscroll mode and convert a 50 dp limit to pixels, and overScrollBy uses
 * that limit for forward moves.
 */
package com.lorlalin.core.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.HorizontalScrollView;

public class ObservableHorizontalScrollView extends HorizontalScrollView {
    private static final int MAX_X_OVERSCROLL_DISTANCE = 50;
    private int mMaxXOverscrollDistance;


    public ObservableHorizontalScrollView(Context context) {
        super(context);
        initBounceScrollView();
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBounceScrollView();
    }

    private void initBounceScrollView(){
        setOverScrollMode(OVER_SCROLL_ALWAYS);

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        float density = metrics.density;

        // With density 2 the limit is 100 px.
        mMaxXOverscrollDistance = (int) (density * MAX_X_OVERSCROLL_DISTANCE);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

        // For deltaX >= 0, alpha is 1 minus scrollX over the limit, floored at 0.5. With a 100 px
        // limit, scrollX 30 gives 0.7 and scrollX 80 gives 0.5. Backward moves restore full
        // opacity and keep the platform's overscroll limit.
        if(deltaX >= 0){
            setAlpha(Math.max(0.5f, 1 - 1f*scrollX/mMaxXOverscrollDistance));
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, mMaxXOverscrollDistance, maxOverScrollY, isTouchEvent);
        }
        setAlpha(1.0f);
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
}
