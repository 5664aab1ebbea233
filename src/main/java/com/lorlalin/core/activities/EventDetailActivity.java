/*
 * Shows one event's name, description and image, read from the launching intent's "EventName",
 * "EventDescription" and "EventAssetsLink" extras. When no image link is passed, it falls back to
 * the restaurant's first digital asset, then to its logo asset, then to a bundled placeholder. Any
 * image that came from a URL opens full size in a dialog when tapped.
 */
package com.lorlalin.core.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.fragments.dialogs.ImageDialog;
import com.lorlalin.core.utils.ImageUtils;

public class EventDetailActivity extends BaseRestaurantActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_event_detail);

		// Image source priority is explicit link, first restaurant digital asset, logo asset, then
		// the no_photo drawable. Only the first three set a URL.
		DisplayImageOptions options = getDefaultImageOptions();
		final String name = getIntent().getStringExtra("EventName");
		final String description = getIntent().getStringExtra(
				"EventDescription");
		final String imgUrl = getIntent().getStringExtra(
				"EventAssetsLink");

		TextView eventName = findTextView(R.id.event_name);
		eventName.setText(name);

		TextView nownDetailLabel = findTextView(R.id.event_description);
		nownDetailLabel.setText(description);
		ImageView nowInfoImg = findImageView(R.id.event_image);
		// Assigned exactly once in each branch below so it can be final and captured by the click
		// listener.
		final String url;
		Restaurant mRestaurant = getRestaurant();

		if (imgUrl != null) {
			ImageLoader.getInstance().displayImage(imgUrl, nowInfoImg,
					options);
			url = imgUrl;
		} else if (mRestaurant.getDigitalAssets() != null
				&& mRestaurant.getDigitalAssets().size() > 0) {
			url = ImageUtils.getImageD2XFullPath(this,
					mRestaurant.getDigitalAssets().get(0));
			ImageLoader.getInstance().displayImage(url, nowInfoImg,
					options);
		} else if (mRestaurant.getLogoDigitalAssets() != null) {
			url = ImageUtils.getImageD2XFullPath(this, mRestaurant.getLogoDigitalAssets());
			ImageLoader.getInstance().displayImage(url, nowInfoImg,
					options);
		} else {
			url = null;
			nowInfoImg.setImageResource(R.drawable.no_photo);
		}
		// The placeholder branch leaves url null, so the bundled no_photo image gets no click
		// handler.
		if (url != null) {
			nowInfoImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageDialog.newInstance(url).show(
							EventDetailActivity.this);
				}
			});
		}
	}

	@Override
	public String getTrackableName() {
		return "CurrentEventDetails";
	}
}
