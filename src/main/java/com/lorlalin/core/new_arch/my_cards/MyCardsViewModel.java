/*
 * Holds the data for the customer cards screen. It keeps the customer LiveData obtained from the
 * customer repository at construction and passes card and payment program loads to the cards data
 * source, with results returned through the caller's callback. Adding or removing a card only asks
 * that data source to refresh its cards. The fragment must then load again to see the change.
 */
package com.lorlalin.core.new_arch.my_cards;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.app.Settings;
import com.lorlalin.core.managers.datasource.CustomerCardsDataSource;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.new_arch.data.source.CustomerDataSource;

import java.util.List;

public class MyCardsViewModel extends AndroidViewModel {
    private CustomerCardsDataSource mCustomerCardsDataRepository;
    private Settings mSettings;
    private final MutableLiveData<Customer> mCustomer;

    public MyCardsViewModel(@NonNull Application application
            , CustomerCardsDataSource customerCardsDataRepository
            , Settings settings
            , CustomerDataSource customerRepository) {
        super(application);
        mCustomerCardsDataRepository = customerCardsDataRepository;
        mSettings = settings;
        // The LiveData is fetched once and held. Observers of getCustomer see whatever the
        // repository posts to that same object.
        mCustomer = customerRepository.getCustomerObservable();
    }

    public MutableLiveData<Customer> getCustomer() {
        // Returns the mutable instance itself, so callers can also set values on it.
        return mCustomer;
    }

    public void getPaymentPrograms(LoadDataCallback<List<PaymentCardProgram>> loadDataCallback) {
        // Results come asynchronously through the callback, not as a return value.
        mCustomerCardsDataRepository.getAllPaymentPrograms(loadDataCallback);
    }

    public void getCustomerCards(LoadDataCallback<List<CustomerCard>> loadDataCallback) {
        // Loads the customer's cards together with their balances.
        mCustomerCardsDataRepository.getCardsWithBalance(loadDataCallback);
    }

    public void cardRemoved() {
        // Refreshes the data source's cards. It does not reload them into the view or call any
        // callback.
        mCustomerCardsDataRepository.refreshCards();
    }

    public void cardAdded() {
        // Does the same as cardRemoved.
        mCustomerCardsDataRepository.refreshCards();
    }
}
