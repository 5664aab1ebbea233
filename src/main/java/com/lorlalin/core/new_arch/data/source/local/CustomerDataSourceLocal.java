/*
 * Keeps the customer's default payment type in a private SharedPreferences file, through one
 * lazily created instance. Every other customer operation of the interface throws a
 * RuntimeException when called. getInstance builds the object from the first ManagerContext it
 * receives, and later calls return that same object. The payment type is saved as its toString()
 * text and read back through Restaurant.PaymentType.toPaymentType, so both must agree on the text
 * form.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.lorlalin.core.api.model.CardOffers;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.OfferBehaviour;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ManagerContext;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.new_arch.data.source.CustomerDataSource;
import com.lorlalin.core.new_arch.data.source.vo.Resource;

import java.util.List;

public class CustomerDataSourceLocal implements CustomerDataSource {
    private static final String PREFS_PAYMANTS = "prefs_payments";
    private static final String DEFAULT_PAYMENT_METHOD_KEY = "default_payment_method";

    private static CustomerDataSourceLocal INSTANCE;

    private SharedPreferences mSharedPreferences;

    private CustomerDataSourceLocal(@NonNull ManagerContext managerContext) {
        mSharedPreferences = managerContext.getAppContext().getSharedPreferences(PREFS_PAYMANTS, Context.MODE_PRIVATE);
    }

    /**
     * Once INSTANCE is set, the managerContext argument of later calls is ignored and the
     * preferences opened by the first call stay in use.
     */
    public static CustomerDataSourceLocal getInstance(@NonNull ManagerContext managerContext) {
        if (INSTANCE == null) {
            INSTANCE = new CustomerDataSourceLocal(managerContext);
        }

        return INSTANCE;
    }

    /**
     * Customer records are not held locally, so this and the other unsupported operations below
     * fail at once with RuntimeException and must not be reached on this class.
     */
    @Override
    public Customer getCustomer() {
        throw new RuntimeException("getCustomer() not implemented");
    }

    @Override
    public Restaurant.PaymentType getCustomerDefaultPaymentType() {
        // A missing key gives the empty default. That case returns Unknown without calling
        // toPaymentType, so a first run with nothing saved yields Unknown.
        String defaultPaymentMethodString = mSharedPreferences.getString(DEFAULT_PAYMENT_METHOD_KEY, "");
        if(defaultPaymentMethodString.isEmpty())
            return Restaurant.PaymentType.Unknown;

        return Restaurant.PaymentType.toPaymentType(defaultPaymentMethodString);
    }

    @Override
    public void setCustomerDefaultPaymentType(Restaurant.PaymentType paymentType) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // paymentType must be non-null because toString() is called on it.
        editor.putString(DEFAULT_PAYMENT_METHOD_KEY, paymentType.toString());
        // apply() updates the in-memory value at once, so a following
        // getCustomerDefaultPaymentType sees the new type, and it writes to disk in the
        // background.
        editor.apply();
    }

    @Override
    public MutableLiveData<Customer> getCustomerObservable() {
        throw new RuntimeException("getCustomerObservable() not implemented");
    }

    @Override
    public LiveData<Resource<Customer>> login(Customer customer) {
        throw new RuntimeException("login() not implemented");
    }

    @Override
    public void getCardOffers(CompanyBrand companyBrand, LoadDataCallback<CardOffers> callback) {
        throw new RuntimeException("getCardOffers() not implemented");
    }

    @Override
    public CustomerServiceManager getCustomerServiceManager() {
        throw new RuntimeException("getCustomerServiceManager() not implemented");
    }

    @Override
    public void getOffersAndRewards(int programId, int customerId, int limit, int offset, LoadDataCallback<List<OfferBehaviour>> callback) {
        throw new RuntimeException("getOffersAndRewards() not implemented");
    }

}
