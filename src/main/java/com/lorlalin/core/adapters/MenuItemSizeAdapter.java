package com.lorlalin.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.Price;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.fragments.OrderHolder;
import com.lorlalin.core.utils.Utils;

/**
 * Rows of the size (price) page of the item options screens: size, price and a mark on the price
 * the order item has. Like MenuItemSizeTileAdapter, every call reads the prices from the host's
 * current order item, so replacing that item and calling notifyDataSetChanged is enough to
 * refresh. The activity must implement OrderHolder.
 */
public class MenuItemSizeAdapter extends BaseListAdapter {

    private int mAccentColor;
    private Restaurant mRestaurant;
    private LayoutInflater mInflater;

    /**
     * The restaurant may be null; calories are then not shown.
     */
    public MenuItemSizeAdapter(BaseActivity baseActivity, Restaurant restaurant, int accentColor) {
        super(baseActivity);
        mRestaurant = restaurant;
        mAccentColor = accentColor;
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
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Price price = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_options_size, parent, false);
            holder = new ViewHolder();
            holder.sizeTv = (TextView) convertView.findViewById(R.id.options_size_name);
            holder.priceTv = (TextView) convertView.findViewById(R.id.options_size_price);
            holder.checkedView = convertView.findViewById(R.id.options_size_checked);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.sizeTv.setText(price.getSize());
        // Calories follow the price only when the count is known and the restaurant shows
        // calories, e.g. "$4.50 (320 Cals)".
        String caloriesString = price.getCalCount() == null ? "" : String.valueOf(price.getCalCount());
        if (!caloriesString.isEmpty() && mRestaurant != null && mRestaurant.getPreferences().getDisplayCalCountFlag()) {
            holder.priceTv.setText(Utils.formatShortPrice(price.getAmount()) + " (" + caloriesString + " Cals)");
        } else {
            holder.priceTv.setText(Utils.formatShortPrice(price.getAmount()));
        }
        holder.priceTv.setTextColor(mAccentColor);

        // The mark matches by id, so a copied Price still shows as selected.
        Price selPrice = ((OrderHolder) mBaseActivity).getOrderItem().getPrice();
        holder.checkedView.setVisibility(selPrice != null && selPrice.getId() == price.getId() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private static class ViewHolder {
        TextView sizeTv;
        TextView priceTv;
        View checkedView;
    }
}
