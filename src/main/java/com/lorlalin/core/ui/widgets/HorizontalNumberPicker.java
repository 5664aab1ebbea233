/*
 * Horizontal picker of the numbers 1 to N, each a centered gray text cell 70 dp wide. The center
 * frame is 10 dp narrower than a cell and is drawn as two vertical sides and a bottom line. The
 * adapter's item count is the maximum, so position i holds the number i + 1.
 */
package com.lorlalin.core.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.utils.Utils;

public class HorizontalNumberPicker extends BaseHorizontalPicker {

    private Paint mPaint;
    private int mItemWidth;

    public HorizontalNumberPicker(final Context context) {
        super(context);

        // In edit mode the paint stays null; the base dispatchDraw returns early then, so
        // drawCenterFrame is never reached.
        if (isInEditMode()) {
            return;
        }

        init(this, context, null);
    }

    public HorizontalNumberPicker(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            return;
        }

        init(this, context, attrs);
    }

    public HorizontalNumberPicker(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        if (isInEditMode()) {
            return;
        }

        init(this, context, attrs);
    }

    @Override
    protected int getItemWidth() {
        return mItemWidth;
    }

    @Override
    protected int getCenterFrameWidth() {
        // Leaves about 5 dp of the cell outside each side of the frame.
        return mItemWidth - Utils.dpToPx(getContext(), 10);
    }

    @Override
    protected void drawCenterFrame(Canvas canvas, int left, int right) {
        int strokeWidth = getStrokeWidth();
        int height = HorizontalNumberPicker.this.getHeight();

        // draw left vertical line
        canvas.drawLine(left, 0, left, height, mPaint);
        // draw right vertical line
        canvas.drawLine(right, 0, right, height, mPaint);
        // draw bottom horizontal line
        canvas.drawLine(left, height - strokeWidth / 2, right, height - strokeWidth / 2, mPaint);
    }

    public int getMaxNumber() {
        SpinnerAdapter adapter = getAdapter();
        // With no adapter the maximum reads as 0, the same as after setMaxNumber(0).
        return adapter == null ? 0 : adapter.getCount();
    }

    public void setMaxNumber(int maxNumber) {
        // 0 removes the adapter; a negative value makes the array allocation throw
        // NegativeArraySizeException.
        if (maxNumber == 0) {
            setAdapter(null);
            return;
        }

        // For maxNumber 3 the labels are "1", "2" and "3".
        String[] numbers = new String[maxNumber];

        for (int i = 0; i < maxNumber; ++i) {
            numbers[i] = Integer.toString(i + 1);
        }

        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.test_list_item, numbers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view;
                // Recycled cells keep their style and layout and only get new text.
                if (convertView == null) {
                    view = new TextView(getContext());
                    view.setTextAppearance(getContext(), R.style.TextStyle_Gothem_Bold_Gray);
                    view.setTextSize(20);

                    view.setLayoutParams(new LayoutParams(
                            HorizontalNumberPicker.this.getItemWidth(),
                            LayoutParams.WRAP_CONTENT));

                    view.setGravity(Gravity.CENTER);
                } else {
                    view = (TextView) convertView;
                }

                view.setText(getItem(position));

                return view;
            }
        });
    }

    private static void init(HorizontalNumberPicker picker, Context context, AttributeSet attrs) {
        // Width given to each new cell; getCenterFrameWidth is derived from it.
        picker.mItemWidth = Utils.dpToPx(context, 70);

        picker.mPaint = new Paint();

        picker.mPaint.setColor(context.getResources().getColor(android.R.color.darker_gray));
        picker.mPaint.setStrokeWidth(picker.getStrokeWidth());
    }
}
