/*
 * Adapter for the size grid. It keeps no list of its own: each call re-reads the prices and the
 * selected price from the host activity's order item, so notifyDataSetChanged shows a changed
 * selection at once. Each tile shows the size, the formatted amount in the accent colour, calories
 * when allowed, and a check mark on the price whose id matches the order item's price. The
 * activity passed in must implement OrderHolder.
 */
package com.lorlalin.core.options.tile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.adapters.BaseListAdapter;
import com.lorlalin.core.api.model.Price;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.fragments.OrderHolder;
import com.lorlalin.core.ui.picasso.transormations.RoundedCornersTransformation;
import com.lorlalin.core.utils.Utils;

public class MenuItemSizeTileAdapter extends BaseListAdapter {


    private int mAccentColor;
    Restaurant mRestaurant;
    private LayoutInflater mInflater;

    public MenuItemSizeTileAdapter(BaseActivity baseActivity, Restaurant restaurant, int accentColor) {
        super(baseActivity);
        mRestaurant = restaurant;
        mAccentColor = accentColor;
        // mBaseActivity is set by the superclass constructor, so it is usable here.
        mInflater = (LayoutInflater) mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return ((OrderHolder) mBaseActivity).getOrderItem().getMenuItem().getPrices().size();
    }

    @Override
    public Price getItem(int position) {
        return ((OrderHolder) mBaseActivity).getOrderItem().getMenuItem().getPrices().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from Utils.getId on the price rather than from the position.
        return Utils.getId(((OrderHolder) mBaseActivity).getOrderItem().getMenuItem().getPrices().get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        Price price = getItem(position);
        // Reuses a recycled tile's holder so the child views are looked up only once per inflated
        // view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_options_size_tile, null);
            holder = new ViewHolder();
            holder.sizeTv = (TextView) convertView.findViewById(R.id.size);
            holder.priceTv = (TextView) convertView.findViewById(R.id.price);
            holder.picIv = (ImageView) convertView.findViewById(R.id.pic_iv);
            holder.checkedView = convertView.findViewById(R.id.checked_v);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every tile loads the same drawable, cropped to 140 dp square with 12 dp rounded corners.
        Picasso.with(mBaseActivity)
                .load(R.drawable.blurred_bg_temp)
                .resize(Utils.dpToPx(mBaseActivity, 140), Utils.dpToPx(mBaseActivity, 140))
                .centerCrop()
                .transform(new RoundedCornersTransformation(Utils.dpToPx(mBaseActivity, 12), 0))
                .into(holder.picIv);

        holder.sizeTv.setText(price.getSize());
        String caloriesString = price.getCalCount() == null ? "" : String.valueOf(price.getCalCount());
        // Calories are shown only when the count is non-null, the restaurant is known and its
        // preferences enable it, giving the formatted amount followed by " (250 Cals)" for a count
        // of 250.
        if (!caloriesString.isEmpty() && mRestaurant != null && mRestaurant.getPreferences().getDisplayCalCountFlag()) {
            holder.priceTv.setText(Utils.formatShortPrice(price.getAmount()) + " (" + caloriesString + " Cals)");
        } else {
            holder.priceTv.setText(Utils.formatShortPrice(price.getAmount()));
        }
        holder.priceTv.setTextColor(mAccentColor);

        // Prices are matched by id rather than by reference, so a different instance with the same
        // id still shows as checked.
        Price selPrice = ((OrderHolder) mBaseActivity).getOrderItem().getPrice();
        if (selPrice != null && selPrice.getId() == price.getId()) {
            holder.checkedView.setVisibility(View.VISIBLE);
        } else {
            holder.checkedView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView sizeTv;
        TextView priceTv;
        ImageView picIv;
        View checkedView;
    }
}
