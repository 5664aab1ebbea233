/*
 * Shows the items of the current order as rows with name, subtotal, an optional discount line,
 * chosen options and controls to cancel, reorder or edit. The caller can flag rows by external id
 * through setItemsToRemove and setItemsToUpdate; a flagged row shows a marker instead of the
 * reorder control. Every bind of row 0 checks the whole order for expired specials or invalid
 * options and, if it finds any, shows a changed-items message there. Taps reach onClick through
 * the row position stored in each view's tag: cancel removes the item from this list and from the
 * order manager, then tells the DineInOrderListener. Option taps arrive through onItemClick and
 * open an options screen whose kind depends on kiosk mode.
 */
package com.lorlalin.core.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseOrderActivity;
import com.lorlalin.core.activities.BaseRestaurantActivity;
import com.lorlalin.core.api.model.Discount;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.SpecialEvent;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.ui.OrderOptionsDisplayer;
import com.lorlalin.core.ui.widgets.FlowLayout;
import com.lorlalin.core.utils.Utils;
import com.lorlalin.core.utils.validators.SpecialEventExpireRule;

import java.util.ArrayList;
import java.util.List;

public class DineInLeftTabListAdapter extends BaseOrderItemsAdapter implements View.OnClickListener {

    /**
     * Shared with the caller by reference; a cancel in onClick removes entries from it directly.
     */
    private final List<OrderMenuItem> mOrderMenuItems;
    private BaseRestaurantActivity mActivity;
    private final int mMenuType;
    /**
     * Both lists hold external ids of order items; the setters may replace them with null, which
     * is why every use checks for null first.
     */
    private ArrayList<String> mItemsToRemove = new ArrayList<String>();
    private ArrayList<String> mItemsToUpdate = new ArrayList<String>();
    private DineInOrderListener mListener;

    public DineInLeftTabListAdapter(BaseOrderActivity activity, List<OrderMenuItem> orderMenuItems, int menuType, DineInOrderListener listener) {
        super(activity);
        this.mOrderMenuItems = orderMenuItems;
        this.mActivity = activity;
        this.mMenuType = menuType;
        this.mListener = listener;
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
        // The id is the menu item id, so two order rows for the same menu item report the same id.
        return getItem(position).getMenuItemId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // reuse views
        ViewHolder viewHolder;
        // A row is inflated only when none is recycled; a recycled row brings its cached
        // ViewHolder in its tag, which saves the findViewById calls.
        if (rowView == null) {
            rowView = mBaseActivity.getLayoutInflater().inflate(R.layout.list_item_order, null);
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.toUpdate = (ImageView) rowView.findViewById(R.id.my_queue_list_item_to_update);
            viewHolder.toRemove = (ImageView) rowView.findViewById(R.id.my_queue_list_item_to_remove);
            viewHolder.nameTV = (TextView) rowView.findViewById(R.id.my_queue_item_text);
            viewHolder.priceTV = (TextView) rowView.findViewById(R.id.my_queue_item_price);
            viewHolder.reOrderTV = (TextView) rowView.findViewById(R.id.my_queue_list_item_reorder);
            viewHolder.msgChangeItemTV = (TextView) rowView.findViewById(R.id.item_changed_tv);
            viewHolder.deleteOrder = (RelativeLayout) rowView.findViewById(R.id.my_queue_cancel_button);
            viewHolder.NamePriceLayout = (RelativeLayout) rowView.findViewById(R.id.my_queue_list_item_top_layout);
            viewHolder.optionsLayout = (RelativeLayout) rowView.findViewById(R.id.my_queue_list_options_layout);
            viewHolder.optionsFlowLayout = (FlowLayout) rowView.findViewById(R.id.optionsFlowLayout);
            viewHolder.discountLayout = (ViewGroup) rowView.findViewById(R.id.discount_layout);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        OrderServiceManager orderManager = mActivity.getOrderManager();
        OrderMenuItem orderMenuItem = getItem(position);
        displayOptions(orderMenuItem, viewHolder.optionsFlowLayout);
        // Only the "0" value sets the text; any other value leaves the label as the layout defines
        // it.
        if (mActivity.getRestaurant().getAddDisplayOrder().equals("0")) {
            viewHolder.reOrderTV.setText(mActivity.getString(R.string.label_re_order_add));
        }
        // The message appears only on the first row, but isChangedItems scans the whole order each
        // time row 0 is bound.
        if ((position == 0) && (isChangedItems())) {
            viewHolder.msgChangeItemTV.setVisibility(View.VISIBLE);
        } else {
            viewHolder.msgChangeItemTV.setVisibility(View.GONE);
        }
        // Removal wins over update when an id is in both lists, and either flag hides the reorder
        // control.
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
            if (menuItem != null) {
                // Reorder is hidden only when the limit is above 1 and the order already holds
                // that many. For example, with a limit of 3 and 3 in the order it is hidden, with
                // 2 it shows. A limit of 1 or 0 always shows it.
                if (menuItem.getMaxOrderItemQuantity() > 1 && orderManager.getOrderItemQuantity(menuItem.getId()) >= menuItem.getMaxOrderItemQuantity())
                    viewHolder.reOrderTV.setVisibility(View.GONE);
                else
                    viewHolder.reOrderTV.setVisibility(View.VISIBLE);
            } else
                viewHolder.reOrderTV.setVisibility(View.VISIBLE);
        }
        // The price shown is the subtotal from Utils.getSubtotal. The discount line appears only
        // when a discount exists and its amount is above zero; an amount of 1.5 shows "-" followed
        // by 1.5 formatted as a bill price.
        float subtotal = Utils.getSubtotal(orderMenuItem);
        Discount discount = orderMenuItem.getDiscount();
        float discountAmount = orderMenuItem.getDiscountAmount();
        if(discount != null && discountAmount > 0){
            viewHolder.discountLayout.setVisibility(View.VISIBLE);
            ((TextView)viewHolder.discountLayout.findViewById(R.id.discount_lbl)).setText(discount.getName());
            ((TextView)viewHolder.discountLayout.findViewById(R.id.discount_amount)).setText("-"+Utils.formatBillPrice(discountAmount));
        }else{
            viewHolder.discountLayout.setVisibility(View.GONE);
        }
        // Tags and listeners are set on every bind because a recycled row may now stand at a
        // different position, and onClick reads the position from the tag.
        viewHolder.NamePriceLayout.setOnClickListener(this);
        viewHolder.optionsLayout.setOnClickListener(this);
        viewHolder.NamePriceLayout.setTag(position);
        viewHolder.optionsLayout.setTag(position);
        viewHolder.nameTV.setText(orderMenuItem.getFormattedName());
        viewHolder.priceTV.setText(Utils.formatBillPrice(subtotal));
        viewHolder.deleteOrder.setTag(position);
        viewHolder.deleteOrder.setOnClickListener(this);
        viewHolder.reOrderTV.setTag(position);
        viewHolder.reOrderTV.setOnClickListener(this);
        viewHolder.nameTV.setTag(position);
        viewHolder.nameTV.setOnClickListener(this);

        return rowView;
    }


