/*
 * Renders a two-level restaurant search list in which each group row is a restaurant and its
 * children are further restaurants shown beneath it. It reuses the inflater, image loader and
 * image options inherited from RestaurantExpandableListAdapter. getGroupView and getChildView each
 * recycle a row through a view holder kept as the row's tag, then fill in the logo, the name, the
 * address with distance, a status banner and the order-type icons from the Restaurant. Tapping a
 * restaurant row applies its brand colours when both colours are set, opens DetailActivity through
 * startDetailActivity and finishes the current activity. Group rows that have children also get an
 * expand/collapse row that drives the parent ExpandableListView.
 */
package com.lorlalin.core.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.new_arch.details.DetailActivity;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * Used to create adapter object for restaurant search list
 */
public class RestaurantExpandableListAdapterV2 extends RestaurantExpandableListAdapter {

    /**
     * Hands everything to the parent constructor; this class keeps no state of its own.
     */
    public RestaurantExpandableListAdapterV2(BaseActivity activity, List<Restaurant> groups, HashMap<Restaurant, List<Restaurant>> children) {
        super(activity, groups, children);
    }

    @Override
    protected int getDefaultImageResId() {
        // Supplies the placeholder drawable through this hook; both bind methods below also set
        // the same drawable directly when a restaurant has no landing-page logo.
        return R.drawable.restaurant_placeholder;
    }

