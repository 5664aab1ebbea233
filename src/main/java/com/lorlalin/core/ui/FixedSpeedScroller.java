package com.lorlalin.core.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Scroller that always takes the same time, so a ViewPager it is applied to turns every page
 * (by swipe settle or setCurrentItem) at one steady speed instead of a distance-based one.
 */
public class FixedSpeedScroller extends Scroller {

    private static final String TAG = FixedSpeedScroller.class.getSimpleName();

    /** Every scroll takes this long, in milliseconds. */
    private static final int DURATION_MS = 500;

    public FixedSpeedScroller(Context context) {
        super(context, new DecelerateInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION_MS);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION_MS);
    }

    /**
     * Puts this scroller in the pager's place of its own. ViewPager has no setter for it, so its
     * private mScroller field is replaced by reflection; if that fails the pager keeps its own
     * scroller.
     */
    public void applyTo(ViewPager viewPager) {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(viewPager, this);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "ViewPager has no mScroller field", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Cannot set the ViewPager scroller", e);
        }
    }
}
