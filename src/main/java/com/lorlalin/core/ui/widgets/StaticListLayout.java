/*
 * Vertical layout that shows every item of a ListAdapter at once, with no scrolling or view
 * recycling. setAdapter builds one wrapper per position in an inner container and tags it with
 * that position. A click on a wrapper reaches onClick, which reports the position to the item
 * click listener. Headers go above the inner container and footers below it.
 */
package com.lorlalin.core.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class StaticListLayout extends LinearLayout implements View.OnClickListener {
	private LinearLayout mContainer;
	private ListAdapter mListAdapter;
	private AdapterView.OnItemClickListener mOnItemClickListener;

	public StaticListLayout(Context context) {
		super(context);
		init(context);
	}

	public StaticListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContainer = new LinearLayout(getContext());
		mContainer.setOrientation(LinearLayout.VERTICAL);

		setOrientation(LinearLayout.VERTICAL);
		addView(mContainer);
	}

	public void setAdapter(ListAdapter adapter) {
		// Earlier cells are removed first. A null adapter leaves the list empty, and later data
		// changes appear only after another setAdapter call.
		mContainer.removeAllViews();
		mListAdapter = adapter;

		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); ++i) {
				FrameLayout cellWrapper = new FrameLayout(getContext());
				cellWrapper.setTag(i);
				cellWrapper.setOnClickListener(this);
				mContainer.addView(cellWrapper, new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				View cell = adapter.getView(i, null, cellWrapper);
				cellWrapper.addView(cell);
			}
		}

	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (mOnItemClickListener != null) {
			int pos = (Integer) v.getTag();
			// The parent is passed as null, the view is the wrapper's cell, and the id comes from
			// the adapter for the tagged position.
			mOnItemClickListener.onItemClick(null, ((FrameLayout) v).getChildAt(0), pos, mListAdapter.getItemId(pos));
		}
	}
	
	public void addHeaderView(View header) {
		addView(header, 0);
	}
	
	public void addFooterView(View footer) {
		addView(footer);
	}
}
