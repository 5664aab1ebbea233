/*
 * Renders the option rows for one menu item. Each row shows the option's name, its non-zero prices
 * joined by slashes plus calorie text, and a check mark when the option is already in the order
 * item being built. The current selection is read from the context, which must implement
 * OrderHolder. The size-options flag picks whether the order's size list or its common list
 * decides the check mark.
 */
package com.lorlalin.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Price;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.fragments.OrderHolder;
import com.lorlalin.core.utils.Utils;

import java.util.List;

public class ItemDetailOptionsListAdapter extends BaseListAdapter {

    private List<MenuItem> mMenuItems;
    private Context mContext;
    /**
     * When true, only the row at position 0 shows the top shadow.
     */
    private boolean mShowShadow;

    /**
     * Chooses which of the order item's option lists marks a row as selected.
     */
    private boolean mSizeOptions;
    private Restaurant mRestaurant;



    static class ViewHolder {
        public TextView menuItemInfo;
        public TextView menuItemPrice;
        public View shadow;
        public ImageView checkImage;
    }

    public ItemDetailOptionsListAdapter(Restaurant restaurant, BaseActivity pContext,
                                        List<MenuItem> pMenuItems, boolean showShadow, boolean sizeOptions) {
        super(pContext);
        mMenuItems = pMenuItems;
        mContext = pContext;
        mShowShadow = showShadow;
        mSizeOptions = sizeOptions;
        mRestaurant = restaurant;
    }

    @Override
    public int getCount() {
        return mMenuItems.size();
    }

    @Override
    public MenuItem getItem(int i) {
        return mMenuItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are the menu items' own ids, not list positions.
        return getItem(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView = view;

        // reuse views
        ViewHolder viewHolder;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.options_item_row, viewGroup, false);
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.menuItemInfo = (TextView) rowView.findViewById(R.id.options_item_row_name);
            viewHolder.menuItemPrice = (TextView) rowView.findViewById(R.id.options_item_row_price);
            viewHolder.shadow = rowView.findViewById(R.id.options_item_top_shadow);
            viewHolder.checkImage = (ImageView) rowView.findViewById(R.id.check_image);
            rowView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        MenuItem currentPairing = getItem(i);
        viewHolder.menuItemInfo.setText(currentPairing.getName());

        if (mShowShadow && i == 0) {
            viewHolder.shadow.setVisibility(View.VISIBLE);
        }else {
            viewHolder.shadow.setVisibility(View.GONE);
        }

        int size = currentPairing.getPrices().size();
        StringBuilder priceString = new StringBuilder();
        // The delimiter stays empty until the first non-zero price is written, so skipped zero
        // amounts leave no stray slashes: amounts 2, 0, 3 give formatted 2, a slash, then
        // formatted 3.
        String delimiter = "";
        for (int i1 =0; i1 < size; i1++) {
            Price singlePrice = currentPairing.getPrices().get(i1);
            if (singlePrice.getAmount() != 0.0) {
                priceString.append(delimiter + Utils.formatShortPrice(singlePrice.getAmount()));
                delimiter = "/";
            }
        }
        // Calories are shown only when at least one price was written; an item with no prices, or
        // only zero ones, hides the price field and gets the blue check instead of the green one.
        if ( !priceString.toString().equalsIgnoreCase("")) {
            String calorieString =
                     Utils.getCalories(mRestaurant, currentPairing);

            viewHolder.menuItemPrice.setVisibility(View.VISIBLE);
            viewHolder.menuItemPrice.setText(priceString + calorieString);
            viewHolder.checkImage.setImageResource(R.drawable.green_check);

        }else {
            viewHolder.menuItemPrice.setVisibility(View.GONE);
            viewHolder.checkImage.setImageResource(R.drawable.blue_check);
        }

        // Throws ClassCastException if the context passed to the constructor does not implement
        // OrderHolder.
        OrderMenuItem orderItem = ((OrderHolder)this.mContext).getOrderItem();

        List<OrderMenuItem> menuOptionList = mSizeOptions ? orderItem.getSizeOptions() : orderItem.getCommonOptions();
        boolean optionFound = false;
        for (OrderMenuItem oItem : menuOptionList) {
            // Matching is by menu item id and stops at the first hit; without a match the check
            // image is hidden, so the green or blue choice above shows only on selected options.
            if (oItem.getMenuItemId() == currentPairing.getId()) {
                optionFound = true;
                break;
            }
        }

        if (optionFound)
        {
            viewHolder.checkImage.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.checkImage.setVisibility(View.GONE);
        }

        return rowView;
    }

    @Override
    public boolean isEnabled(int i){
        // Every row is clickable, including rows without a price.
        return true;
    }
}
