/*
 * Base for order-item list adapters. It keeps the activity typed as BaseOrderActivity and hands
 * option rendering to an OrderOptionsDisplayer that reports clicks back to this adapter.
 * Subclasses call displayOptions to fill a FlowLayout.
 */
package com.lorlalin.core.adapters;

import com.lorlalin.core.activities.BaseOrderActivity;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.ui.OrderOptionsDisplayer;
import com.lorlalin.core.ui.widgets.FlowLayout;

public abstract class BaseOrderItemsAdapter extends BaseListAdapter implements Consts,
        OrderOptionsDisplayer.OnItemClickListener {

    protected final BaseOrderActivity mOrderActivity;
    private OrderOptionsDisplayer mOptionsDisplayer;

    public BaseOrderItemsAdapter(final BaseOrderActivity activity) {
        super(activity);
        mOrderActivity = activity;
        mOptionsDisplayer = new OrderOptionsDisplayer(activity, this);
    }

    protected  void displayOptions(OrderMenuItem orderMenuItem, FlowLayout optionsFlowLayout) {
        mOptionsDisplayer.displayOptions(orderMenuItem, optionsFlowLayout);
    }

    /**
     * Option clicks do nothing here unless a subclass overrides this method.
     */
    @Override
    public void onItemClick(OrderOptionsDisplayer.ItemInfo itemInfo) {

    }

}
