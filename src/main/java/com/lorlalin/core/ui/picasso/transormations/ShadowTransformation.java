package com.lorlalin.core.ui.picasso.transormations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that darkens an image by painting translucent black over a copy of it.
 */
public class ShadowTransformation implements Transformation {

    private int mAlpha;

    /**
     * Creates shadow transformation.
     *
     * @param alpha
     *            value from 0 to 255. 0 is no shadow, 255 makes the image fully black.
     */
    public ShadowTransformation(final int alpha) {
        // Clamped so out-of-range input cannot wrap the paint alpha; e.g. 300 becomes 255 and -5
        // becomes 0.
        mAlpha = Math.max(0, Math.min(255, alpha));
    }

    /**
     * Creates shadow transformation.
     *
     * @param percent
     *            darkness in percents. 1.0 - image is black, 0.0 - no shadow.
     */
    public ShadowTransformation(final float percent) {
        float percentNormalized = Math.max(0.0f, Math.min(1.0f, percent));
        // The cast truncates, so 0.5 gives 127, not 128.
        mAlpha = (int) (percentNormalized * 255);
    }

    @Override
    public Bitmap transform(final Bitmap source) {
        final Paint paint = new Paint();
        final Bitmap output = Bitmap.createBitmap(source.getWidth(), source
                .getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        canvas.drawBitmap(source, 0, 0, paint);

        paint.setColor(Color.BLACK);
        paint.setAlpha(mAlpha);
        canvas.drawPaint(paint);

        // Picasso expects the source to be recycled when a different bitmap is returned.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // The key must differ per alpha, or Picasso's cache would return an image shaded with
        // another strength.
        return "shade:" + mAlpha;
    }

}
