/*
 * Binds one row of a list to data pushed in through the RepositoryRowView setters: a
 * Picasso-loaded picture and brand logo, title, address, news text, a coming-soon or closed label,
 * order-type icons and a favourite star. The constructor looks up every child view once and keeps
 * them in fields, so each setter only updates an existing view. Clicks on the row and on the
 * favourite icon both reach onClick, which turns them into a position and calls the
 * ItemClickListener.
 */
package com.lorlalin.core.activities.landing.new_vision.pages.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.ui.picasso.transormations.RoundedCornersTransformation;
import com.lorlalin.core.ui.widgets.TextView;
import com.lorlalin.core.utils.ImageUtils;

public class RepositoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RepositoryRowView {

	private final ItemClickListener itemClickListener;
	private final TextView commingSoonText;
	private final TextView newsText;
	private final ImageView companyBrandLogo;
	ImageView restaurantImage;
	TextView titleText;
	TextView addressText;

	ImageView favouriteIcon;
	ImageView takeoutIcon;
	ImageView dineInIcon;
	ImageView deliveryIcon;
	ImageView payIcon;
	ImageView loyaltyOrGiftIcon;
	/**
	 * When true, onClick reports position 0 instead of asking RecyclerView for the adapter
	 * position.
	 */
	private boolean singleView;

	public RepositoryViewHolder(final View itemView, final ItemClickListener listener, boolean isForSingleView) {
		super(itemView);
		itemClickListener = listener;
		restaurantImage = (ImageView)itemView.findViewById(R.id.restaurant_iv);
		titleText = (TextView)itemView.findViewById(R.id.title_tv);
		addressText = (TextView)itemView.findViewById(R.id.address_tv);

		commingSoonText = (TextView)itemView.findViewById(R.id.comming_soon_tv);
		newsText = (TextView)itemView.findViewById(R.id.news_tv);
		favouriteIcon = (ImageView)itemView.findViewById(R.id.favourite_iv);
		takeoutIcon = (ImageView)itemView.findViewById(R.id.order_type_takout_iv);
		dineInIcon = (ImageView)itemView.findViewById(R.id.order_type_dinein_iv);
		deliveryIcon = (ImageView)itemView.findViewById(R.id.order_type_delivery_iv);
		payIcon = (ImageView)itemView.findViewById(R.id.ordert_type_pay_iv);
		loyaltyOrGiftIcon = (ImageView)itemView.findViewById(R.id.customer_card_type_iv);
		companyBrandLogo = (ImageView)itemView.findViewById(R.id.company_brand_iv);

		this.singleView = isForSingleView;
		// One listener serves both the row and the favourite icon, and onClick tells them apart by
		// view id.
		itemView.setOnClickListener(RepositoryViewHolder.this);
		favouriteIcon.setOnClickListener(RepositoryViewHolder.this);
	}

	@Override
	public void setPicture(DigitalAsset digitalAsset) {
		Context context = restaurantImage.getContext();
		String d2xUrl = ImageUtils.getImageD2XFullPath(context, digitalAsset);
		// The restaurant placeholder shows until the image arrives, and noFade swaps the image in
		// without an animation.
		Picasso.with(context).load(d2xUrl).noFade().placeholder(R.drawable.restaurant_placeholder).
				into(restaurantImage);
	}

	@Override
	public void setCompanyBrandLogo(String url) {
		Context context = companyBrandLogo.getContext();
		String imageFullUri = ImageUtils.getImage2XFullPath(context, url);
		// The logo gets a rounded-corner transformation and no placeholder.
		Picasso.with(context).load(imageFullUri).noFade().transform(new RoundedCornersTransformation(5 ,5))
				.into(companyBrandLogo);
	}
	@Override
	public void setTitle(String title) {
		titleText.setText(title);
	}
	
	@Override
	public void setAddress(String address, boolean addDistanceSuffixProtocol) {
		String resultAddress = address;
		// With the flag set, the address becomes the format argument of the distance string
		// resource instead of being shown as it is.
		if (addDistanceSuffixProtocol) {
			Context context = addressText.getContext();
			resultAddress = context.getResources().getString(R.string.part_landing_value_distance_measuring_inline, address);
		}
		addressText.setText(resultAddress);
	}

	@Override
	public void setNews(String news) {
		newsText.setText(news);
	}

	@Override
	public void setTextComingOrClosed(boolean isCommingsoonFlag) {
		// This only chooses the text: true gives the coming-soon string and false the closed
		// string. Whether the label shows at all is set separately by setShowComingOrClosed.
		commingSoonText.setText(isCommingsoonFlag ? R.string.comming_soon : R.string.closed);
	}

	@Override
	public void setShowComingOrClosed(boolean isShow) {
		// The view is set to GONE rather than INVISIBLE, so a hidden label or icon also gives up
		// its space in the layout. The order-type and loyalty setters below follow the same rule.
		commingSoonText.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setShowOrderTypeTakeout(boolean isShow) {
		takeoutIcon.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setShowOrderTypeDineIn(boolean isShow) {
		dineInIcon.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setShowOrderTypeDelivery(boolean isShow) {
		deliveryIcon.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setShowOrderTypePay(boolean isShow) {
		payIcon.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void setShowLoyaltyOrGift(boolean isShow) {
		loyaltyOrGiftIcon.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setFavouriteEnable(boolean isEnable) {
		// The filled star marks an enabled favourite, and the outline marks a disabled one.
		favouriteIcon.setImageResource(isEnable ? R.drawable.star : R.drawable.star_outline);
	}

	@Override
	public void onClick(final View v) {
		// getAdapterPosition returns NO_POSITION when the holder's item was removed or the adapter
		// has pending updates, and such a click is dropped. The fixed 0 of single view never
		// matches it.
		int position = singleView ? 0 : getAdapterPosition();
		if (position != RecyclerView.NO_POSITION) {
			if (v.getId() == R.id.favourite_iv) {
				itemClickListener.onFavouriteClick(position);
			} else {
				itemClickListener.onItemClick(position);
			}
		}
	}
}
