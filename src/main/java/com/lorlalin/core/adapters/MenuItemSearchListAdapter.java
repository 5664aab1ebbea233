package com.lorlalin.core.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.Price;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantDiscount;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.ui.listeners.MenuItemActionListener;
import com.lorlalin.core.ui.widgets.BaseHorizontalPicker;
import com.lorlalin.core.ui.widgets.HorizontalNumberPicker;
import com.lorlalin.core.utils.Utils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Search results grouped by category: a header row with the category name, then the category's
 * items in their list order. An item row shows name, price range, calories and an item discount,
 * and an add button. As in MenuItemsListAdapter, an item that allows more than one unit opens a
 * quantity picker on the first tap of add and is added on Done; only one row at a time has its
 * picker open, tracked by the chosen item id.
 */
public class MenuItemSearchListAdapter extends BaseListAdapter {

    private static final int TYPE_CATEGORY = 0;
    private static final int TYPE_ITEM = 1;

    private final List<String> mCategories;
    private final Map<String, List<MenuItem>> mMenuItems;
    private final Restaurant mRestaurant;
    private final int mMenuType;
    private final MenuItemActionListener mListener;
    private final OrderServiceManager mOrderManager;
    private final RestaurantDiscount mDiscount;
    private int mChosenItemId;
    private int mChosenQuantityPos;

    public MenuItemSearchListAdapter(BaseActivity activity, List<String> categories,
                                     Map<String, List<MenuItem>> menuItems, Restaurant restaurant,
                                     int menuType, int chosenItemId, MenuItemActionListener listener) {
        super(activity);
        mCategories = categories;
        mMenuItems = menuItems;
        mRestaurant = restaurant;
        mMenuType = menuType;
        mChosenItemId = chosenItemId;
        mListener = listener;
        mOrderManager = activity.getOrderManager();
        mDiscount = restaurant.getDiscount(menuType);
    }

    /**
     * Id of the item whose quantity picker is open; 0 or -1 when none is.
     */
    public int getChosenItemId() {
        return mChosenItemId;
    }

    private List<MenuItem> itemsOf(String category) {
        List<MenuItem> items = mMenuItems.get(category);
        return items == null ? Collections.<MenuItem>emptyList() : items;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (String category : mCategories) {
            count += 1 + itemsOf(category).size();
        }
        return count;
    }

