/*
 * Declares the customer data contract used by the repository and its sources: access to the
 * current customer and an observable copy of it, login as LiveData reporting through Resource,
 * callback-based card offers and offer lists, and the default payment type.
 */
package com.lorlalin.core.new_arch.data.source;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.lorlalin.core.api.model.CardOffers;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.OfferBehaviour;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.new_arch.data.source.vo.Resource;

import java.util.List;

/**
 * Main entry point for accessing customer data.
 */

public interface CustomerDataSource {

    Customer getCustomer();

    LiveData<Resource<Customer>> login(Customer user);

    void getCardOffers(CompanyBrand brand, final LoadDataCallback<CardOffers> callback);

    CustomerServiceManager getCustomerServiceManager();

    void getOffersAndRewards(int programId, int customerId, int limit, int offset,
                             LoadDataCallback<List<OfferBehaviour>> callback);

    /**
     * Returns a MutableLiveData, so callers can set customer values as well as observe them.
     */
    MutableLiveData<Customer> getCustomerObservable();

    Restaurant.PaymentType getCustomerDefaultPaymentType();

    void setCustomerDefaultPaymentType(Restaurant.PaymentType customerDefaultPaymentType);

}
