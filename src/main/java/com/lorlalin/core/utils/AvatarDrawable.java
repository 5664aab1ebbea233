/*
 * Draws a wrapped drawable as a round avatar. The drawable is scaled to cover the centred square
 * of the bounds, rendered once into a bitmap, cropped to a square and painted through a
 * BitmapShader into a circle inset by 1.25 dp. An optional overlay is then drawn over the full
 * square. The shader is cached and rebuilt only after the bounds change. Alpha, colour filter and
 * opacity go to the wrapped drawable, and its invalidate and schedule callbacks are passed on with
 * this drawable as their source.
 */
package com.lorlalin.core.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class AvatarDrawable extends Drawable implements Drawable.Callback {

    private Drawable mDrawable;
    private Drawable mOverlayDrawable;
    /**
     * Set at construction and by setBounds, and cleared once draw has built the shader. Until
     * then, later content changes of the wrapped drawable reuse the old bitmap.
     */
    private boolean mCreateShader;
    private Paint mShaderPaint;

    private RectF mRect = new RectF();
    private Rect rectDrawable = new Rect();

    public AvatarDrawable(Drawable drawable) {
        this(drawable, null);
    }

    public AvatarDrawable(Drawable drawable, Drawable overlayDrawable) {
        mDrawable = drawable;
        //we set the callback for use by the drawable to notify when they must be redrawn
        mDrawable.setCallback(this);
        mOverlayDrawable = overlayDrawable;
        mShaderPaint = new Paint();
        mShaderPaint.setAntiAlias(true);
        mCreateShader = true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();

        // The square side is the shorter bound edge. For 100×60 bounds, minEdge is 60, dx is 20
        // and dy is 0.
        float minEdge = Math.min(bounds.width(), bounds.height());
        float dx = (bounds.width() - minEdge) / 2;
        float dy = (bounds.height() - minEdge) / 2;

        final float borderWidth = 1.25f;
        // The inset is converted with the system density, for example 2.5 px at density 2.
        final float borderEdges = (Resources.getSystem().getDisplayMetrics().density * borderWidth);
        mRect.set(dx + borderEdges, dy + borderEdges, dx + minEdge - borderEdges, dy + minEdge - borderEdges);

        rectDrawable.right = mDrawable.getIntrinsicWidth();
        rectDrawable.bottom = mDrawable.getIntrinsicHeight();

        rectDrawable.left = 0;
        rectDrawable.top = 0;

        // The larger factor is used so the image covers the square. An intrinsic size of 200×100
        // with minEdge 60 gives 0.3 and 0.6, so the image becomes 120×60.
        float scaleX = minEdge / rectDrawable.width();
        float scaleY = minEdge / rectDrawable.height();
        if (scaleX > scaleY) {
            rectDrawable.right = (int) (scaleX * rectDrawable.width());
            rectDrawable.bottom = (int) (scaleX * rectDrawable.height());
        } else {
            rectDrawable.right = (int) (scaleY * rectDrawable.width());
            rectDrawable.bottom = (int) (scaleY * rectDrawable.height());
        }

        // This replaces the full bounds that setBounds gave the wrapped drawable with the scaled
        // size at the origin.
        mDrawable.setBounds(rectDrawable);

        if (mCreateShader) {
            Bitmap outputBitmap = Bitmap.createBitmap(mDrawable.getBounds()
                    .width(), mDrawable.getBounds()
                    .height(), Bitmap.Config.ARGB_8888);
            Canvas outputBitmapCanvas = new Canvas(outputBitmap);
            outputBitmapCanvas.drawARGB(0, 0, 0, 0);
            mDrawable.draw(outputBitmapCanvas);
            // A wide or square bitmap gives up its horizontally centred height×height square:
            // 120×60 is cropped from x 30 to 60×60. A tall bitmap gives up its top width×width
            // square.
            outputBitmap = Bitmap.createBitmap(outputBitmap, outputBitmap.getWidth() >= outputBitmap.getHeight() ? outputBitmap.getWidth() / 2 - outputBitmap.getHeight() / 2 : 0, 0, outputBitmap.getWidth() >= outputBitmap.getHeight() ? outputBitmap.getHeight() : outputBitmap.getWidth(), outputBitmap.getWidth() >= outputBitmap.getHeight() ? outputBitmap.getHeight() : outputBitmap.getWidth());

            BitmapShader shader = new BitmapShader(outputBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The square is drawn at dx, dy, so the picture moves there with it.
            Matrix shaderMatrix = new Matrix();
            shaderMatrix.setTranslate(dx, dy);
            shader.setLocalMatrix(shaderMatrix);
            mShaderPaint.setShader(shader);

            mCreateShader = false;
        }

        float edge = mRect.width();
        // A corner radius of the full width, more than half the side, turns the inset square into
        // a circle.
        canvas.drawRoundRect(mRect, edge, edge, mShaderPaint);

        // The overlay gets the whole square with no border inset, so it also covers the ring
        // around the circle.
        rectDrawable.set((int) dx, (int) dy, (int) (dx + minEdge), (int) (dy + minEdge));

        if (mOverlayDrawable != null) {
            mOverlayDrawable.setBounds(rectDrawable);
            mOverlayDrawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mDrawable.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return mDrawable.getOpacity();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        mDrawable.setBounds(left, top, right, bottom);
        mCreateShader = true;
    }

    @Override
    public void invalidateDrawable(Drawable who) { // Drawable.Callback
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.scheduleDrawable(this, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, what);
        }
    }
}