    /**
     * A category name (String) for a header row, a MenuItem for an item row.
     */
    @Override
    public Object getItem(int position) {
        for (String category : mCategories) {
            if (position == 0) {
                return category;
            }
            position--;
            List<MenuItem> items = itemsOf(category);
            if (position < items.size()) {
                return items.get(position);
            }
            position -= items.size();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public long getItemId(int position) {
        Object item = getItem(position);
        return item instanceof MenuItem ? ((MenuItem) item).getId() : -position - 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof MenuItem ? TYPE_ITEM : TYPE_CATEGORY;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Object item = getItem(position);
        if (!(item instanceof MenuItem)) {
            if (view == null) {
                view = mBaseActivity.getLayoutInflater().inflate(R.layout.list_item_menu_item_search_category, parent, false);
            }
            ((TextView) view.findViewById(R.id.search_category_name)).setText((String) item);
            return view;
        }

        MenuItem menuItem = (MenuItem) item;
        Holder holder;
        if (view == null) {
            view = mBaseActivity.getLayoutInflater().inflate(R.layout.list_item_menu_item_search, parent, false);
            holder = new Holder();
            holder.name = (TextView) view.findViewById(R.id.search_item_name);
            holder.price = (TextView) view.findViewById(R.id.search_item_price);
            holder.discount = (TextView) view.findViewById(R.id.search_item_discount);
            holder.add = (Button) view.findViewById(R.id.search_item_add_button);
            holder.quantityPickerLayout = (ViewGroup) view.findViewById(R.id.search_item_quantity_layout);
            holder.quantityPicker = (HorizontalNumberPicker) view.findViewById(R.id.search_item_quantity_picker);
            holder.quantityPicker.setOnCenterFrameClickListener(mOnSelectedItemClickListener);
            holder.name.setTextColor(Utils.getAccentColor(mBaseActivity, mRestaurant));
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        holder.menuItem = menuItem;
        holder.quantityPicker.setTag(holder);
        view.setOnClickListener(mOnClickListener);

        holder.name.setText(menuItem.getName());
        holder.price.setText((formatPriceRange(menuItem.getPrices()) + " " + Utils.getCalories(mRestaurant, menuItem)).trim());

        // Only item-level discounts are shown per row.
        if (mDiscount != null && !mDiscount.isOrderDiscount() && menuItem.hasDiscount()) {
            holder.discount.setVisibility(View.VISIBLE);
            holder.discount.setText(mDiscount.getName());
        } else {
            holder.discount.setVisibility(View.GONE);
        }

        if (!mOrderManager.isOrderDisabled(mRestaurant, mMenuType)
                && !mOrderManager.isMenuItemBrowseOnly(mRestaurant, mMenuType, menuItem)) {
            holder.add.setVisibility(View.VISIBLE);
            holder.add.setTag(holder);
            holder.add.setOnClickListener(mOnAddClickListener);

            int maxQuantity = menuItem.getMaxOrderItemQuantity();
            // Rows are recycled, so the open picker is restored from adapter state on every bind.
            if (menuItem.getId() == mChosenItemId && maxQuantity > 1) {
                if (holder.quantityPicker.getMaxNumber() != maxQuantity) {
                    holder.quantityPicker.setMaxNumber(maxQuantity);
                }
                holder.quantityPicker.setSelection(Math.min(mChosenQuantityPos, maxQuantity - 1));
                holder.quantityPickerLayout.setVisibility(View.VISIBLE);
                holder.quantityPicker.setOnItemSelectedListener(mQuantitySelectedListener);
                holder.add.setText(R.string.lbl_done);
            } else {
                holder.quantityPickerLayout.setVisibility(View.GONE);
                holder.quantityPicker.setOnItemSelectedListener(null);
                holder.quantityPicker.setMaxNumber(0);
                holder.add.setText(R.string.lbl_add);
            }
        } else {
            holder.quantityPickerLayout.setVisibility(View.GONE);
            holder.quantityPicker.setOnItemSelectedListener(null);
            holder.quantityPicker.setMaxNumber(0);
            holder.add.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * One price gives its amount; several give "lowest to highest", each with its size when there
     * are at most two, e.g. "Small $4.00 to Large $6.00".
     */
    private String formatPriceRange(List<Price> prices) {
        if (prices == null || prices.isEmpty()) {
            return "";
        }
        if (prices.size() == 1) {
            return Utils.formatShortPrice(prices.get(0).getAmount());
        }
        Price min = prices.get(0);
        Price max = prices.get(0);
        for (Price price : prices) {
            if (price.getAmount() < min.getAmount()) {
                min = price;
            }
            if (price.getAmount() > max.getAmount()) {
                max = price;
            }
        }
        boolean withSizes = prices.size() <= 2;
        if (min.getAmount() == max.getAmount()) {
            return formatPrice(min, withSizes);
        }
        return formatPrice(min, withSizes) + " to " + formatPrice(max, withSizes);
    }

    private String formatPrice(Price price, boolean withSize) {
        String amount = Utils.formatShortPrice(price.getAmount());
        if (withSize && price.getSize() != null && !price.getSize().isEmpty()) {
            return price.getSize() + " " + amount;
        }
        return amount;
    }

    /**
     * The picker is zero-based, so position 2 orders 3 units. No row reopens its picker afterwards.
     */
    private void onDoneClick(Holder holder) {
        holder.quantityPickerLayout.setVisibility(View.GONE);
        holder.add.setText(R.string.lbl_add);
        mChosenItemId = -1;
        holder.quantityPicker.setOnItemSelectedListener(null);
        mListener.onAddClick(holder.menuItem, holder.quantityPicker.getSelectedItemPosition() + 1, holder.add);
    }

    private final View.OnClickListener mOnAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Holder holder = (Holder) v.getTag();
            MenuItem menuItem = holder.menuItem;
            int maxQuantity = menuItem.getMaxOrderItemQuantity();

            // The first tap opens the picker, the second acts as Done. Items allowing at most one
            // unit are added straight away.
            if (maxQuantity > 1) {
                mChosenQuantityPos = 0;
                if (holder.quantityPickerLayout.getVisibility() == View.GONE) {
                    mChosenItemId = menuItem.getId();
                } else {
                    onDoneClick(holder);
                }
                notifyDataSetChanged();
            } else {
                mListener.onAddClick(menuItem, 1, holder.add);
            }
        }
    };

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Holder holder = (Holder) v.getTag();
            mListener.onItemClick(holder.menuItem);
        }
    };

    private final BaseHorizontalPicker.OnCenterFrameClickListener mOnSelectedItemClickListener = new BaseHorizontalPicker.OnCenterFrameClickListener() {
        @Override
        public void onCenterFrameClick(BaseHorizontalPicker picker) {
            onDoneClick((Holder) picker.getTag());
            notifyDataSetChanged();
        }
    };

    /**
     * Only records the position. Nothing is added until Done.
     */
    private final AdapterView.OnItemSelectedListener mQuantitySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mChosenQuantityPos = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private static class Holder {
        TextView name;
        TextView price;
        TextView discount;
        Button add;
        ViewGroup quantityPickerLayout;
        HorizontalNumberPicker quantityPicker;
        MenuItem menuItem;
    }
}
