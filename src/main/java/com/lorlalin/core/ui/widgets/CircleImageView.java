/*
 * ImageView that draws a BitmapDrawable stretched to the view and clipped to a centered circle;
 * other drawables draw normally. The clipped offscreen bitmap and its canvas are cached and
 * rebuilt only when the view size changes.
 */
package com.lorlalin.core.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorlalin.core.utils.Utils;

public class CircleImageView extends ImageView {

    private Bitmap mTargetBitmap;
    private Canvas mTargetCanvas;

    public CircleImageView(Context context) {
        super(context);
        init(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null || !(getDrawable() instanceof BitmapDrawable)) {
            super.onDraw(canvas);
            return;
        }

        int srcWidth = getWidth();
        int srcHeight = getHeight();

        // The clip set on the cached canvas stays for all later frames, so it is redone only
        // together with the bitmap.
        if (mTargetBitmap == null ||
                mTargetBitmap.getWidth() != srcWidth ||
                mTargetBitmap.getHeight() != srcHeight) {

            mTargetBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
            mTargetCanvas = new Canvas(mTargetBitmap);

            Path path = new Path();

            int margin = Utils.dpToPx(getContext(), 25);
            // Diameter is the smaller side minus the margin from Utils.dpToPx(25). If that margin
            // is 50 px on a 200 by 300 view, size is 150 and the circle has radius 75 centered at
            // (100, 150).
            int size = Math.min(srcWidth - margin, srcHeight - margin);

            path.addCircle(
                    srcWidth / 2.0f,
                    srcHeight / 2.0f,
                    size / 2.0f,
                    Path.Direction.CCW);
            mTargetCanvas.clipPath(path);
        }

        Bitmap sourceBitmap = ((BitmapDrawable)getDrawable()).getBitmap();

        // Cleared first so that pixels outside the circle stay transparent and no earlier image
        // shows through.
        mTargetBitmap.eraseColor(Color.TRANSPARENT);
        mTargetCanvas.drawBitmap(sourceBitmap,
                new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()),
                new Rect(0, 0, srcWidth, srcHeight),
                null);
        canvas.drawBitmap(mTargetBitmap, 0, 0, null);
    }
}
