/*
 * Draws a numbered, circular map marker. A filled circle in the marker color gets a thin white
 * ring inside its edge and a white centered number on top. Every shape is centered at (size,
 * size), and size is both the radius and half the side of the square it fills. Callers read
 * getSize to make a square bitmap of twice that width and draw the view into it. The constructor
 * must compute the size and build the paints before setText triggers a redraw.
 */
package com.lorlalin.core.new_arch.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.lorlalin.core.R;
import com.lorlalin.core.utils.Utils;

@SuppressLint("ViewConstructor")
public class PulseMarkerView extends View {

    @ColorRes
    private final int mMarkerColor;
    private Paint backgroundPaint;
    private Paint strokeBackgroundPaint;
    private Paint textPaint;
    /**
     * Half of 28dp in pixels. It is the fill radius and also the x and y of the center.
     */
    private float size;
    private String text;
    private final Context context;


    public PulseMarkerView(Context context, int markerNumberForText, @ColorRes int markerColor) {
        super(context);

        this.context = context;
        // This must be assigned before setupBackgroundPaint, which reads it.
        mMarkerColor = markerColor;

        setupSizes(context);
        setupBackgroundPaint(context);
        setupStrokeBackgroundPaint(context);
        setupTextPaint(context);

        setText(String.valueOf(markerNumberForText));
    }

    public PulseMarkerView(Context context, int markerNumberForText) {
        this(context, markerNumberForText, android.R.color.holo_red_dark);
    }

    public float getSize() {
        return size;
    }

    private void setupStrokeBackgroundPaint(Context context) {
        strokeBackgroundPaint = new Paint();
        strokeBackgroundPaint.setColor(ContextCompat.getColor(context, android.R.color.white));
        strokeBackgroundPaint.setStyle(Paint.Style.STROKE);
        strokeBackgroundPaint.setAntiAlias(true);
        // A 2dp stroke centered on the 12dp ring radius spans 11dp to 13dp. That is inside the
        // 14dp fill radius, so a band of marker color stays outside the ring.
        strokeBackgroundPaint.setStrokeWidth(Utils.dpToPx(context, 2.0F));
    }

    private void setupBackgroundPaint(Context context) {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(ContextCompat.getColor(context, mMarkerColor));
        backgroundPaint.setAntiAlias(true);
    }

    private void setupTextPaint(Context context) {
        textPaint = new Paint();
        textPaint.setColor(ContextCompat.getColor(context, R.color.white));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_small));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order of these calls sets the layers: fill first, then the ring, then the number on
        // top.
        drawBackground(canvas);
        drawStrokeBackground(canvas);
        drawText(canvas);
        super.onDraw(canvas);
    }

    private void drawText(Canvas canvas) {
        if (text == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The ascent is negative, so subtracting half of descent plus ascent moves the baseline
        // down until the glyphs are vertically centered. For example, ascent -20 and descent 5
        // give y = size + 7.5.
        canvas.drawText(text,
                size,
                size - ((textPaint.descent() + textPaint.ascent()) / 2),
                textPaint);
    }

    private void drawStrokeBackground(Canvas canvas) {
        // The radius is 12dp, against the 14dp fill radius.
        canvas.drawCircle(size, size, Utils.dpToPx(context, 24.0F) / 2, strokeBackgroundPaint);
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawCircle(size, size, size, backgroundPaint);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    private void setupSizes(Context context) {
        size = Utils.dpToPx(context, 28.0F) / 2;
    }
}
