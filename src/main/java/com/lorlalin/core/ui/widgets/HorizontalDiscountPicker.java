/*
 * Horizontal picker of RestaurantDiscount values, each shown as a centered red text cell. A cell
 * is a third of the screen width plus a margin, and the center frame, drawn as a top and a bottom
 * line, spans exactly that third. Discounts are supplied as a list, selected by matching id, and
 * read back from the Gallery selection.
 */
package com.lorlalin.core.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.RestaurantDiscount;
import com.lorlalin.core.utils.Utils;

import java.util.List;

public class HorizontalDiscountPicker extends BaseHorizontalPicker {

    private Paint mPaint;
    private int mItemWidth;

    public HorizontalDiscountPicker(Context context) {
        super(context);
        init(this, context, null);
    }

    public HorizontalDiscountPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(this, context, attrs);
    }

    public HorizontalDiscountPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(this, context, attrs);
    }

    /**
     * Returns null when there is no adapter or the adapter is empty; otherwise returns the
     * selected item.
     */
    public RestaurantDiscount getSelectedDiscount() {
        SpinnerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return null;
        }

        return (RestaurantDiscount) getSelectedItem();
    }

    @Override
    public int getItemWidth() {
        return mItemWidth;
    }

    @Override
    protected int getCenterFrameWidth() {
        // Removes the margin added in init, leaving size.x / 3; a 1080 px wide display gives a 360
        // px frame.
        return mItemWidth - Utils.dpToPx(getContext(), 30);
    }

    @Override
    protected void drawCenterFrame(Canvas canvas, int left, int right) {
        // Lines are inset by half the stroke so the full width stays inside the view; a 4 px
        // stroke puts them at y 2 and height − 2.
        int strokeWidth = getStrokeWidth();
        int height = HorizontalDiscountPicker.this.getHeight();

        // draw top horizontal line
        canvas.drawLine(left, strokeWidth / 2, right, strokeWidth / 2, mPaint);
        // draw bottom horizontal line
        canvas.drawLine(left, height - strokeWidth / 2, right, height - strokeWidth / 2, mPaint);
    }

    /**
     * Does nothing for a null discount or a missing adapter. Otherwise it selects the first item
     * whose getId() equals the argument's under ==, and leaves the selection unchanged if nothing
     * matches.
     */
    public void setSelectedDiscount(RestaurantDiscount discountToSet) {
        SpinnerAdapter adapter = getAdapter();
        if (adapter == null || discountToSet == null) {
            return;
        }

        int count = adapter.getCount();

        for (int i = 0; i < count; ++i) {
            RestaurantDiscount discount = (RestaurantDiscount) adapter.getItem(i);

            if (discount.getId() == discountToSet.getId()) {
                setSelection(i);
                return;
            }
        }
    }

    public void setDiscounts(List<RestaurantDiscount> discounts) {
        // A null or empty list removes the adapter, so getSelectedDiscount then returns null.
        if (discounts == null || discounts.isEmpty()) {
            setAdapter(null);
            return;
        }

        setAdapter(new ArrayAdapter<RestaurantDiscount>(getContext(), android.R.layout.test_list_item, discounts) {
            // Computed once per adapter and reused for every cell's padding.
            final int _5dp = Utils.dpToPx(getContext(), 5);

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Resources res = getResources();

                TextView view;
                // New cells get their style, width and padding once; recycled cells only get new
                // text.
                if (convertView == null) {
                    view = new TextView(getContext());
                    view.setTextAppearance(getContext(), R.style.TextStyle_Gothem_Bold_Red);
                    view.setTextSize(16);

                    view.setLayoutParams(new HorizontalDiscountPicker.LayoutParams(
                            HorizontalDiscountPicker.this.getItemWidth(),
                            LayoutParams.WRAP_CONTENT));

                    view.setGravity(Gravity.CENTER);
                    view.setPadding(2 * _5dp, _5dp, 2 * _5dp, _5dp);

                    view.setTextColor(res.getColor(R.color.mgn_primary));
                } else {
                    view = (TextView) convertView;
                }

                RestaurantDiscount discount = getItem(position);
                view.setText(discount.getDescription());

                return view;
            }
        });
    }

    private static void init(HorizontalDiscountPicker picker, Context context, AttributeSet attrs) {
        // Requires an Activity context, because the cast fails for any other Context. The display
        // width sets the cell width.
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        picker.mItemWidth = size.x / 3 + Utils.dpToPx(context, 30);

        picker.mPaint = new Paint();

        picker.mPaint.setColor(context.getResources().getColor(R.color.mgn_primary));
        // Uses the stroke width that the base class init has already set.
        picker.mPaint.setStrokeWidth(picker.getStrokeWidth());
    }
}
