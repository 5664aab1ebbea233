/*
 * Declares the order operations a data source offers: reading the observable list of ordered
 * items, placing, re-submitting and cancelling a table order, and editing the local item list.
 */
package com.lorlalin.core.managers;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.Discount;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.PaymentData;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.TableOrder;
import com.lorlalin.core.new_arch.data.source.vo.Resource;

import java.util.List;

public interface OrderDataSource {
    MutableLiveData<List<OrderMenuItem>> getOrderedItems();

    /**
     * Each server-side order operation returns LiveData of a Resource wrapping a TableOrder, so
     * callers observe the outcome instead of receiving it directly.
     */
    LiveData<Resource<TableOrder>> placeOrder(Restaurant restaurant, int menuType, List<OrderMenuItem> orderedItems, Discount discount, PaymentData paymentData, Address deliveryAddress, String note, String promoCode);

    LiveData<Resource<TableOrder>> reSubmitOrder(Restaurant restaurant, TableOrder order);

    LiveData<Resource<TableOrder>> cancelOrder(Restaurant restaurant, TableOrder order);

    void removeOrderItem(int position);

    void clearOrder();
}