    /**
     * Moves every row currently attached to listView that contains a view with id scroller by one
     * pixel: upward (negative y) when isScrollUp is true, downward otherwise. Only rows present as
     * list children are touched, rows without a scroller are skipped, and smoothScrollBy animates
     * the step instead of jumping.
     */
    public void scroll(boolean isScrollUp, AbsListView listView) {
        if (listView.getChildCount() > 0) {
            int scrollOffset = 1;
            for (int i = 0; i < listView.getChildCount(); i++) {
                View child = listView.getChildAt(i);
                ScrollView scroller = (ScrollView) child.findViewById(R.id.scroller);
                if (scroller != null) {
                    scroller.smoothScrollBy(0, isScrollUp ? -scrollOffset : scrollOffset);
                }
            }
        }
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        final GroupViewHolder viewHolder;
        View rowView;
        // A null convertView means there is no recycled row, so the layout is inflated and each
        // child view is looked up once and cached in a GroupViewHolder stored as the row's tag;
        // recycled rows read the holder back and skip findViewById.
        if (convertView == null) {
            rowView = mInflater.inflate(R.layout.list_item_restaurant_group, parent, false);
            viewHolder = new GroupViewHolder();
            viewHolder.logoImageView = (ImageView) rowView.findViewById(R.id.logo);
            viewHolder.nameTextView = (TextView) rowView.findViewById(R.id.name);
            viewHolder.addressTextView = (TextView) rowView.findViewById(R.id.address);
            viewHolder.takeout = (ImageView) rowView.findViewById(R.id.order_type_takout);
            viewHolder.delivery = (ImageView) rowView.findViewById(R.id.order_type_delivery);
            viewHolder.pay = (ImageView) rowView.findViewById(R.id.ordert_type_pay);
            viewHolder.dinein = (ImageView) rowView.findViewById(R.id.order_type_dinein);
            viewHolder.expandRowText = (TextView) rowView.findViewById(R.id.row_expand_rest);
            viewHolder.expandCloseImage = (ImageView) rowView.findViewById(R.id.expand_close_image);
            viewHolder.restaurantRowView = (ViewGroup) rowView.findViewById(R.id.group_restaurant_row);
            viewHolder.expandRowView = (ViewGroup) rowView.findViewById(R.id.expand_close_row);
            viewHolder.commingSoonTxt = (TextView) rowView.findViewById(R.id.comming_soon_txt);
            viewHolder.commingSoon = (RelativeLayout) rowView.findViewById(R.id.comming_soon);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (GroupViewHolder) rowView.getTag();
        }

        final Restaurant restaurant = getGroup(groupPosition);

        final DigitalAsset da = restaurant.getLandingPageLogoDigitalAssets();
        // Without a landing-page logo the placeholder is set directly, so a recycled row does not
        // keep the previous restaurant's logo.
        if (da != null) {
            mImageLoader.displayImage(ImageUtils.getImageD2XFullPath(mBaseActivity, da), viewHolder.logoImageView, mOptions);
        } else {
            viewHolder.logoImageView.setImageDrawable(mBaseActivity.getResources().getDrawable(R.drawable.restaurant_placeholder));
        }

        viewHolder.nameTextView.setText(restaurant.getName());
        final Address restaurantAddress = restaurant.getAddress();
        if (restaurantAddress != null && !TextUtils.isEmpty(restaurantAddress.getAddressLine1())) {
            // show distance if available
            if (restaurant.getDistance() > 0) {
                viewHolder.addressTextView.setText(restaurantAddress.getAddressLine1() + " - " + Utils.approximate(restaurant.getDistance() / 1000.0) + " " + mBaseActivity.getString(R.string.part_landing_value_distance_measuring));
            } else {
                viewHolder.addressTextView.setText(restaurantAddress.getAddressLine1());
            }
        } else {
            if (restaurant.getDistance() > 0) {
                viewHolder.addressTextView.setText(Utils.approximate(restaurant.getDistance() / 1000.0) + " " + mBaseActivity.getString(R.string.part_landing_value_distance_measuring));
            } else {
                viewHolder.addressTextView.setText(""); // blank it out so a recycled row shows no stale text
            }
        }

        // Browse-only takes priority over closed, so when both flags are true the banner shows the
        // coming-soon text. The final else hides the banner, which resets a row recycled from a
        // closed or browse-only restaurant. getPreferences() is dereferenced without a null check,
        // so every Restaurant bound here needs non-null preferences.
        if (restaurant.getPreferences().getBrowseOnlyFlag() || restaurant.getClosedFlag()) {
            viewHolder.commingSoon.setVisibility(View.VISIBLE);
        }
        if (restaurant.getPreferences().getBrowseOnlyFlag()) {
            viewHolder.commingSoon.setVisibility(View.VISIBLE);
            viewHolder.commingSoonTxt.setText(mBaseActivity.getResources().getString(R.string.comming_soon));
        } else if (restaurant.getClosedFlag()) {
            viewHolder.commingSoon.setVisibility(View.VISIBLE);
            viewHolder.commingSoonTxt.setText(mBaseActivity.getResources().getString(R.string.title_closed));
        } else {
            viewHolder.commingSoon.setVisibility(View.GONE);
        }

        // Each order-type icon is set to VISIBLE or GONE on every bind because the row may be
        // recycled from a restaurant with other options. The dine-in icon shows for either
        // in-restaurant ordering or quick ordering.
        if (restaurant.getPreferences().getTakeOutFlag()) {
            viewHolder.takeout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.takeout.setVisibility(View.GONE);
        }
        if (restaurant.getPreferences().getPayAtCounterFlag()) {
            viewHolder.pay.setVisibility(View.VISIBLE);
        } else {
            viewHolder.pay.setVisibility(View.GONE);
        }
        if (restaurant.getPreferences().getDeliveryFlag()) {
            viewHolder.delivery.setVisibility(View.VISIBLE);
        } else {
            viewHolder.delivery.setVisibility(View.GONE);
        }
        if (restaurant.getPreferences().getInRestaurantOrderFlag() || restaurant.getPreferences().getQuickOrderFlag()) {
            viewHolder.dinein.setVisibility(View.VISIBLE);
        } else {
            viewHolder.dinein.setVisibility(View.GONE);
        }
        // The listener is replaced on each bind, and when tapped it looks the restaurant up again
        // by groupPosition instead of using the restaurant variable.
        viewHolder.restaurantRowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(mBaseActivity);
                // Brand colours are applied only when the accent and primary strings are both
                // non-null and non-empty. Color.parseColor throws IllegalArgumentException for any
                // string it cannot parse as a colour.
                if (getGroup(groupPosition).getCompanyBrand() != null && getGroup(groupPosition).getCompanyBrand().getAccentColor() != null && !getGroup(groupPosition).getCompanyBrand().getAccentColor().isEmpty()) {
                    if(getGroup(groupPosition).getCompanyBrand().getPrimaryColor()!=null && !getGroup(groupPosition).getCompanyBrand().getPrimaryColor().isEmpty()) {
                        Utils.setBarColor(Color.parseColor(getGroup(groupPosition).getCompanyBrand().getPrimaryColor()), mBaseActivity);
                        Utils.setBrandActiveColor(Color.parseColor(getGroup(groupPosition).getCompanyBrand().getAccentColor()), mBaseActivity);
                    }
                }
                // Finishing the hosting activity right after opening DetailActivity takes this
                // list off the back stack, so going back from details does not return here.
                startDetailActivity(getGroup(groupPosition));
                mBaseActivity.finish();
            }
        });
        // Groups without children hide the expand row completely. Otherwise its label is the "and"
        // string, the child count and the other-location string, so a group with 3 children shows
        // 3 between the two strings.
        if (getChildrenCount(groupPosition) == 0) {
            viewHolder.expandRowView.setVisibility(View.GONE);
        } else {
            viewHolder.expandRowView.setVisibility(View.VISIBLE);
            viewHolder.expandRowText.setText(mBaseActivity.getString(R.string.part_landing_and) + " " + getChildrenCount(groupPosition) + " " + mBaseActivity.getString(R.string.part_landing_other_location));

            final Drawable expand = mBaseActivity.getResources().getDrawable(R.drawable.icon_expand);
            final Drawable contract = mBaseActivity.getResources().getDrawable(R.drawable.icon_contract);

            // mutate() gives each drawable its own state before the colour filter is applied;
            // without it the tint would land on the constant state shared by every drawable loaded
            // from the same resource. SRC_IN paints mgn_primary over the icon's shape and keeps
            // its alpha.
            expand.mutate();
            expand.setColorFilter(new PorterDuffColorFilter(mBaseActivity.getResources().getColor(R.color.mgn_primary), PorterDuff.Mode.SRC_IN));
            contract.mutate();

            contract.setColorFilter(new PorterDuffColorFilter(mBaseActivity.getResources().getColor(R.color.mgn_primary), PorterDuff.Mode.SRC_IN));

            // The icon follows the isExpanded value passed in for this bind.
            if (!isExpanded) {
                viewHolder.expandCloseImage.setImageDrawable(expand);
            } else {
                viewHolder.expandCloseImage.setImageDrawable(contract);
            }
            viewHolder.expandRowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isExpanded is the value captured when this row was bound, so the tap swaps
                    // the icon at once and asks the list to expand or collapse from that state.
                    // The cast requires parent to be an ExpandableListView; any other parent
                    // throws ClassCastException.
                    if (!isExpanded) {
                        viewHolder.expandCloseImage.setImageDrawable(contract);
                        ((ExpandableListView) parent).expandGroup(groupPosition);
                    } else {
                        viewHolder.expandCloseImage.setImageDrawable(expand);
                        ((ExpandableListView) parent).collapseGroup(groupPosition);
                    }
                }
            });
        }
        return rowView;
    }

    /**
     * Starts the detail activity
     * This passes restaurant information to DetailActivity
     */
    private void startDetailActivity(Restaurant restaurant) {
        // Restaurant must implement Parcelable or the cast below throws ClassCastException. The
        // extra keys are literal strings, so any reader of this Intent must use the same spelling.
        final Intent intent = new Intent(mBaseActivity, DetailActivity.class);
        intent.putExtra("restaurant", (Parcelable) restaurant);
        intent.putExtra("menuType", MENU_TYPE_NONE);
        intent.putExtra("favorite_flag", restaurant.isFavoriteFlag());
        // A null options bundle starts the activity with no transition options.
        ActivityCompat.startActivity(mBaseActivity, intent, null);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder viewHolder;
        View rowView;
        if (convertView == null) {
            rowView = mInflater.inflate(R.layout.list_item_restaurant, parent, false);
            viewHolder = new ChildViewHolder();
            viewHolder.logoImageView = (ImageView) rowView.findViewById(R.id.logo);
            viewHolder.nameTextView = (TextView) rowView.findViewById(R.id.name);
            viewHolder.addressTextView = (TextView) rowView.findViewById(R.id.address);
            viewHolder.takeout = (ImageView) rowView.findViewById(R.id.order_type_takout);
            viewHolder.delivery = (ImageView) rowView.findViewById(R.id.order_type_delivery);
            viewHolder.pay = (ImageView) rowView.findViewById(R.id.ordert_type_pay);
            viewHolder.dinein = (ImageView) rowView.findViewById(R.id.order_type_dinein);
            viewHolder.commingSoonTxt = (TextView) rowView.findViewById(R.id.comming_soon_txt);
            viewHolder.commingSoon = (RelativeLayout) rowView.findViewById(R.id.comming_soon);

            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (ChildViewHolder) rowView.getTag();
        }

        final Restaurant restaurant = getChild(groupPosition, childPosition);

        if (restaurant.getPreferences().getBrowseOnlyFlag() || restaurant.getClosedFlag()) {
            viewHolder.commingSoon.setVisibility(View.VISIBLE);
        }
        if (restaurant.getPreferences().getBrowseOnlyFlag()) {
            viewHolder.commingSoon.setVisibility(View.VISIBLE);
            viewHolder.commingSoonTxt.setText(mBaseActivity.getResources().getString(R.string.comming_soon));
        } else if (restaurant.getClosedFlag()) {
            viewHolder.commingSoon.setVisibility(View.VISIBLE);
            viewHolder.commingSoonTxt.setText(mBaseActivity.getResources().getString(R.string.title_closed));
        } else {
            viewHolder.commingSoon.setVisibility(View.GONE);
        }

        final DigitalAsset da = restaurant.getLandingPageLogoDigitalAssets();
        if (da != null) {
            mImageLoader.displayImage(ImageUtils.getImageD2XFullPath(mBaseActivity, da), viewHolder.logoImageView, mOptions);
        } else {
            viewHolder.logoImageView.setImageDrawable(mBaseActivity.getResources().getDrawable(R.drawable.restaurant_placeholder));
        }

        viewHolder.nameTextView.setText(restaurant.getName());
        final Address restaurantAddress = restaurant.getAddress();

        if (restaurantAddress != null && !TextUtils.isEmpty(restaurantAddress.getAddressLine1())) {
            // show distance if available
            if (restaurant.getDistance() > 0) {
                viewHolder.addressTextView.setText(restaurantAddress.getAddressLine1() + " - " + Utils.approximate(restaurant.getDistance() / 1000.0) + " " + mBaseActivity.getString(R.string.part_landing_value_distance_measuring));
            } else {
                viewHolder.addressTextView.setText(restaurantAddress.getAddressLine1());
            }
        } else {
            if (restaurant.getDistance() > 0) {
                viewHolder.addressTextView.setText(Utils.approximate(restaurant.getDistance() / 1000.0) + " " + mBaseActivity.getString(R.string.part_landing_value_distance_measuring));
            } else {
                viewHolder.addressTextView.setText(""); // blank it out so a recycled row shows no stale text
            }
        }

        if (restaurant.getPreferences().getTakeOutFlag()) {
            viewHolder.takeout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.takeout.setVisibility(View.GONE);
        }
        if (restaurant.getPreferences().getPayAtCounterFlag()) {
            viewHolder.pay.setVisibility(View.VISIBLE);
        } else {
            viewHolder.pay.setVisibility(View.GONE);
        }
        if (restaurant.getPreferences().getDeliveryFlag()) {
            viewHolder.delivery.setVisibility(View.VISIBLE);
        } else {
            viewHolder.delivery.setVisibility(View.GONE);
        }
        if (restaurant.getPreferences().getInRestaurantOrderFlag() || restaurant.getPreferences().getQuickOrderFlag()) {
            viewHolder.dinein.setVisibility(View.VISIBLE);
        } else {
            viewHolder.dinein.setVisibility(View.GONE);
        }

        // Unlike the group row, the whole child row is clickable, and the listener uses the
        // restaurant captured at bind time. Colours are applied only when the brand, its accent
        // colour and its primary colour are all present, as on the group row.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboard(mBaseActivity);
                if(restaurant.getCompanyBrand()!=null) {
                    if (restaurant.getCompanyBrand().getAccentColor() != null && !restaurant.getCompanyBrand().getAccentColor().isEmpty()) {
                        if(restaurant.getCompanyBrand().getPrimaryColor()!=null && !restaurant.getCompanyBrand().getPrimaryColor().isEmpty()) {
                            Utils.setBarColor(Color.parseColor(restaurant.getCompanyBrand().getPrimaryColor()), mBaseActivity);
                            if(restaurant.getCompanyBrand().getAccentColor()!=null && !restaurant.getCompanyBrand().getAccentColor().isEmpty()) {
                                Utils.setBrandActiveColor(Color.parseColor(restaurant.getCompanyBrand().getAccentColor()), mBaseActivity);
                            }
                        }
                    }
                }
                startDetailActivity(restaurant);
                 mBaseActivity.finish();
            }
        });



        return rowView;
    }

    /**
     * Group row views looked up once at inflation, so rebinding a recycled row needs no
     * findViewById calls.
     */
    static class GroupViewHolder {
        ImageView logoImageView;
        TextView nameTextView;
        TextView addressTextView;
        TextView expandRowText;
        ImageView expandCloseImage;
        ViewGroup restaurantRowView;
        ViewGroup expandRowView;
        ImageView takeout;
        ImageView delivery;
        ImageView pay;
        ImageView dinein;
        public TextView commingSoonTxt;
        public RelativeLayout commingSoon;
    }

    /**
     * Like GroupViewHolder but without the expand-row views, since child rows have none.
     */
    static class ChildViewHolder {
        ImageView logoImageView;
        TextView nameTextView;
        TextView addressTextView;
        ImageView takeout;
        ImageView delivery;
        ImageView pay;
        ImageView dinein;
        public TextView commingSoonTxt;
        public RelativeLayout commingSoon;
    }

}
