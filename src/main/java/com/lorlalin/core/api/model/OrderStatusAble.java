/*
 * Contract for models that expose a pickup time and order status as strings.
 */
package com.lorlalin.core.api.model;

public interface OrderStatusAble {

    String getPickUpTime();

    String getOrderStatus();
}
