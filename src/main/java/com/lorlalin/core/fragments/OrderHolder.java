/*
 * Lets an implementer expose and replace the single order menu item it holds.
 */
package com.lorlalin.core.fragments;

import com.lorlalin.core.api.model.OrderMenuItem;

public interface OrderHolder {

    OrderMenuItem getOrderItem();

    void setOrderItem(OrderMenuItem orderItem);
}
