/*
 * Declares the customer service operations: updating a customer, fetching the customer's cards
 * with balances, and getting, setting or resetting the current customer profile.
 */
package com.lorlalin.core.managers;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.ResponseListener;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;

public interface ICustomerServiceManager
{
    void updateCustomer(Customer cust, ResponseListener<Customer> listener);

    public AsyncResult<CustomerCard[]> getCustomerCardsWithBalance(OnUserCardsChangedListener listener, Customer customer);
    /**
     * The two overloads differ only in how results come back: a card-change listener, or a generic
     * response listener for the card array.
     */
    public AsyncResult<CustomerCard[]> getCustomerCardsWithBalance(Customer customer, ResponseListener<CustomerCard[]> listener);

    /**
     * The persist flag controls whether the profile is also saved, not just set.
     */
    void setCustomerProfile(Customer user, boolean persist);

    Customer getCustomer();

    void setCustomerToDefault();
}
