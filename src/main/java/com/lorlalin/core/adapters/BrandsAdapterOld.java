/*
 * Binds a list of brands as tiles that toggle between a selected and a not-selected look, showing
 * each brand's logo for that state, or its name when there is no logo. getView builds each row,
 * marks it selected when its id is in the selected list, and sets a click that switches between
 * selectCampus and deselectCampus. Both draw the tile through loadImage, whose loader callbacks
 * record logo failures on the brand so that later binds show the name instead. A tile's state
 * lives in its logo view's tag, and the listener gets the whole selected list after each change.
 */
package com.lorlalin.core.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.BrandsActivity;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.managers.handlers.OnCampusSelected;
import com.lorlalin.core.ui.widgets.TextView;
import com.lorlalin.core.utils.ImageUtils;

import java.util.List;

public class BrandsAdapterOld extends BaseAdapter {

	/**
	 * Views of one tile; the img tag holds "selected" or "notselected", and the click handler
	 * reads it to choose the next state.
	 */
	public class Holder {
		ImageView img;
		TextView text;
		public RelativeLayout campusRoot;
	}

	private Context mContext;
	private final LayoutInflater inflater;
	private DisplayImageOptions mDisplayOptions;
	/**
	 * Held by reference, so clicks add to and remove from the caller's own list; selectAll swaps
	 * in a different list.
	 */
	private List<CompanyBrand> mSelectedBrands;
	private volatile List<CompanyBrand> mBrands;
	private final OnCampusSelected mListener;

	public BrandsAdapterOld(Context c, List<CompanyBrand> brands,
			List<CompanyBrand> selectedBrands, OnCampusSelected listener) {
		mContext = c;
		mBrands = brands;
		mSelectedBrands = selectedBrands;
		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mBrands.size();
	}