    /**
     * Stops at the first item whose special has expired or whose options are no longer valid.
     */
    private boolean isChangedItems() {
        boolean isItemExpired = false;
        for (OrderMenuItem orderMenuItem : mOrderMenuItems){
            if (isItemExpired(orderMenuItem) || isOptionsExpired(orderMenuItem)){
                isItemExpired = true;
                break;
            }
        }

        return isItemExpired;
    }

    /**
     * Checks each option and each option's nested options. The inner break leaves only the nested
     * loop, so the outer loop keeps going, but the result stays true once set.
     */
    private boolean isOptionsExpired(OrderMenuItem orderMenuItem) {
        boolean isOptionsExpired = false;
        List<OrderMenuItem> options = orderMenuItem.getAllOptions();
        if (options != null){
            for (OrderMenuItem option : options){
                if (!option.isValidOption()){
                    isOptionsExpired = true;
                    break;
                }
                // A nested option list may be null, and then only the option itself is checked.
                List<OrderMenuItem> nestedOption = option.getAllNestedOptions();
                if (nestedOption != null){
                    for (OrderMenuItem menuItem : nestedOption){
                        if (!menuItem.isValidOption()) {
                            isOptionsExpired = true;
                            break;
                        }
                    }
                }
            }
        }
        return isOptionsExpired;
    }

    /**
     * When a restaurant special has the same id as the menu item, the answer comes from
     * SpecialEventExpireRule, checked against the pick-up time from validatePickUpTime in the
     * restaurant's time zone.
     */
    private boolean isItemExpired(OrderMenuItem orderMenuItem) {
        Restaurant restaurant = mActivity.getRestaurant();
        List<SpecialEvent> specials = restaurant.getSpecials();
        boolean isExpired;
        if (specials != null){
            for (SpecialEvent special : specials){
                if (special.getId() == orderMenuItem.getMenuItemId()){
                    SpecialEventExpireRule rule = new SpecialEventExpireRule(mActivity.getOrderManager().validatePickUpTime(restaurant, mMenuType, null, false), special, restaurant.getTimeZone());
                    isExpired = !rule.isValid();
                    return isExpired;
                }
            }
        }
        // With no matching special, the item counts as expired whenever its menu item has any
        // expire date-time set, whatever that date is.
        return (orderMenuItem.getMenuItem() != null && orderMenuItem.getMenuItem().getExpireDateTime() != null);
    }


