package com.lorlalin.core.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseOrderActivity;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.managers.OrderServiceManager;

import java.util.List;

/**
 * Lists the lines of a take-out, delivery or quick order with the dine-in list's rows, the reorder
 * action in the accent colour. The restaurant, menu type and order manager are the activity's own,
 * which the rows read from it. Clicks go to OrderListener; a cancelled line has left this list and
 * the order when the listener gets it.
 */
public class OrderItemsAdapter extends DineInLeftTabListAdapter {

    private final int mAccentColor;
    private final Listener mListener;

    public OrderItemsAdapter(BaseOrderActivity activity, List<OrderMenuItem> orderMenuItems, int accentColor,
                             Restaurant restaurant, int menuType, OrderServiceManager orderManager,
                             OrderListener listener) {
        this(activity, orderMenuItems, accentColor, menuType, new Listener(listener));
    }

    private OrderItemsAdapter(BaseOrderActivity activity, List<OrderMenuItem> orderMenuItems, int accentColor,
                              int menuType, Listener listener) {
        super(activity, orderMenuItems, menuType, listener);
        mAccentColor = accentColor;
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = super.getView(position, convertView, parent);
        ((TextView) rowView.findViewById(R.id.my_queue_list_item_reorder)).setTextColor(mAccentColor);
        return rowView;
    }

    /**
     * The line is kept for the listener, since the dine-in list tells only its id once it is gone.
     */
    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        mListener.mCancelled = index < getCount() ? getItem(index) : null;
        super.onClick(v);
    }

    /**
     * Hands the dine-in list's clicks on to OrderListener.
     */
    private static final class Listener implements DineInOrderListener {
        private final OrderListener mListener;
        private OrderMenuItem mCancelled;

        Listener(OrderListener listener) {
            mListener = listener;
        }

        @Override
        public void onCalcelClick(String uuid) {
            mListener.onCalcelClick(uuid, mCancelled);
        }

        @Override
        public void onUpdateClick(int position) {
            mListener.onUpdateClick(position);
        }

        @Override
        public void onAddClick(View view, OrderMenuItem orderItem) {
            mListener.onAddClick(view, orderItem);
        }
    }

    /**
     * onCalcelClick gets the external id and the line after it has left this list and the order.
     */
    public interface OrderListener {
        void onAddClick(View view, OrderMenuItem orderItem);

        void onCalcelClick(String uuid, OrderMenuItem item);

        void onUpdateClick(int position);
    }
}
