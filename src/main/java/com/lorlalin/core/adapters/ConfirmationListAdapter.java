/*
 * Fills the order confirmation list with one row per ordered item: its name and price, then a
 * sub-row for each option that carries a price, then a discount line when there is one. Rows are
 * recycled through a ViewHolder kept in the row tag, so every bind must set or hide each part
 * itself. Each price comes from Utils.getPriceValue and is shown through Utils.formatBillPrice.
 */
package com.lorlalin.core.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.utils.Utils;

import java.util.List;

public class ConfirmationListAdapter extends BaseListAdapter {

    private final LayoutInflater mInflater;
    private final List<OrderMenuItem> mOrderMenuItems;
    private Activity mActivity;

    public ConfirmationListAdapter(BaseActivity pActivity, List<OrderMenuItem> pOrderMenuItems) {
        super(pActivity);

        mInflater = (LayoutInflater) mBaseActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mOrderMenuItems = pOrderMenuItems;
        mActivity = pActivity;
    }

    protected Activity getActivity() {
        return mActivity;
    }

    @Override
    public int getCount() {
        return mOrderMenuItems.size();
    }

    @Override
    public OrderMenuItem getItem(int position) {
        return mOrderMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the item's own getId, not its position, so two entries with the same id
        // report the same item id.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        View rowView = convertView;
        ViewHolder viewHolder;

        // Only a new row looks up its views; a recycled row reuses the holder stored in its tag.
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.list_item_confirmation, null);

            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) rowView.findViewById(R.id.confirm_item_name);
            viewHolder.price = (TextView) rowView.findViewById(R.id.confirm_item_price);
            viewHolder.pricedModifiersLayout = (ViewGroup) rowView.findViewById(R.id.priced_modifiers_layout);
            viewHolder.discountLayout = (ViewGroup) rowView.findViewById(R.id.discount_layout);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        OrderMenuItem orderMenuItem = getItem(position);
        viewHolder.name.setText(orderMenuItem.getFormattedName());
        viewHolder.price.setText(Utils.formatBillPrice(Utils.getPriceValue(orderMenuItem)));

        List<OrderMenuItem> optionsWithPrice = orderMenuItem.getOptionsWithPrice();

        if (optionsWithPrice.size() > 0) {
            viewHolder.pricedModifiersLayout.setVisibility(View.VISIBLE);
            // A recycled row may still hold the previous item's option rows, so they are cleared
            // first. For example, binding an item with 2 priced options after one with 3 leaves 2
            // children, not 5.
            viewHolder.pricedModifiersLayout.removeAllViews();

            for (int i = 0; i < optionsWithPrice.size(); i++) {
                // Inflated with the container as parent so the layout params apply, but not
                // attached, because addView below attaches it.
                View item = mInflater.inflate(R.layout.layout_priced_modifiers, viewHolder.pricedModifiersLayout, false);

                TextView childName = (TextView) item.findViewById(R.id.priced_modifier_name);
                TextView childValue = (TextView) item.findViewById(R.id.priced_modifier_price);

                childName.setText(optionsWithPrice.get(i).getFormattedName());
                childValue.setText(Utils.formatBillPrice(Utils.getPriceValue(optionsWithPrice.get(i))));

                viewHolder.pricedModifiersLayout.addView(item);
            }
        } else {
            // Hidden rather than cleared; the next item with priced options clears it before
            // refilling.
            viewHolder.pricedModifiersLayout.setVisibility(View.GONE);
        }

        if (orderMenuItem.hasDiscount()) {
            // Both labels are looked up on every bind. The amount is the formatted discount value
            // with a leading minus sign.
            viewHolder.discountLayout.setVisibility(View.VISIBLE);
            ((TextView) viewHolder.discountLayout.findViewById(R.id.discount_lbl)).setText(orderMenuItem.getDiscount().getName());
            ((TextView) viewHolder.discountLayout.findViewById(R.id.discount_amount)).setText("-" + Utils.formatBillPrice(orderMenuItem.getDiscount().getValue()));
        } else {
            viewHolder.discountLayout.setVisibility(View.GONE);
        }

        return rowView;
    }

    /**
     * Holds a row's looked-up views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView name;
        TextView price;
        ViewGroup pricedModifiersLayout;
        ViewGroup discountLayout;
    }
}
