/*
 * Image view that shows a bitmap cropped vertically, with an adjustable offset for the crop
 * window. onMeasure sizes the height from the drawable's aspect ratio minus 50 dp. onDraw draws
 * the bitmap into the whole view after trimming half of that amount from each end. setTopOffset
 * moves the window and redraws.
 */
package com.lorlalin.core.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.lorlalin.core.utils.Utils;

public class RestaurantImageView extends AppCompatImageView {
	private int mTopOffset;
	private int m50dp;
	
	public RestaurantImageView(Context context) {
		super(context);
		init(context);
	}
	
	public RestaurantImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public RestaurantImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		m50dp = Utils.dpToPx(context, 50);
	}
	
	public void setTopOffset(int topOffset){
		mTopOffset = topOffset;
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		if(drawable != null){
			// A 1000x600 drawable at width 1080 gives height 648; with 50 dp at 150 px the
			// requested height becomes 498, keeping the incoming mode.
			float ratio =  (1f * drawable.getIntrinsicHeight()) / drawable.getIntrinsicWidth();
			int width = View.MeasureSpec.getSize(widthMeasureSpec);
			int height = (int) (ratio * width);
			if(height > m50dp){
				int mode = View.MeasureSpec.getMode(heightMeasureSpec);
				heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height - m50dp, mode);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Reused by each onDraw call, so drawing creates no new objects.
	 */
	private Paint mPaint = new Paint();
	private Rect mRrcRect = new Rect();
	private Rect mDstRect = new Rect();
	
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if(drawable instanceof BitmapDrawable){
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// Half of 50 dp in view pixels, scaled to bitmap pixels and trimmed from each end.
			// With m50dp 150, bitmap width 1000 and view width 1080, that is 69.
			int bitmapShift =(int) (m50dp * 0.5f * bitmap.getWidth() / getWidth());
			mDstRect.set(0, 0, getWidth(), getHeight());
			// The offset applies only when it is nonzero and strictly within half of 50 dp either
			// way; otherwise the window stays centered. With bitmapShift 69 and scale 1000/1080,
			// mTopOffset 30 becomes 27, and the source rows run from 96 to the bitmap height minus
			// 42.
			if(mTopOffset != 0 && mTopOffset < m50dp / 2 && mTopOffset > -m50dp / 2){
				int offset = (int) (1f * mTopOffset * bitmap.getWidth() / getWidth());
				mRrcRect.set(0, bitmapShift + offset, bitmap.getWidth(), bitmap.getHeight() - bitmapShift + offset);
			} else {
				mRrcRect.set(0, bitmapShift, bitmap.getWidth(), bitmap.getHeight() - bitmapShift);
			}
			canvas.drawBitmap(bitmap, mRrcRect, mDstRect, mPaint);
		} else {
			super.onDraw(canvas);
		}
	}
}
