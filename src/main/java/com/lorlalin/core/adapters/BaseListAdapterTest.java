/*
 * Abstract RecyclerView adapter base for restaurant rows. It keeps the owning activity and the
 * image loader, and it defines a ViewHolder that looks up a row's logo, card-type and order-type
 * icons, address, name and rounded brand image once at creation. Subclasses supply the binding and
 * the item count.
 */
package com.lorlalin.core.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.ui.widgets.RoundedCorner.RoundedImageView;

public abstract class BaseListAdapterTest extends RecyclerView.Adapter<BaseListAdapterTest.ViewHolder> implements Consts {

    protected final BaseActivity mBaseActivity;
    protected final ImageLoader mImageLoader;

    public BaseListAdapterTest(final BaseActivity baseActivity) {
        mBaseActivity = baseActivity;
        // Universal Image Loader's process-wide instance, shared by every adapter that uses it.
        mImageLoader = ImageLoader.getInstance();
    }

    protected static final class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView logoImageView;
        ImageView customerCardType;
        public ImageView takeout,delivery,pay, dinein;
        ScrollView scrollView;
        TextView addressTextView;
        public RoundedImageView companyBrandImageView;
        public TextView name;

        /**
         * Not set by the constructor. It is left for subclasses to assign while binding.
         */
        Restaurant restaurant;
        public ImageView gift;
        public ViewHolder(View rowView){
            super(rowView);
            logoImageView = (ImageView) rowView.findViewById(R.id.logo);

            customerCardType = (ImageView) rowView.findViewById(R.id.customer_card_type);
            takeout = (ImageView) rowView.findViewById(R.id.order_type_takout);
            delivery = (ImageView) rowView.findViewById(R.id.order_type_delivery);
            dinein = (ImageView) rowView.findViewById(R.id.order_type_dinein);
            pay = (ImageView) rowView.findViewById(R.id.ordert_type_pay);

            scrollView = (ScrollView) rowView.findViewById(R.id.scroller);
            addressTextView = (TextView) rowView.findViewById(R.id.address);
            name = (TextView) rowView.findViewById(R.id.name);
            companyBrandImageView = (RoundedImageView) rowView.findViewById(R.id.company_brand_view);
            // The rounding is applied once per holder at creation, so every row has the same 50f
            // corner radius.
            companyBrandImageView.setCornerRadius(50f);
            // gift refers to the same view as customerCardType, because both look up
            // R.id.customer_card_type.
            gift = (ImageView) rowView.findViewById(R.id.customer_card_type);
        }
    }
}
