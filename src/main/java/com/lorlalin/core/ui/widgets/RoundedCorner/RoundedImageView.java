/*
 * The clip is rebuilt on each draw from the current size, padding and radius, so changes to any of
 * them take effect on the next draw. The path and rectangle are fields reused across draws.
 */
package com.lorlalin.core.ui.widgets.RoundedCorner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorlalin.core.R;

/**
 * ImageView whose content area (the view less its padding) is clipped to a rectangle with round
 * corners. The radius, in pixels, comes from setCornerRadius or the riv_corner_radius attribute;
 * 0 draws square corners.
 */
public class RoundedImageView extends ImageView {

    private final Path mClipPath = new Path();
    private final RectF mClipRect = new RectF();
    private float mCornerRadius;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
        // getDimension returns the attribute in pixels. Without it the radius is 0.
        mCornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0f);
        a.recycle();
    }

    public void setCornerRadius(float radius) {
        mCornerRadius = radius;
        // A new radius only needs a redraw, not a new layout.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of 0 or less skips clipping entirely.
        if (mCornerRadius <= 0f) {
            super.onDraw(canvas);
            return;
        }
        mClipRect.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        mClipPath.reset();
        mClipPath.addRoundRect(mClipRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        // Restoring to the saved count removes the clip, so anything drawn after onDraw is not
        // clipped.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
