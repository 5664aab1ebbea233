/*
 * Holds the order item being edited and changes its quantity. Each change is made in place on the
 * held object, so notifyChange is called to refresh bound views.
 */
package com.lorlalin.core.options.tile

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.databinding.ObservableField
import com.lorlalin.core.api.model.OrderMenuItem

class DetailViewModel(context: Application) : AndroidViewModel(context) {

    val orderItem = ObservableField<OrderMenuItem>()
    fun setOrderItem(orderItem: OrderMenuItem){
        // The passed object's quantity is reset to 1 before it is stored.
        orderItem.orderItemQuantity = 1
        this.orderItem.set(orderItem)
    }

    fun increaseQuantity(){
        var orderMenuItem = orderItem.get()
        orderMenuItem.orderItemQuantity = orderMenuItem.orderItemQuantity + 1
        orderItem.notifyChange()
    }

    // The quantity never goes below 1
    fun decreaseQuantity(){
        var orderMenuItem = orderItem.get()
        if(orderMenuItem.orderItemQuantity == 1)
            return
        orderMenuItem.orderItemQuantity = orderMenuItem.orderItemQuantity - 1
        orderItem.notifyChange()
    }
}
