/*
 * Holds the offers screen state, driven by a single trigger of program id and customer id. Each
 * new trigger asks the offer repository for a Listing. Three switchMaps expose that listing's
 * paged list, network state and refresh state, so all three move to the new listing together.
 * refresh, retry and clear act on whichever listing is current, and getAllPaymentPrograms picks
 * the loyalty program that callers need before they can set a trigger.
 */
package com.lorlalin.core.new_arch.landing.pages;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;
import android.arch.paging.PagedList;
import android.util.Log;

import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.managers.datasource.CustomerCardsDataSource;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.new_arch.data.source.CustomerDataSource;
import com.lorlalin.core.new_arch.data.source.Listing;
import com.lorlalin.core.new_arch.data.source.NetworkState;
import com.lorlalin.core.new_arch.data.source.OfferRepository;
import com.lorlalin.core.new_arch.data.source.local.db.Offer;
import com.lorlalin.core.utils.Utils;

import java.util.List;

public class OffersViewModel extends ViewModel {
    private static final String TAG = OffersViewModel.class.getSimpleName();
    private final LiveData<Listing<Offer>> mRepoResult;
    /**
     * getCustomer returns the same object the customer data source handed over at construction.
     */
    private final MutableLiveData<Customer> mCustomer;
    private final LiveData<PagedList<Offer>> mOffers;
    private final LiveData<NetworkState> mNetworState;
    private final LiveData<NetworkState> mRefreshState;
    /**
     * Source of all offer loading: every value set here yields a new repository Listing.
     */
    final MutableLiveData<OfferTrigger> mOfferTrigger = new MutableLiveData<>();
    private final CustomerCardsDataSource mCustomerCardsDataRepository;
    private final CustomerDataSource mCustomerDataSource;

    public LiveData<PagedList<Offer>> getOffers() {
        return mOffers;
    }

    public LiveData<NetworkState> getNetworState() {
        return mNetworState;
    }

    public LiveData<NetworkState> getRefreshState() {
        return mRefreshState;
    }

    public MutableLiveData<Customer> getCustomer() {
        return mCustomer;
    }

    public OffersViewModel(final OfferRepository offerRepository,
                           CustomerCardsDataSource customerCardsDataRepository,
                           CustomerDataSource customerDataSource) {

        mCustomer = customerDataSource.getCustomerObservable();
        // Transformations.map runs this only while a derived LiveData has an active observer, so
        // mRepoResult has no value until something observes it and a trigger is set.
        mRepoResult = Transformations.map(mOfferTrigger, new Function<OfferTrigger, Listing<Offer>>() {
            @Override
            public Listing<Offer> apply(OfferTrigger offerTrigger) {
                Log.d(TAG, "OffersViewModel: OfferTrigger" + offerTrigger);
                return offerRepository.getOffers(offerTrigger.mProgramId, offerTrigger.mCustomerId, 50);
            }
        });
        // switchMap drops the previous listing's sources when a new listing arrives, so stale
        // pages or states are not delivered.
        mOffers = Transformations.switchMap(mRepoResult,
                new Function<Listing<Offer>, LiveData<PagedList<Offer>>>() {
                    @Override
                    public LiveData<PagedList<Offer>> apply(Listing<Offer> listing) {
                        return listing.getPagedList();
                    }
                });
        mNetworState = Transformations.switchMap(mRepoResult,
                new Function<Listing<Offer>, LiveData<NetworkState>>() {
                    @Override
                    public LiveData<NetworkState> apply(Listing<Offer> listing) {
                        return listing.getNetworkState();
                    }
                });
        mRefreshState = Transformations.switchMap(mRepoResult,
                new Function<Listing<Offer>, LiveData<NetworkState>>() {
                    @Override
                    public LiveData<NetworkState> apply(Listing<Offer> listing) {
                        return listing.getRefreshState();
                    }
                });
        mCustomerCardsDataRepository = customerCardsDataRepository;
        mCustomerDataSource = customerDataSource;
    }

    public void refresh() {
        // With no current listing, refresh, retry and clear all do nothing.
        Listing<Offer> repo = mRepoResult.getValue();
        if (repo != null)
            repo.getRefresh().run();
    }

    public void retry() {
        Listing<Offer> repo = mRepoResult.getValue();
        if (repo != null) {
            repo.getRetry().run();

        }
    }

    public void clear() {
        Listing<Offer> repo = mRepoResult.getValue();
        if (repo != null) {
            repo.getClear().run();

        }
    }

    public void setOfferTrigger(Integer programId, Integer customerId) {
        OfferTrigger update = new OfferTrigger(programId, customerId);
        // Equal triggers are ignored, so a customer update with the same program and customer ids
        // keeps the existing listing instead of building a new one and reloading.
        if (Utils.equals(mOfferTrigger.getValue(), update)) {
            return;
        }
        mOfferTrigger.setValue(update);
    }

    public void getAllPaymentPrograms(final LoadDataCallback<PaymentCardProgram> callback) {
        mCustomerCardsDataRepository.getAllPaymentPrograms(new LoadDataCallback<List<PaymentCardProgram>>() {
            @Override
            public void onDataLoaded(List<PaymentCardProgram> programs) {
                // Only the first loyalty-type program is passed on. No match becomes a
                // not-available error, and upstream errors are forwarded unchanged.
                PaymentCardProgram loyaltyProgram = filterLoyalty(programs);
                if (loyaltyProgram == null) {
                    callback.onDataNotAvailable("Cannot find program Loyalty program");
                    return;
                }
                callback.onDataLoaded(loyaltyProgram);
            }

            @Override
            public void onDataNotAvailable(String error) {
                callback.onDataNotAvailable(error);
            }
        });
    }

    private PaymentCardProgram filterLoyalty(List<PaymentCardProgram> programs) {
        if (programs == null)
            return null;
        for (PaymentCardProgram program :
                programs) {
            // Types Loyalty and LoyaltyAndGift both match, and the first in list order wins, so
            // for types Gift, LoyaltyAndGift, Loyalty the second program is returned. A null list
            // returns null.
            if (program.getProgramType().equals("Loyalty") ||
                    program.getProgramType().equals("LoyaltyAndGift")) {
                return program;
            }
        }
        return null;
    }

    /**
     * Value pair that keys a listing. equals and hashCode treat a null id as equal only to null,
     * so (5, null) equals (5, null) but not (5, 7).
     */
    static class OfferTrigger {
        Integer mProgramId;
        Integer mCustomerId;

        OfferTrigger(Integer programId, Integer customerId) {
            this.mProgramId = programId;
            this.mCustomerId = customerId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            OfferTrigger that = (OfferTrigger) o;

            if (mProgramId != null ? !mProgramId.equals(that.mProgramId) : that.mProgramId != null)
                return false;
            return mCustomerId != null ? mCustomerId.equals(that.mCustomerId) : that.mCustomerId == null;

        }

        @Override
        public int hashCode() {
            int result = mProgramId != null ? mProgramId.hashCode() : 0;
            result = 31 * result + (mCustomerId != null ? mCustomerId.hashCode() : 0);
            return result;
        }

        public boolean isEmpty() {
            // Counts as empty when either id is null or the program id is zero.
            return mProgramId == null || mCustomerId == null || mProgramId == 0 ;
        }
    }
}
