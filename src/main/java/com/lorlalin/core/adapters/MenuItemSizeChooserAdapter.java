/*
 * Binds each Price of the given list to a row and caches the row's two text views in a holder kept
 * as the view's tag, so recycled rows skip the lookups. The list is held by reference, so changes
 * to it show after notifyDataSetChanged.
 */
package com.lorlalin.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.Price;
import com.lorlalin.core.utils.Utils;

import java.util.List;

/**
 * Rows of the price chooser dialog: one per price of a menu item, in list order, showing its size
 * and amount.
 */
public class MenuItemSizeChooserAdapter extends BaseListAdapter {

    private final List<Price> mPrices;
    private final LayoutInflater mInflater;

    public MenuItemSizeChooserAdapter(BaseActivity baseActivity, List<Price> prices) {
        super(baseActivity);
        mPrices = prices;
        mInflater = (LayoutInflater) mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list gives no rows, so the list view asks for no items.
        return mPrices == null ? 0 : mPrices.size();
    }

    @Override
    public Price getItem(int position) {
        return mPrices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the Price's own id, not its position.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and searched; a recycled one already carries its holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_price_chooser, parent, false);
            holder = new ViewHolder();
            holder.sizeTv = (TextView) convertView.findViewById(R.id.price_chooser_size);
            holder.priceTv = (TextView) convertView.findViewById(R.id.price_chooser_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Price price = getItem(position);
        holder.sizeTv.setText(price.getSize());
        holder.priceTv.setText(Utils.formatShortPrice(price.getAmount()));
        return convertView;
    }

    /**
     * Holds the two views found once per inflated row.
     */
    private static class ViewHolder {
        TextView sizeTv;
        TextView priceTv;
    }
}
