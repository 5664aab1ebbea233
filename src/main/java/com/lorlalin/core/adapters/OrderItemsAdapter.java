package com.lorlalin.core.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseOrderActivity;
import com.lorlalin.core.api.model.Discount;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.ui.OrderOptionsDisplayer;
import com.lorlalin.core.ui.widgets.FlowLayout;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the lines of a take-out, delivery or quick order, with the same rows as the dine-in list:
 * name and price, options, a discount line, a remove or update mark for the external ids in the
 * mark lists, a reorder action and a cancel button. The list is the activity's own order list and
 * is read on every call, so the activity refills it and calls notifyDataSetChanged. Clicks go to
 * OrderListener; a cancelled line leaves this list at once and the listener removes it from the
 * order.
 */
public class OrderItemsAdapter extends BaseOrderItemsAdapter implements View.OnClickListener {

    private final List<OrderMenuItem> mOrderMenuItems;
    private final int mAccentColor;
    private final Restaurant mRestaurant;
    private final int mMenuType;
    private final OrderServiceManager mOrderManager;
    private final OrderListener mListener;
    /**
     * Both lists hold external ids. The setters may replace them with null, which getView
     * tolerates.
     */
    private ArrayList<String> mItemsToRemove = new ArrayList<String>();
    private ArrayList<String> mItemsToUpdate = new ArrayList<String>();

