/*
 * Abstract Gallery picker that fades its left and right edges and marks a centered slot.
 * dispatchDraw renders the children into an offscreen bitmap, erases the two side bands through
 * alpha masks built from two drawables, copies the result to the screen, and then lets the
 * subclass draw a frame between the bands. onTouchEvent reuses the same band bounds to report taps
 * inside the frame. Subclasses supply the frame width and the frame drawing, and getStrokeWidth
 * gives them a shared line width.
 */
package com.lorlalin.core.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.lorlalin.core.R;
import com.lorlalin.core.utils.Utils;

public abstract class BaseHorizontalPicker extends Gallery {
    protected abstract int getItemWidth();
    protected abstract int getCenterFrameWidth();
    protected abstract void drawCenterFrame(Canvas canvas, int left, int right);

    /**
     * Offscreen target reused across frames and rebuilt only when the incoming canvas size
     * changes.
     */
    private Bitmap mTempBitmap;
    private Canvas mTempCanvas;
    /**
     * Paint with the CLEAR mode: drawing a mask with it removes destination pixels in proportion
     * to the mask's alpha.
     */
    private Paint mShadowPaint;
    private Bitmap mLeftShadow;
    private Bitmap mRightShadow;
    private Rect mShadowRect = new Rect();
    /**
     * Touch-down position, used for the drag direction and to check that a tap started inside the
     * frame.
     */
    private float mPrevXPos;
    private float mPrevYPos;
    private int mStrokeWidth;
    private OnCenterFrameClickListener mOnCenterFrameClickListener;

    public interface OnCenterFrameClickListener {
        void onCenterFrameClick(BaseHorizontalPicker horizontalPicker);
    }

    public BaseHorizontalPicker(final Context context) {
        super(context);

        // Edit mode skips init and leaves the masks and paint null; dispatchDraw returns early in
        // that mode, so they are never read.
        if (isInEditMode()) {
            return;
        }

        init(this, context, null);
    }

    public BaseHorizontalPicker(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            return;
        }

        init(this, context, attrs);
    }

    public BaseHorizontalPicker(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        if (isInEditMode()) {
            return;
        }

        init(this, context, attrs);
    }

    public void setOnCenterFrameClickListener(OnCenterFrameClickListener onCenterFrameClickListener) {
        mOnCenterFrameClickListener = onCenterFrameClickListener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (isInEditMode()) {
            return;
        }

        int width = BaseHorizontalPicker.this.getWidth();
        int height = BaseHorizontalPicker.this.getHeight();

        // The frame is centered: with width 600 and frame width 180, left is 210 and right is 390,
        // so the shadows cover 0–210 and 390–600.
        int centerFrameWidth = getCenterFrameWidth();
        // leave gap for center frame
        int left = (width - centerFrameWidth) / 2;
        int right = left + centerFrameWidth;

        // re-create temporary background, to catch each drawing cycle properly
        if (mTempCanvas == null ||
                mTempCanvas.getWidth() != canvas.getWidth() ||
                mTempCanvas.getHeight() != canvas.getHeight()) {
            mTempBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            mTempCanvas = new Canvas(mTempBitmap);
        }

        // clear canvas with transparent pixels
        mTempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Children go into the offscreen bitmap so that the erase touches only gallery pixels and
        // not whatever lies under the view on the real canvas.
        super.dispatchDraw(mTempCanvas);

        canvas.save();

        // draw left shadow
        mShadowRect.set(0, 0, left, height);
        // The mask is stretched over the band: gallery pixels under opaque mask areas are cleared,
        // and pixels under transparent areas stay.
        mTempCanvas.drawBitmap(mLeftShadow, null, mShadowRect, mShadowPaint);

        // draw right shadow
        mShadowRect.set(right, 0, width, height);
        mTempCanvas.drawBitmap(mRightShadow, null, mShadowRect, mShadowPaint);

        // put gallery into main canvas after shadows are drawn
        canvas.drawBitmap(mTempBitmap, 0, 0, null);

        // The frame is drawn on the real canvas after the copy, so the masks never fade it.
        canvas.restore();

        // draw "frame" for center element
        drawCenterFrame(canvas, left, right);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPrevXPos = event.getX();
            mPrevYPos = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The parent may not intercept while the drag is mostly horizontal: more than 5 px
            // across and under 10 px down from the touch-down point. Any other move lets the
            // parent intercept again.
            getParent().requestDisallowInterceptTouchEvent(
                    Math.abs(event.getX() - mPrevXPos) > 5 && Math.abs(event.getY() - mPrevYPos) < 10);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mOnCenterFrameClickListener != null) {
                int width = BaseHorizontalPicker.this.getWidth();
                int height = BaseHorizontalPicker.this.getHeight();

                int centerFrameWidth = getCenterFrameWidth();
                // leave gap for center frame
                int left = (width - centerFrameWidth) / 2;
                int right = left + centerFrameWidth;

                float currentXPos = event.getX();
                float currentYPos = event.getY();

                // Both the down x and the up x must fall between left and right, so a drag that
                // starts outside the frame and ends inside it does not fire.
                if (currentXPos >= left && currentXPos <= right &&
                        mPrevXPos >= left && mPrevXPos <= right &&
                        currentYPos >= 0 && currentYPos <= height) {
                    mOnCenterFrameClickListener.onCenterFrameClick(this);
                }
            }

            mPrevXPos = 0;
            mPrevYPos = 0;
        }

        // Every event also reaches the Gallery, so scrolling and selection keep working alongside
        // the frame click.
        return super.onTouchEvent(event);
    }

    protected int getStrokeWidth() {
        return mStrokeWidth;
    }

    public static class LayoutParams extends Gallery.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private static void init(BaseHorizontalPicker picker, Context context, AttributeSet attrs) {
        Resources res = context.getResources();

        // Set here, before the subclass init runs, because subclasses read it for their frame
        // paint.
        picker.mStrokeWidth = Utils.dpToPx(context, 2);

        picker.mShadowPaint = new Paint();
        picker.mShadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        picker.mLeftShadow = convertToAlphaMask(
                BitmapFactory.decodeResource(res, R.drawable.picker_leading));
        picker.mRightShadow = convertToAlphaMask(
                BitmapFactory.decodeResource(res, R.drawable.picker_trailing));
    }

    /**
     * Keeps only the drawable's alpha channel in an ALPHA_8 bitmap, so with the CLEAR paint only
     * transparency matters, not color.
     */
    private static Bitmap convertToAlphaMask(Bitmap source) {
        Bitmap alphaMask = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(alphaMask);
        canvas.drawBitmap(source, 0.0f, 0.0f, null);
        return alphaMask;
    }
}