	@Override
	public CompanyBrand getItem(int position) {
		return mBrands.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder = new Holder();
		final View rowView;

		// A fresh row is inflated on every call and convertView is ignored, so each row gets a new
		// Holder and click listener.
		rowView = inflater.inflate(R.layout.campuses_item_old, null);

		holder.img = (ImageView) rowView.findViewById(R.id.brand_logo);
		holder.text = (TextView) rowView.findViewById(R.id.brand_text);
		holder.campusRoot = (RelativeLayout) rowView
				.findViewById(R.id.campus_item_root);

		// Rebuilt on every bind and kept in the field because loadImage, also reached from
		// selectCampus and deselectCampus, passes it to the loader; those paths only run after
		// getView has set it.
		mDisplayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		String url = ImageUtils.getImage2XFullPath(
				mContext,
				ImageUtils.getBrandNotSelectedImagePath(mContext, mBrands
						.get(position).getImageLink()));
		Drawable d = mContext.getResources().getDrawable(
				R.drawable.brand_round_shape);
		// The white tint is the not-selected look; selectCampus later tints this same background
		// with the brand's accent color.
		d.setColorFilter(new PorterDuffColorFilter(Color.WHITE,
				PorterDuff.Mode.SRC_IN));
		holder.campusRoot.setBackground(d);
		
		if (mBrands.get(position).isdeselectedLogoFailed()) {
			holder.campusRoot.setBackground(mContext.getResources().getDrawable(
					R.drawable.brand_round_shape));
			holder.img.setVisibility(View.GONE);
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setText(mBrands.get(position).getName());
			holder.text.setTextColor(Color.WHITE);
		} else {
			holder.img.setVisibility(View.VISIBLE);
			loadImage(holder.campusRoot, position, holder.img, holder.text,
					url, false);
		}
		// Set before the selection check below, so a brand found in the selected list ends up
		// tagged "selected" by selectCampus.
		holder.img.setTag("notselected");

		// The select-all text shows while some brands are unselected: 5 brands with 3 selected
		// shows it, and 5 with 5 hides it.
		if (mBrands.size() > mSelectedBrands.size()) {
			((BrandsActivity) mContext).showSelectAllText();
		} else {
			((BrandsActivity) mContext).hideSelectAllText();
		}

		if ((mSelectedBrands != null && !mSelectedBrands.isEmpty())) {
			for (CompanyBrand brand : mSelectedBrands) {
				// Matching is by id, not by object. A match calls selectCampus, which also
				// notifies the listener, so the listener fires while rows are bound as well as on
				// clicks.
				if (brand.getId() == mBrands.get(position).getId()) {
					selectCampus(holder, position);
					break;
				}
			}
		}

		if (mBrands.get(position) != null
				&& !mBrands.get(position).isEnabled()) {
			// Disabled rows are only dimmed; selectCampus and deselectCampus return early for
			// them, so their tiles keep the not-selected look.
			rowView.setAlpha(0.3f);
		}
		
		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (holder.img.getTag().toString().equals("selected")) {
					// Removal relies on CompanyBrand's equals, whereas the bind above matches on
					// getId.
					mSelectedBrands.remove(mBrands.get(position));
					deselectCampus(holder, position);
				} else if (holder.img.getTag().toString()
						.equals("notselected")) {
					mSelectedBrands.add(mBrands.get(position));
					selectCampus(holder, position);
				}
			}
		});
			
		
		int padding = (int) mContext.getResources().getDimension(R.dimen.campus_item_padding);
		// For the app named "fresh rewards" in any case, tiles get no padding and no background.
		// The same check repeats in selectCampus, deselectCampus and loadImage, so every redraw
		// keeps it.
		if (((BaseActivity) mContext).getTacitApp().getName().toLowerCase().equalsIgnoreCase("fresh rewards")) {
			padding = 0;
		}
		
		if (((BaseActivity) mContext).getTacitApp().getName().toLowerCase().equalsIgnoreCase("fresh rewards")) {
			holder.campusRoot.setBackground(null);
		}
		
		holder.campusRoot.setPadding(padding, padding, padding, padding);

		return rowView;
	}

	/**
	 * Draws the selected look. tap2eat gets the plain round shape and other apps get the
	 * background tinted with the accent color. The logo comes from the selected image path unless
	 * a selected-logo failure was recorded. The method then tags the tile, updates the select-all
	 * text and hands the whole list to the listener.
	 */
	private void selectCampus(Holder viewHolder, int position) {

		if (!mBrands.get(position).isEnabled()) {
			return;
		}

		if (((BaseActivity) mContext).getTacitApp().getName()
						.toLowerCase().equalsIgnoreCase("tap2eat")) {
			viewHolder.campusRoot.setBackground(mContext.getResources()
					.getDrawable(R.drawable.brand_round_shape));
		} else {
			if (!TextUtils.isEmpty(mBrands.get(position).getAccentColor())
					&& viewHolder.campusRoot.getBackground() != null) {
				// An accent string that Color.parseColor cannot read throws
				// IllegalArgumentException, which is swallowed so the tile keeps its current tint.
				try {
					viewHolder.campusRoot.getBackground().setColorFilter(
							new PorterDuffColorFilter(Color.parseColor(mBrands
									.get(position).getAccentColor()),
									PorterDuff.Mode.SRC_IN));
				} catch (IllegalArgumentException e) {
				}
			}
		}

		String url = ImageUtils.getImage2XFullPath(
				mContext,
				ImageUtils.getBrandSelectedImagePath(mBrands.get(position)
						.getImageLink()));

		if (mBrands.get(position).isLogoFailed()) {
			viewHolder.campusRoot.setBackground(mContext.getResources().getDrawable(
					R.drawable.brand_round_shape));
			viewHolder.img.setVisibility(View.GONE);
			viewHolder.text.setVisibility(View.VISIBLE);
			viewHolder.text.setText(mBrands.get(position).getName());
			viewHolder.text.setTextColor(Color.WHITE);
		} else {
			viewHolder.img.setVisibility(View.VISIBLE);
			loadImage(viewHolder.campusRoot, position, viewHolder.img,
					viewHolder.text, url, true);
		}
		viewHolder.img.setTag("selected");

		int padding = (int) mContext.getResources().getDimension(R.dimen.campus_item_padding);
		if (((BaseActivity) mContext).getTacitApp().getName().toLowerCase().equalsIgnoreCase("fresh rewards")) {
			padding = 0;
		}
		
		if (((BaseActivity) mContext).getTacitApp().getName().toLowerCase().equalsIgnoreCase("fresh rewards")) {
			viewHolder.campusRoot.setBackground(null);
		}
		
		viewHolder.campusRoot.setPadding(padding, padding, padding, padding);
			
		// Tints again after the padding step. Any exception is swallowed, including one from the
		// null background left by the "fresh rewards" branch or from an unreadable accent color.
		if (!((BaseActivity) mContext).getTacitApp().getName()
				.toLowerCase().equalsIgnoreCase("tap2eat")) {
			try {
				viewHolder.campusRoot.getBackground().setColorFilter(
						new PorterDuffColorFilter(Color.parseColor(mBrands.get(
								position).getAccentColor()), PorterDuff.Mode.SRC_IN));
			} catch (Exception e) {
			}
		}

		if (mBrands.size() > mSelectedBrands.size()) {
			((BrandsActivity) mContext).showSelectAllText();
		} else {
			((BrandsActivity) mContext).hideSelectAllText();
		}

		mListener.onCampusSelected(mSelectedBrands);
	}

	/**
	 * Shows the logo at link, or the brand name when there is no link or loading fails.
	 * getName() must be non-null, and so must getAccentColor() when loading fails or is
	 * cancelled, because isEmpty() is called on them.
	 */
	private void loadImage(final View root, final int position,
			final ImageView img, final TextView text, final String link,
			final boolean selected) {
		// With no link, the name stands in for the logo. It is drawn in the accent color when one
		// is set and the name is non-empty, and in the default text color otherwise.
		if (link == null || TextUtils.isEmpty(link)) {

			img.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(mBrands.get(position).getAccentColor())) {

				if(!mBrands.get(position).getName().isEmpty()){
					text.setVisibility(View.VISIBLE);
					text.setText(mBrands.get(position).getName());
					text.setTextColor(Color.parseColor(mBrands.get(position)
							.getAccentColor()));
				}
			} else {
				img.setVisibility(View.GONE);
				text.setVisibility(View.VISIBLE);
				text.setText(mBrands.get(position).getName());
			}
			return;
		}
		
		int padding = (int) mContext.getResources().getDimension(R.dimen.campus_item_padding);
		if (((BaseActivity) mContext).getTacitApp().getName().toLowerCase().equalsIgnoreCase("fresh rewards")) {
			padding = 0;
		}
		
		if (((BaseActivity) mContext).getTacitApp().getName().toLowerCase().equalsIgnoreCase("fresh rewards")) {
			root.setBackground(null);
		}
		
		root.setPadding(padding, padding, padding, padding);
		
		// Reads only the selected-logo flag, whatever the selected argument says, so an earlier
		// selected-state failure shows the white name while the new load runs.
		if (mBrands.get(position).isLogoFailed()) {
			root.setBackground(mContext.getResources().getDrawable(R.drawable.brand_round_shape));
			text.setVisibility(View.VISIBLE);
			text.setText(mBrands.get(position).getName());
			text.setTextColor(Color.WHITE);
		} 
		
		// The callbacks capture position and this row's views, and write their outcome back onto
		// the brand at that position.
		ImageLoader.getInstance().displayImage(link, img, mDisplayOptions,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// The failure is recorded per state, so the next bind of that state skips
						// the load. getView and deselectCampus read the not-selected flag;
						// selectCampus reads the selected one.
						if (selected) {
							mBrands.get(position).setLogoFailed(true);
						} else {
							mBrands.get(position).setdeselectedLogoFailed(true);
						}
						if (mBrands.get(position) != null) {

							if (!mBrands.get(position).getAccentColor().isEmpty()) {

								if(!mBrands.get(position).getName().isEmpty()){
									
									text.setVisibility(View.VISIBLE);
									text.setText(mBrands.get(position).getName());
									text.setTextColor(Color.parseColor(mBrands.get(
											position).getAccentColor()));
								}

							} else {
								// With no accent color, a failure falls back to the white name on
								// the plain round shape, hides the image view and applies the same
								// padding rule.
								Log.e("loadings", "loading failed");
								root.setBackground(mContext.getResources().getDrawable(
										R.drawable.brand_round_shape));
								int padding = (int) mContext.getResources().getDimension(R.dimen.campus_item_padding);
								if (((BaseActivity) mContext).getTacitApp().getName().toLowerCase().equalsIgnoreCase("fresh rewards")) {
									padding = 0;
								}
								root.setPadding(padding, padding, padding, padding);
								view.setVisibility(View.GONE);
								text.setVisibility(View.VISIBLE);
								text.setText(mBrands.get(position).getName());
								text.setTextColor(Color.WHITE);
							}
						}

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						
						// A successful load hides any name shown earlier and clears the failure
						// flag of the state that was loaded.
						text.setVisibility(View.GONE);
						if (selected) {
							mBrands.get(position).setLogoFailed(false);
						} else {
							mBrands.get(position).setdeselectedLogoFailed(false);
						}
						
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						// A cancelled load shows the name only when both the accent color and the
						// name are non-empty; otherwise the tile keeps what it showed.
						if (mBrands.get(position) != null) {
							if (!mBrands.get(position).getAccentColor().isEmpty() && !mBrands.get(position).getName().isEmpty()) {
								text.setVisibility(View.VISIBLE);
								text.setText(mBrands.get(position).getName());
								text.setTextColor(Color.parseColor(mBrands.get(
										position).getAccentColor()));
							} 
						}
					}
				});
	}

	/**
	 * Replaces the list instead of copying into it, so later clicks change the new list.
	 * notifyDataSetChanged rebinds every row, and each bind selects the rows whose ids are in it.
	 */
	public void selectAll(List<CompanyBrand> selected) {
		mSelectedBrands = selected;
		((BrandsActivity) mContext).hideSelectAllText();
		notifyDataSetChanged();
	}

	/**
	 * Restores the white-tinted shape and the not-selected image, or the white name if that
	 * image's failure was recorded. Unlike selectCampus, it can show the select-all text but never
	 * hides it.
	 */
	private void deselectCampus(Holder viewHolder, int position) {

		if (!mBrands.get(position).isEnabled()) {
			return;
		}

		Drawable d = mContext.getResources().getDrawable(
				R.drawable.brand_round_shape);
		d.setColorFilter(new PorterDuffColorFilter(Color.WHITE,
				PorterDuff.Mode.SRC_IN));
		viewHolder.campusRoot.setBackground(d);

		String url = ImageUtils.getImage2XFullPath(
				mContext,
				ImageUtils.getBrandNotSelectedImagePath(mContext, mBrands
						.get(position).getImageLink()));
		
		if (mBrands.get(position).isdeselectedLogoFailed()) {
			viewHolder.campusRoot.setBackground(mContext.getResources().getDrawable(
					R.drawable.brand_round_shape));
			viewHolder.img.setVisibility(View.GONE);
			viewHolder.text.setVisibility(View.VISIBLE);
			viewHolder.text.setText(mBrands.get(position).getName());
			viewHolder.text.setTextColor(Color.WHITE);
		} else {
			viewHolder.img.setVisibility(View.VISIBLE);
			loadImage(viewHolder.campusRoot, position, viewHolder.img,
					viewHolder.text, url, false);
		}
		viewHolder.img.setTag("notselected");

		int padding = (int) mContext.getResources().getDimension(R.dimen.campus_item_padding);
		if (((BaseActivity) mContext).getTacitApp().getName().toLowerCase().equalsIgnoreCase("fresh rewards")) {
			padding = 0;
		}
		viewHolder.campusRoot.setPadding(padding, padding, padding, padding);
		
		mListener.onCampusSelected(mSelectedBrands);
		
		if (mBrands.size() > mSelectedBrands.size()) {
			((BrandsActivity) mContext).showSelectAllText();
		}

	}

	/**
	 * Returns the live list, the same one that clicks change and selectAll replaces.
	 */
	public List<CompanyBrand> getSelectedCampuses() {
		return mSelectedBrands;
	}

}
