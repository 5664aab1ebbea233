/*
 * The wrapper makes itself the inner drawable's callback, so the inner drawable's invalidations
 * and scheduled runnables are forwarded to whatever hosts this drawable. Bounds, alpha, colour
 * filter, opacity and intrinsic size are passed straight through to it. No timer drives the
 * animation: start() records the uptime and invalidates, and each draw() works out progress from
 * elapsed time and invalidates again until progress reaches 1. Frames therefore advance only while
 * a host keeps drawing this drawable.
 */
package com.lorlalin.core.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Draws another drawable scaled about its centre. After start(), the scale runs once from the
 * "from" scale to the "to" scale over the duration, shaped by the interpolator (an interpolated
 * value of 0 is the from scale and 1 the to scale). Before start and after the run it draws at the
 * "to" scale.
 */
public class AnimatedScaleDrawable extends Drawable implements Animatable, Drawable.Callback {

    private final Drawable mDrawable;
    private float mFromScale = 1f;
    private float mToScale = 1f;
    private Interpolator mInterpolator = new LinearInterpolator();
    /**
     * Zero or negative makes draw() treat the run as finished on its first frame.
     */
    private long mDuration;
    /**
     * Read from SystemClock.uptimeMillis, the same clock draw() uses for elapsed time.
     */
    private long mStartTime;
    private boolean mRunning;

    public AnimatedScaleDrawable(Drawable drawable) {
        mDrawable = drawable;
        // Without this, invalidate and schedule calls from the inner drawable would not reach this
        // wrapper's host.
        mDrawable.setCallback(this);
    }

    public void setFromScale(float fromScale) {
        mFromScale = fromScale;
    }

    public void setToScale(float toScale) {
        mToScale = toScale;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    /**
     * @param duration the run length in milliseconds
     */
    public void setDuration(long duration) {
        mDuration = duration;
    }

    @Override
    public void start() {
        mStartTime = SystemClock.uptimeMillis();
        mRunning = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        // Stopping mid-run makes the next frame jump to the to scale, since draw() only
        // interpolates while running.
        mRunning = false;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public void draw(Canvas canvas) {
        float scale = mToScale;
        if (mRunning) {
            // Example: with a duration of 200 ms and 50 ms elapsed, progress is 0.25, and with the
            // linear interpolator, from 0.5 and to 1, the scale is 0.5 + 0.5 × 0.25 = 0.625.
            float progress = mDuration > 0 ? (SystemClock.uptimeMillis() - mStartTime) / (float) mDuration : 1f;
            // The frame that reaches the end draws at the to scale and clears the flag without
            // asking for another frame.
            if (progress >= 1f) {
                mRunning = false;
            } else {
                scale = mFromScale + (mToScale - mFromScale) * mInterpolator.getInterpolation(progress);
                // Asks for the next frame.
                invalidateSelf();
            }
        }
        final Rect bounds = getBounds();
        // Saving and restoring keeps the scale from carrying over to whatever the canvas draws
        // next.
        int saveCount = canvas.save();
        canvas.scale(scale, scale, bounds.exactCenterX(), bounds.exactCenterY());
        mDrawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The inner drawable fills the same bounds, so scaling about their centre shrinks or grows
        // it in place.
        mDrawable.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return mDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return mDrawable.getOpacity();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