    @Override
    public void onClick(View v) {
        // The position was stored in the tag by getView.
        int index = (Integer) v.getTag();

        // A tag may point past the end of this list or of the manager's order after items were
        // removed; such a click only refreshes the rows and does nothing else.
        if (index >= mOrderMenuItems.size() || index >= mActivity.getOrderManager().getOrderItemsCount(mActivity.getRestaurant())){
            notifyDataSetChanged();
            return;
        }

        // The id is read before any removal, because once the item is removed the same index
        // points at the next item.
        final String uuid = getItem(index).getExternalId();
        OrderMenuItem item;
        int id = v.getId();
        if (id == R.id.my_queue_cancel_button) {
            //remove menuItem from order
            item = mOrderMenuItems.remove(index);
            notifyDataSetChanged();
            mActivity.getOrderManager().removeOrderItem(mActivity.getRestaurant(), mActivity.getMenuType(), item.getExternalId());
            if (mItemsToRemove != null)
                mItemsToRemove.remove(uuid);
            if (mItemsToUpdate != null)
                mItemsToUpdate.remove(uuid);

            // The listener is told after both flag lists have dropped the cancelled id.
            mListener.onCalcelClick(uuid);
        } else if (id == R.id.my_queue_list_item_reorder) {
            mListener.onAddClick(v, mOrderMenuItems.get(index));
        } else if (id == R.id.my_queue_item_text || id == R.id.my_queue_list_item_top_layout) {
            mListener.onUpdateClick(index);
        }
    }

    @Override
    public void onItemClick(OrderOptionsDisplayer.ItemInfo itemInfo){
        super.onItemClick(itemInfo);
        // Bit 2 is always set, and bit 8 is added when size options are shown. For a row flagged
        // for removal, Size and Option pages get flags & 1, which is 0 for both possible values (2
        // and 10). Special-instruction and membership-code pages always get the full flags.
        int flags = 2;
        if (itemInfo.displaySizeOptions)
            flags |= 8;
        int optionFlags = flags;
        if(mItemsToRemove != null && mItemsToRemove.contains(itemInfo.orderItem.getExternalId())) {
            optionFlags = flags & 1;
        }
        // Any page type not listed here does nothing.
        switch (itemInfo.pageType){
            case Size:
                gotoItemOption(itemInfo, optionFlags, null);
                break;
            case Option:
                Integer optionNum = itemInfo.optionNum;
                gotoItemOption(itemInfo, optionFlags, optionNum);
                break;
            case SpecialInstruction:
                gotoItemOption(itemInfo, flags, null);
                break;
            case MembershipCode:
                gotoItemOption(itemInfo, flags, null);
                break;
        }
    }

    /**
     * Kiosk mode opens the tile version of the options screen. Both versions get the same
     * arguments and the request code REQUEST_CODE_CHOOSE_OPTION.
     */
    private void gotoItemOption(OrderOptionsDisplayer.ItemInfo itemInfo, int flags, Integer optionNum) {
        if (mActivity.mKioskMode)
            ActivityNav.gotoTileMenuItemOptions(mActivity, REQUEST_CODE_CHOOSE_OPTION, mActivity.getRestaurant(), mActivity.getMenuType(), itemInfo.menuItem,
                    itemInfo.pageType, optionNum, itemInfo.orderItem, flags);
        else
            ActivityNav.gotoMenuItemOptions(mActivity, REQUEST_CODE_CHOOSE_OPTION, mActivity.getRestaurant(), mActivity.getMenuType(), itemInfo.menuItem,
                    itemInfo.pageType, optionNum, itemInfo.orderItem, flags);
    }

    /**
     * Replaces the list reference; rows show the new flags only when they are next bound.
     */
    public void setItemsToUpdate(ArrayList<String> itemsToUpdate) {
        this.mItemsToUpdate = itemsToUpdate;
    }

    public void setItemsToRemove(ArrayList<String> itemsToRemove) {
        this.mItemsToRemove = itemsToRemove;
    }

    /**
     * Caches one row's views and is kept in that row's tag so a recycled row skips the lookups.
     */
    static class ViewHolder {
        TextView nameTV;
        TextView priceTV;
        TextView reOrderTV;
        RelativeLayout NamePriceLayout;
        RelativeLayout optionsLayout;
        RelativeLayout deleteOrder;
        FlowLayout optionsFlowLayout;
        ImageView toRemove;
        ImageView toUpdate;
        ViewGroup discountLayout;
        TextView msgChangeItemTV;

    }

    /**
     * Called from onClick: cancel gets the removed item's external id, update gets the row
     * position, and add gets the tapped view and the order item.
     */
    public interface DineInOrderListener{
        void onCalcelClick(String uuid);
        void onUpdateClick(int position);
        void onAddClick(View view, OrderMenuItem mOrderMenuItem);
    }
}