    public OrderItemsAdapter(BaseOrderActivity activity, List<OrderMenuItem> orderMenuItems, int accentColor,
                             Restaurant restaurant, int menuType, OrderServiceManager orderManager,
                             OrderListener listener) {
        super(activity);
        mOrderMenuItems = orderMenuItems;
        mAccentColor = accentColor;
        mRestaurant = restaurant;
        mMenuType = menuType;
        mOrderManager = orderManager;
        mListener = listener;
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
        return getItem(position).getMenuItemId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;
        // Rows are recycled, so every visibility and tag below is set on each bind.
        if (rowView == null) {
            rowView = mBaseActivity.getLayoutInflater().inflate(R.layout.list_item_order, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.toUpdate = (ImageView) rowView.findViewById(R.id.my_queue_list_item_to_update);
            viewHolder.toRemove = (ImageView) rowView.findViewById(R.id.my_queue_list_item_to_remove);
            viewHolder.nameTV = (TextView) rowView.findViewById(R.id.my_queue_item_text);
            viewHolder.priceTV = (TextView) rowView.findViewById(R.id.my_queue_item_price);
            viewHolder.reOrderTV = (TextView) rowView.findViewById(R.id.my_queue_list_item_reorder);
            viewHolder.msgChangeItemTV = (TextView) rowView.findViewById(R.id.item_changed_tv);
            viewHolder.deleteOrder = (RelativeLayout) rowView.findViewById(R.id.my_queue_cancel_button);
            viewHolder.namePriceLayout = (RelativeLayout) rowView.findViewById(R.id.my_queue_list_item_top_layout);
            viewHolder.optionsLayout = (RelativeLayout) rowView.findViewById(R.id.my_queue_list_options_layout);
            viewHolder.optionsFlowLayout = (FlowLayout) rowView.findViewById(R.id.optionsFlowLayout);
            viewHolder.discountLayout = (ViewGroup) rowView.findViewById(R.id.discount_layout);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        OrderMenuItem orderMenuItem = getItem(position);
        displayOptions(orderMenuItem, viewHolder.optionsFlowLayout);
        viewHolder.msgChangeItemTV.setVisibility(View.GONE);

        // The label changes only when this flag is "0"; otherwise the layout's text stays.
        if ("0".equals(mRestaurant.getAddDisplayOrder())) {
            viewHolder.reOrderTV.setText(mBaseActivity.getString(R.string.label_re_order_add));
        }
        viewHolder.reOrderTV.setTextColor(mAccentColor);

        // A removal mark takes precedence over an update mark, and both hide the reorder action.
        if (mItemsToRemove != null && mItemsToRemove.contains(orderMenuItem.getExternalId())) {
            viewHolder.toRemove.setVisibility(View.VISIBLE);
            viewHolder.toUpdate.setVisibility(View.GONE);
            viewHolder.reOrderTV.setVisibility(View.GONE);
        } else if (mItemsToUpdate != null && mItemsToUpdate.contains(orderMenuItem.getExternalId())) {
            viewHolder.toUpdate.setVisibility(View.VISIBLE);
            viewHolder.toRemove.setVisibility(View.GONE);
            viewHolder.reOrderTV.setVisibility(View.GONE);
        } else {
            viewHolder.toUpdate.setVisibility(View.GONE);
            viewHolder.toRemove.setVisibility(View.GONE);
            MenuItem menuItem = orderMenuItem.getMenuItem();
            // Reorder is hidden once an item limited to more than one unit has reached its limit.
            if (menuItem != null && menuItem.getMaxOrderItemQuantity() > 1
                    && mOrderManager.getOrderItemQuantity(menuItem.getId()) >= menuItem.getMaxOrderItemQuantity()) {
                viewHolder.reOrderTV.setVisibility(View.GONE);
            } else {
                viewHolder.reOrderTV.setVisibility(View.VISIBLE);
            }
        }

        float subtotal = Utils.getSubtotal(orderMenuItem);
        Discount discount = orderMenuItem.getDiscount();
        float discountAmount = orderMenuItem.getDiscountAmount();
        if (discount != null && discountAmount > 0) {
            viewHolder.discountLayout.setVisibility(View.VISIBLE);
            ((TextView) viewHolder.discountLayout.findViewById(R.id.discount_lbl)).setText(discount.getName());
            ((TextView) viewHolder.discountLayout.findViewById(R.id.discount_amount)).setText("-" + Utils.formatBillPrice(discountAmount));
        } else {
            viewHolder.discountLayout.setVisibility(View.GONE);
        }

        viewHolder.nameTV.setText(orderMenuItem.getFormattedName());
        viewHolder.priceTV.setText(Utils.formatBillPrice(subtotal));

        // Each clickable view carries its row position, which onClick reads back.
        viewHolder.namePriceLayout.setTag(position);
        viewHolder.namePriceLayout.setOnClickListener(this);
        viewHolder.optionsLayout.setTag(position);
        viewHolder.optionsLayout.setOnClickListener(this);
        viewHolder.nameTV.setTag(position);
        viewHolder.nameTV.setOnClickListener(this);
        viewHolder.deleteOrder.setTag(position);
        viewHolder.deleteOrder.setOnClickListener(this);
        viewHolder.reOrderTV.setTag(position);
        viewHolder.reOrderTV.setOnClickListener(this);

        return rowView;
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();

        // A row bound before the list shrank only triggers a refresh.
        if (index >= mOrderMenuItems.size()) {
            notifyDataSetChanged();
            return;
        }

        int id = v.getId();
        if (id == R.id.my_queue_cancel_button) {
            OrderMenuItem item = mOrderMenuItems.remove(index);
            String uuid = item.getExternalId();
            if (mItemsToRemove != null) {
                mItemsToRemove.remove(uuid);
            }
            if (mItemsToUpdate != null) {
                mItemsToUpdate.remove(uuid);
            }
            notifyDataSetChanged();
            mListener.onCalcelClick(uuid, item);
        } else if (id == R.id.my_queue_list_item_reorder) {
            mListener.onAddClick(v, mOrderMenuItems.get(index));
        } else if (id == R.id.my_queue_item_text || id == R.id.my_queue_list_item_top_layout
                || id == R.id.my_queue_list_options_layout) {
            mListener.onUpdateClick(index);
        }
    }

    /**
     * A tap on an option opens the options screen at that page; items marked for removal open it
     * read-only for size and option pages.
     */
    @Override
    public void onItemClick(OrderOptionsDisplayer.ItemInfo itemInfo) {
        super.onItemClick(itemInfo);
        int flags = 2;
        if (itemInfo.displaySizeOptions)
            flags |= 8;
        int optionFlags = flags;
        if (mItemsToRemove != null && mItemsToRemove.contains(itemInfo.orderItem.getExternalId())) {
            optionFlags = flags & 1;
        }
        switch (itemInfo.pageType) {
            case Size:
                gotoItemOption(itemInfo, optionFlags, null);
                break;
            case Option:
                gotoItemOption(itemInfo, optionFlags, itemInfo.optionNum);
                break;
            case SpecialInstruction:
            case MembershipCode:
                gotoItemOption(itemInfo, flags, null);
                break;
        }
    }

    private void gotoItemOption(OrderOptionsDisplayer.ItemInfo itemInfo, int flags, Integer optionNum) {
        if (mOrderActivity.mKioskMode)
            ActivityNav.gotoTileMenuItemOptions(mOrderActivity, 8, mRestaurant, mMenuType, itemInfo.menuItem,
                    itemInfo.pageType, optionNum, itemInfo.orderItem, flags);
        else
            ActivityNav.gotoMenuItemOptions(mOrderActivity, 8, mRestaurant, mMenuType, itemInfo.menuItem,
                    itemInfo.pageType, optionNum, itemInfo.orderItem, flags);
    }

    public void setItemsToUpdate(ArrayList<String> itemsToUpdate) {
        mItemsToUpdate = itemsToUpdate;
    }

    public void setItemsToRemove(ArrayList<String> itemsToRemove) {
        mItemsToRemove = itemsToRemove;
    }

    static class ViewHolder {
        TextView nameTV;
        TextView priceTV;
        TextView reOrderTV;
        TextView msgChangeItemTV;
        RelativeLayout namePriceLayout;
        RelativeLayout optionsLayout;
        RelativeLayout deleteOrder;
        FlowLayout optionsFlowLayout;
        ImageView toRemove;
        ImageView toUpdate;
        ViewGroup discountLayout;
    }

    /**
     * onCalcelClick gets the external id and the line after it has left this list; removing it
     * from the order is up to the listener.
     */
    public interface OrderListener {
        void onAddClick(View view, OrderMenuItem orderItem);

        void onCalcelClick(String uuid, OrderMenuItem item);

        void onUpdateClick(int position);
    }
}
