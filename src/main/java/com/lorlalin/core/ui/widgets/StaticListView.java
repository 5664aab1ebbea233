/*
 * ListView that shows all of a wrapped adapter's items in a single list row, so they are laid out
 * together. setAdapter keeps the given adapter and installs an inner adapter with one row. That
 * row's view stacks a tagged wrapper per item, with a divider after each one when the divider
 * height is positive. Item clicks come through the wrappers to onClick, not through ListView's own
 * item click handling.
 */
package com.lorlalin.core.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class StaticListView extends ListView implements OnClickListener {
	private ListAdapter mListAdapter;
	private OnItemClickListener mOnItemClickListener;


	public StaticListView(Context context) {
		super(context);
	}

	public StaticListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mListAdapter = adapter;
	
		// A single row holding every cell of the wrapped adapter
		super.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				// A new container and new cells are built on every call, and convertView is not
				// used.
				LinearLayout container = new LinearLayout(getContext());
				container.setOrientation(LinearLayout.VERTICAL);

				for (int i = 0; i < mListAdapter.getCount(); ++i) {
					FrameLayout cellWrapper = new FrameLayout(getContext());
					cellWrapper.setTag(i);
					cellWrapper.setOnClickListener(StaticListView.this);
					container.addView(cellWrapper, new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					View cell = mListAdapter.getView(i, null, cellWrapper);
					cellWrapper.addView(cell);
					
					if(getDividerHeight() > 0){
						View divider = new View(getContext());
						divider.setBackgroundDrawable(getDivider());
						container.addView(divider, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getDividerHeight()));
					}
				}

				return container;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				return null;
			}
			
			@Override
			public int getCount() {
				// One row when an adapter is set, none otherwise.
				return mListAdapter == null ? 0 : 1;
			}
		});

	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		// The listener is kept here and not passed to ListView, so taps in the single row are
		// reported per cell by onClick.
		mOnItemClickListener = listener;
	}

		@Override
		public void onClick(View v) {
			if (mOnItemClickListener != null) {
				int pos = (Integer) v.getTag();
				mOnItemClickListener.onItemClick(this, ((FrameLayout) v).getChildAt(0), pos, mListAdapter.getItemId(pos));
			}
		}

}
