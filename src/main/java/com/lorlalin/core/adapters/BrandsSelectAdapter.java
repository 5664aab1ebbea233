/*
 * Shows each brand's selected-state logo as a tile and, on a tap, asks the hosting
 * BrandOffersActivity to fetch offers for that brand. getView inflates a new row on every call,
 * rebuilds the loader options and hands the image to the shared ImageLoader.
 */
package com.lorlalin.core.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BrandOffersActivity;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.ui.widgets.TextView;
import com.lorlalin.core.utils.ImageUtils;

import java.util.List;

public class BrandsSelectAdapter extends BaseAdapter {

	public class Holder {
		ImageView img;
		TextView text;
		public RelativeLayout campusRoot;
	}

	private Context mContext;
	private final LayoutInflater inflater;
	private DisplayImageOptions mDisplayOptions;
	private List<CompanyBrand> mSelectedBrands;
	private List<CompanyBrand> mBrands;

	public BrandsSelectAdapter(Context c, List<CompanyBrand> brands) {
		mContext = c;
		mBrands = brands;
		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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


		// convertView is ignored, so every bind inflates a fresh row; only the logo view of the
		// Holder is filled.
		rowView = inflater.inflate(R.layout.compuses_item_offer, null);
		holder.img = (ImageView) rowView.findViewById(R.id.brand_logo);

		mDisplayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		String url = ImageUtils.getImage2XFullPath(
				mContext,
				ImageUtils.getBrandSelectedImagePath(mBrands
						.get(position).getImageLink()));
		// No loading listener is passed, so a failed load shows no name in place of the logo.
		ImageLoader.getInstance().displayImage(url, holder.img, mDisplayOptions);

		// The click casts the context to BrandOffersActivity, so this adapter works only inside
		// that activity; it passes the brand at this row's captured position.
		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				((BrandOffersActivity)mContext).getOffers(mBrands.get(position));
			}
		});
		
	return rowView;
	}

}
