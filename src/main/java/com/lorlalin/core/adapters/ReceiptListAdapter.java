package com.lorlalin.core.adapters;

import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Restaurant;

import java.util.List;

/**
 * Item rows of the receipt: the same rows as the order confirmation (name, price, priced options
 * and discount line). How the order was paid is shown once, in the receipt footer, so the rows
 * look the same for every payment type.
 */
public class ReceiptListAdapter extends ConfirmationListAdapter {

    public ReceiptListAdapter(BaseActivity activity, List<OrderMenuItem> orderMenuItems,
                              Restaurant.PaymentType paymentType) {
        super(activity, orderMenuItems);
    }
}
