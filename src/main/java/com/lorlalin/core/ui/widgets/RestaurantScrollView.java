/*
 * Vertical scroll view whose height is capped from the placeholder drawable's aspect ratio and
 * that does not consume touches. onMeasure recomputes the cap on each pass from the given width.
 */
package com.lorlalin.core.ui.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.lorlalin.core.R;
import com.lorlalin.core.utils.Utils;

public class RestaurantScrollView extends ScrollView {
	private int m50dp;
	
	public RestaurantScrollView(Context context) {
		super(context);
		init(context);
	}
	
	public RestaurantScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public RestaurantScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		m50dp = Utils.dpToPx(context, 50);
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.restaurant_placeholder);
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		// A 720x480 placeholder at width 1080 gives 720, minus 50 dp at 150 px, for a cap of 570.
		int height = (int) (1f * width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth() - m50dp);
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false leaves every touch unconsumed, so ScrollView's own touch handling here
		// does not run.
		return false;
	}

}
