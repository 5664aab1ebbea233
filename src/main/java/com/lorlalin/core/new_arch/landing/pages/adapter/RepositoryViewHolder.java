/*
 * Binds one restaurant row, either in a list or as a standalone card, and turns taps on it into
 * position callbacks. The presenter drives it through the row view setters, which set text, load
 * images with Picasso and toggle icon visibility. Taps on the row and on the favourite icon share
 * one handler, which reports the position to the listener; a single-card holder always reports 0.
 */
package com.lorlalin.core.new_arch.landing.pages.adapter;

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

/**
 * Holder to bind the views on the {@link RecyclerView}
 */
public class RepositoryViewHolder extends RecyclerView.ViewHolder
        implements RepositoryRowView, View.OnClickListener {

    /**
     * Dereferenced on every accepted tap, so it must not be null.
     */
    private final ItemClickListener mListener;
    /**
     * True for the standalone card, whose holder the fragment builds outside any adapter and so
     * has no adapter position to report.
     */
    private boolean mIsForSingleView;

    ImageView mMainPicIv;
    TextView mTitleTv, mAddressTv;
    ImageView mFavouriteIv, mOrderTypeTakOutIv, mOrderTypeDineInIv,
            mOrderTypeDeliveryIv, mOrderTypePayIv, mCustomerCardTypeIv;
    private final TextView mCommingSoonTv;
    private final TextView mNewsTv;
    private final ImageView mCompanyBrandIv;

    /**
     * Each looked-up id must exist in the given layout, because the views are used later without
     * null checks.
     */
    public RepositoryViewHolder(final View itemView,
                                final ItemClickListener listener,
                                boolean isForSingleView) {
        super(itemView);
        mListener = listener;
        mMainPicIv = (ImageView) itemView.findViewById(R.id.restaurant_iv);
        mTitleTv = (TextView) itemView.findViewById(R.id.title_tv);
        mAddressTv = (TextView) itemView.findViewById(R.id.address_tv);
        mCommingSoonTv = (TextView) itemView.findViewById(R.id.comming_soon_tv);
        mNewsTv = (TextView) itemView.findViewById(R.id.news_tv);
        mFavouriteIv = (ImageView) itemView.findViewById(R.id.favourite_iv);
        mOrderTypeTakOutIv = (ImageView) itemView.findViewById(R.id.order_type_takout_iv);
        mOrderTypeDineInIv = (ImageView) itemView.findViewById(R.id.order_type_dinein_iv);
        mOrderTypeDeliveryIv = (ImageView) itemView.findViewById(R.id.order_type_delivery_iv);
        mOrderTypePayIv = (ImageView) itemView.findViewById(R.id.ordert_type_pay_iv);
        mCustomerCardTypeIv = (ImageView) itemView.findViewById(R.id.customer_card_type_iv);
        mCompanyBrandIv = (ImageView) itemView.findViewById(R.id.company_brand_iv);

        mIsForSingleView = isForSingleView;

        itemView.setOnClickListener(this);
        // The favourite icon shares this handler, and onClick tells the two apart by view id.
        mFavouriteIv.setOnClickListener(this);
    }

    @Override
    public void setPicture(DigitalAsset digitalAsset) {
        Context context = mMainPicIv.getContext();
        // ImageUtils builds the full URL from the asset; the placeholder shows until the image
        // loads.
        String url = ImageUtils.getImageD2XFullPath(context, digitalAsset);

        // noFade skips Picasso's fade-in, so rebinding a recycled row swaps images at once.
        Picasso.with(context)
                .load(url)
                .noFade()
                .placeholder(R.drawable.restaurant_placeholder)
                .into(mMainPicIv);
    }

    @Override
    public void setCompanyBrandLogo(String part) {
        Context context = mCompanyBrandIv.getContext();
        // ImageUtils resolves the part to a full URL, and the loaded logo is drawn through the
        // rounded-corners transformation.
        String url = ImageUtils.getImage2XFullPath(context, part);

        Picasso.with(context)
                .load(url)
                .noFade()
                .transform(new RoundedCornersTransformation(5, 5))
                .into(mCompanyBrandIv);
    }

    @Override
    public void setTitle(String title) {
        mTitleTv.setText(
                title
        );
    }

    @Override
    public void setAddress(String address, boolean isAddDistanceSuffix) {
        // When the flag is set, the address fills the distance string resource's argument;
        // otherwise it is shown as given.
        mAddressTv.setText(
                isAddDistanceSuffix ? mAddressTv.getContext().getResources().getString(
                        R.string.part_landing_value_distance_measuring_inline, address) : address
        );
    }

    @Override
    public void setNews(String news) {
        mNewsTv.setText(
                news
        );
    }

    @Override
    public void setTextComingOrClosed(boolean isCommingSoonText) {
        // True shows the coming-soon text and false the closed text; visibility is set separately.
        mCommingSoonTv.setText(isCommingSoonText ? R.string.comming_soon : R.string.title_closed);
    }

    @Override
    public void setShowComingOrClosed(boolean isShow) {
        // Uses GONE rather than INVISIBLE, so the hidden label takes no layout space; the icon
        // setters below work the same way.
        mCommingSoonTv.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setShowOrderTypeTakeout(boolean isShow) {
        mOrderTypeTakOutIv.setVisibility(isShow ? View.VISIBLE : View.GONE );
    }

    @Override
    public void setShowOrderTypeDineIn(boolean isShow) {
        mOrderTypeDineInIv.setVisibility(isShow ? View.VISIBLE : View.GONE );
    }

    @Override
    public void setShowOrderTypeDelivery(boolean isShow) {
        mOrderTypeDeliveryIv.setVisibility(isShow ? View.VISIBLE : View.GONE );
    }

    @Override
    public void setShowOrderTypePay(boolean isShow) {
        mOrderTypePayIv.setVisibility(isShow ? View.VISIBLE : View.GONE );
    }

    @Override
    public void setShowLoyaltyOrGift(boolean isShow) {
        mCustomerCardTypeIv.setVisibility(isShow ? View.VISIBLE : View.GONE );
    }

    @Override
    public void setFavouriteEnable(boolean isEnable) {
        // Filled star when enabled, outline otherwise; only the image changes, and the icon stays
        // clickable.
        mFavouriteIv.setImageResource(isEnable ? R.drawable.star : R.drawable.star_outline);
    }

    @Override
    public void onClick(View view) {
        // getAdapterPosition returns NO_POSITION while the holder is detached or its adapter has
        // pending changes, and such taps are dropped; the card avoids this by using 0.
        int position = (mIsForSingleView) ? 0 : getAdapterPosition();
        if(position != RecyclerView.NO_POSITION){
            // The favourite icon reports onFavouriteClick, and a tap anywhere else on the row
            // reports onItemClick.
            if(view.getId() == R.id.favourite_iv){
                mListener.onFavouriteClick(position);
            } else {
                mListener.onItemClick(position);
            }
        }
    }
}
