/*
 * Serves customer data from the server side by delegating to the customer manager of a
 * ManagerContext and is kept as a single shared instance. The current customer and its observable
 * come straight from that manager. Login is exposed as a LiveData that sends its request when
 * first observed and posts success or error. Offers and rewards are fetched page by page and
 * merged into one list for the callback.
 */
package com.lorlalin.core.new_arch.data.source.remote;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.util.Log;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.lorlalin.core.api.model.CardOffers;
import com.lorlalin.core.api.model.CardReward;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.OfferBehaviour;
import com.lorlalin.core.api.model.Promotions;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ManagerContext;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.new_arch.data.source.CustomerDataSource;
import com.lorlalin.core.new_arch.data.source.vo.Resource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CustomerDataSourceRemote implements CustomerDataSource {

    private static final String TAG = CustomerDataSourceRemote.class.getSimpleName();
    /**
     * Created by the first getInstance call; later calls ignore their argument.
     */
    private static CustomerDataSourceRemote INSTANCE;
    private ManagerContext mManagerContext;

    private CustomerDataSourceRemote(@NonNull ManagerContext managerContext) {
        this.mManagerContext = managerContext;
    }

    public static CustomerDataSourceRemote getInstance(@NonNull final ManagerContext context) {
        if (INSTANCE == null) {
            INSTANCE = new CustomerDataSourceRemote(context);
        }
        return INSTANCE;
    }

    @Override
    public Customer getCustomer() {
        // Reads the customer the manager holds in memory; no request is made here.
        return mManagerContext.getCustomerManager().getCustomer();
    }

    @Override
    public Restaurant.PaymentType getCustomerDefaultPaymentType() {
        throw new RuntimeException("getCustomerDefaultPaymentType() not implemented");
    }

    @Override
    public void setCustomerDefaultPaymentType(Restaurant.PaymentType paymentType) {
        throw new RuntimeException("setCustomerDefaultPaymentType() not implemented");
    }

    @Override
    public MutableLiveData<Customer> getCustomerObservable() {
        // Returns the manager's own LiveData, so callers observe, and can set, the same object the
        // manager updates.
        return mManagerContext.getCustomerManager().getCustomerObservable();
    }

    @Override
    public LiveData<Resource<Customer>> login(final Customer customer) {
        // Nothing is sent until the returned LiveData gets an active observer, so if it is never
        // observed no login happens. The LiveData keeps the last posted Resource, so observers
        // that attach after the response receive it without a new request.
        return new LiveData<Resource<Customer>>() {
            AtomicBoolean started = new AtomicBoolean(false);

            @Override
            protected void onActive() {
                super.onActive();
                // Sends the login request only once, on the first activation
                if (started.compareAndSet(false, true)) {
                    ResponseListener<Customer> listenerReq = new ResponseListener<Customer>() {
                        @Override
                        public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Customer> response) {
                            if (response.hasResult()) {
                                // postValue can be called from any thread and delivers the value
                                // to observers on the main thread.
                                postValue(Resource.success(response.getResult()));
                                Log.d(TAG, "onResponseReceive: success");
                            } else {
                                // On failure the Resource carries the localized message together
                                // with the customer passed to login.
                                postValue(Resource.error(response.getError().getLocalizedMessage(), customer));
                                Log.d(TAG, "onResponseReceive: error " + response.getError().getLocalizedMessage());
                            }
                        }
                    };
                    mManagerContext.getCustomerManager().loginCustomer(customer, listenerReq);
                }
            }
        };
    }

    @Override
    public void getCardOffers(CompanyBrand brand, final LoadDataCallback<CardOffers> callback) {
        // The caller's callback goes to the manager unchanged.
        mManagerContext.getCustomerManager().getCardOffers(brand, callback);
    }

    @Override
    public CustomerServiceManager getCustomerServiceManager() {
        return mManagerContext.getCustomerManager();
    }

    @Override
    public void getOffersAndRewards(int paymentCardProgramId, int customerPaymentCardId, int limit,
                                    int offset, final LoadDataCallback<List<OfferBehaviour>> callback) {
        // limit and offset are passed to the manager as given; paging is defined there.
        mManagerContext.getCustomerManager().getOffersAndRewards(
                paymentCardProgramId, customerPaymentCardId, limit, offset, new ResponseListener<CardOffers>() {
                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<CardOffers> response) {
                        if (response.hasResult()) {
                            CardOffers cardOffers = response.getResult();
                            List<CardReward> rewards = cardOffers.getRewardsArrayList();
                            List<Promotions> promotions = cardOffers.getPromotionsArrayList();
                            // Sized for both lists together: 2 rewards and 3 promotions give
                            // capacity 5, and a null list adds 0.
                            int listSize = 0;
                            if (rewards != null) {
                                listSize = listSize + rewards.size();
                            }

                            if (promotions != null) {
                                listSize = listSize + promotions.size();
                            }

                            List<OfferBehaviour> offersList = new ArrayList<>(listSize);

                            // Rewards are added before promotions, each in the order the response
                            // gave; if both are null the callback gets an empty list.
                            if (rewards != null) {
                                offersList.addAll(rewards);
                            }

                            if (promotions != null) {
                                offersList.addAll(promotions);
                            }

                            callback.onDataLoaded(offersList);
                        } else {
                            callback.onDataNotAvailable(response.getError().getLocalizedMessage());
                        }
                    }
                });

    }
}
