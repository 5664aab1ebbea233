/*
 * Binds two parallel lists, avatar URLs and display names, to grid cells that each show a rounded
 * avatar and a name. Both lists are read at the same position, but the count comes from the URL
 * list alone, so the name list must be at least as long. Cells are recycled through a ViewHolder
 * kept in the row tag. An empty URL shows the profile drawable instead of starting a load.
 */
package com.lorlalin.core.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.imageutils.ImageLoader;
import com.lorlalin.core.ui.widgets.RoundedCorner.RoundedImageView;
import com.lorlalin.core.ui.widgets.TextView;

import java.util.ArrayList;

public class GuestsGridAdapter extends BaseAdapter implements Drawable.Callback {
	private ArrayList<String> mAvatarUrls;
	private ArrayList<String> mNameList;
	private LayoutInflater mInflater;
	private BaseActivity mActivity;
	private Drawable[] mDrawables;
	DisplayImageOptions mAvatarOptions;

	public GuestsGridAdapter(BaseActivity pActivity, ArrayList<String> pUrl,
			ArrayList<String> nameList) {
		mAvatarUrls = pUrl;
		mActivity = pActivity;
		mNameList = nameList;
		mDrawables = new Drawable[pUrl.size()];

		mAvatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.profile)
				.showImageForEmptyUri(R.drawable.profile)
				.showImageOnFail(R.drawable.profile).resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	@Override
	public int getCount() {
		return mAvatarUrls.size();
	}

	@Override
	public String getItem(int position) {
		return mAvatarUrls.get(position);
	}

	/**
	 * Every item reports id 0, so the grid gets no per-item identity from this adapter.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;

		// A row is inflated only when the grid offers no recycled view; otherwise the holder saved
		// with setTag is reused, skipping the findViewById lookups.
		if (row == null) {
			mInflater = mActivity.getLayoutInflater();
			row = mInflater.inflate(R.layout.grid_item_layout, parent, false);
			holder = new ViewHolder();

			holder.image = (RoundedImageView) row.findViewById(R.id.guest_image);
			holder.image.setPadding(0, 0, 0, 0);

			holder.username = (TextView) row.findViewById(R.id.grid_username);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		String avatarUrl = mAvatarUrls.get(position);
		// Null or empty URLs set the placeholder directly, which also stops a recycled cell from
		// keeping the previous person's avatar.
		if (TextUtils.isEmpty(avatarUrl)) {
			holder.image.setImageResource(R.drawable.profile);
		} else {
			// A new loader is created for each bound cell, with the profile drawable as its
			// fallback image.
			ImageLoader loader = new ImageLoader(mActivity, R.drawable.profile);
			loader.DisplayImage(avatarUrl, holder.image);
		}
		holder.username.setVisibility(View.VISIBLE);
		// Indexes the name list by the URL list's position, so a shorter name list throws here.
		holder.username.setText(mNameList.get(position));
		return row;
	}


	/**
	 * Any drawable invalidation redraws the whole grid through notifyDataSetChanged rather than
	 * only the affected cell.
	 */
	@Override
	public void invalidateDrawable(Drawable who) {
		this.notifyDataSetChanged();
	}

	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {

	}

	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {

	}

	static class ViewHolder {
        RoundedImageView image;
		TextView username;
	}
}
