/*
 * Paging data-source factory for offer behaviours. Each create call builds a fresh
 * OffersDataSource2 over the customer data source and publishes it through sourceLiveData.
 */
package com.lorlalin.core.new_arch.landing.pages;

import android.arch.lifecycle.MutableLiveData;
import android.arch.paging.DataSource;

import com.lorlalin.core.api.model.OfferBehaviour;
import com.lorlalin.core.new_arch.data.source.CustomerDataSource;
import com.lorlalin.core.new_arch.data.source.OffersDataSource2;

public class OffersSourceFactory implements DataSource.Factory<String, OfferBehaviour> {
    MutableLiveData<OffersDataSource2> sourceLiveData = new MutableLiveData<>();
    private CustomerDataSource mCustomerDataSource;

    public OffersSourceFactory(CustomerDataSource customerDataSource) {
        this.mCustomerDataSource = customerDataSource;
    }

    @Override
    public DataSource<String, OfferBehaviour> create() {
        OffersDataSource2 source = new OffersDataSource2(0,0, mCustomerDataSource);
        // postValue is used because paging may call create off the main thread; observers then see
        // the newest source.
        sourceLiveData.postValue(source);
        return source;
    }
}
