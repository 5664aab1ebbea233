/*
 * Routes customer calls to one of two sources, with no caching or transformation of its own. The
 * customer, its observable, login, card offers, the service manager and offers and rewards come
 * from the remote source, while the default payment type is read and written only through the
 * local source. Each call returns or forwards exactly what the chosen source gives, so results,
 * callback threads and errors are those of that source.
 */
package com.lorlalin.core.new_arch.data.source;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.lorlalin.core.api.model.CardOffers;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.OfferBehaviour;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.new_arch.data.source.vo.Resource;

import java.util.List;

public class CustomerRepository implements CustomerDataSource {

    /**
     * Created on the first getInstance call; sources passed to later calls are ignored.
     */
    private static CustomerRepository INSTANCE = null;

    private final CustomerDataSource mCustomerRemoteDataSource;

    private final CustomerDataSource mCustomerLocalDataSource;

    // Prevent direct instantiation.
    private CustomerRepository(@NonNull CustomerDataSource customerRemoteDataSource,
                               @NonNull CustomerDataSource customerLocalDataSource) {
        mCustomerRemoteDataSource = customerRemoteDataSource;
        mCustomerLocalDataSource = customerLocalDataSource;
    }

    /**
     * Returns the single instance of this class, creating it if necessary.
     *
     * @param customerRemoteDataSource the backend data source
     * @return the {@link CustomerRepository} instance
     */
    public static CustomerRepository getInstance(CustomerDataSource customerRemoteDataSource,
                                                 CustomerDataSource customerLocalDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new CustomerRepository(customerRemoteDataSource, customerLocalDataSource);
        }
        return INSTANCE;
    }

    @Override
    public Customer getCustomer() {
        // Asked of the remote source on every call; no customer is kept here, so repeated calls
        // depend entirely on that source.
        return mCustomerRemoteDataSource.getCustomer();
    }

    @Override
    public Restaurant.PaymentType getCustomerDefaultPaymentType() {
        // Only the local source holds the payment type; the remote source is never asked or
        // updated.
        return mCustomerLocalDataSource.getCustomerDefaultPaymentType();
    }

    @Override
    public void setCustomerDefaultPaymentType(Restaurant.PaymentType customerDefaultPaymentType) {
        mCustomerLocalDataSource.setCustomerDefaultPaymentType(customerDefaultPaymentType);
    }

    @Override
    public MutableLiveData<Customer> getCustomerObservable() {
        // Hands out the remote source's own observable object, so callers observe the same
        // instance whenever the remote source returns the same one.
        return mCustomerRemoteDataSource.getCustomerObservable();
    }

    @Override
    public LiveData<Resource<Customer>> login(Customer user) {
        return mCustomerRemoteDataSource.login(user);
    }

    @Override
    public void getCardOffers(CompanyBrand brand, LoadDataCallback<CardOffers> callback) {
        mCustomerRemoteDataSource.getCardOffers(brand, callback);
    }

    @Override
    public CustomerServiceManager getCustomerServiceManager() {
        return mCustomerRemoteDataSource.getCustomerServiceManager();
    }

    @Override
    public void getOffersAndRewards(int programId, int customerId, int limit, int offset, LoadDataCallback<List<OfferBehaviour>> callback) {
        mCustomerRemoteDataSource.getOffersAndRewards(programId, customerId, limit, offset, callback);
    }
}
