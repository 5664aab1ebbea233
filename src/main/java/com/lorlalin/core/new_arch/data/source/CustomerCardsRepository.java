/*
 * Serves customer cards and payment card programs by combining a remote and a local source. Card
 * edits, additions, removals, balances and transfers go straight to the remote source with the
 * caller's callback, while stored cards are read and written through the local source. Payment
 * programs come from an in-memory list, then local storage, then the remote source. Cards with
 * balance come from memory, then the remote source. Each of these lists has its own dirty flag,
 * cleared whenever a freshly loaded list is cached.
 */
package com.lorlalin.core.new_arch.data.source;

import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.lorlalin.core.api.model.AddCustomerCard;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.managers.datasource.CustomerCardsDataSource;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.new_arch.data.source.vo.Resource;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;

import java.util.List;

public class CustomerCardsRepository implements CustomerCardsDataSource {

    /**
     * getInstance builds it once; sources passed to later calls are ignored.
     */
    private static CustomerCardsRepository INSTANCE = null;

    private final CustomerCardsDataSource mCustomerCardsRemoteDataSource;

    private final CustomerCardsDataSource mCustomerCardsLocalDataSource;

    MutableLiveData<Resource<PaymentCardProgram>> mProgramSource;

    /**
     * Null means not loaded yet or, for cards, removed.
     */
    private List<CustomerCard> mCachedCards;
    private List<PaymentCardProgram> mCachedPaymentCardProgram;

    /**
     * Marks the cache as invalid, to force an update the next time data is requested.
     */
    private boolean mCacheCardsIsDirty = false;
    private boolean mCachePaymentCardProgramIsDirty = false;

    // Prevent direct instantiation.
    private CustomerCardsRepository(@NonNull CustomerCardsDataSource cardsRemoteDataSource,
                                  @NonNull CustomerCardsDataSource cardsLocalDataSource) {
        mCustomerCardsRemoteDataSource = cardsRemoteDataSource;
        mCustomerCardsLocalDataSource = cardsLocalDataSource;
    }

    /**
     * Returns the single instance of this class, creating it if necessary.
     *
     * @param cardsRemoteDataSource the backend data source
     * @return the {@link CustomerCardsRepository} instance
     */
    public static CustomerCardsRepository getInstance(CustomerCardsDataSource cardsRemoteDataSource,
                                                        CustomerCardsDataSource cardsLocalDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new CustomerCardsRepository(cardsRemoteDataSource, cardsLocalDataSource);
        }
        return INSTANCE;
    }

    @Override
    public void saveCustomerCards(CustomerCard[] customerCards) {
        // Writes only the local store; mCachedCards is not updated, so getCardsWithBalance can
        // still return the earlier cached list.
        mCustomerCardsLocalDataSource.saveCustomerCards(customerCards);
    }

    @Override
    public void savePaymentPrograms(PaymentCardProgram[] paymentCardPrograms) {
    }

    @Override
    public CustomerCard[] getAllCards() {
        // Reads the local store directly, independent of mCachedCards and its dirty flag.
        return mCustomerCardsLocalDataSource.getAllCards();
    }

    @Override
    public void addCardForTransfer(int paymentCardProgram, int customerId, String cardId,
                                   String cardNumber, LoadDataCallback<PaymentCardBalance> callback) {
        // The caller's callback is passed through unchanged, and none of these remote calls touch
        // the card cache, which stays as it was until refreshCards marks it dirty.
        mCustomerCardsRemoteDataSource.addCardForTransfer(paymentCardProgram, customerId, cardId, cardNumber, callback);
    }

    @Override
    public void updateCustomerCard(CustomerCard card, AddCustomerCard editCard, OnUserCardsChangedListener callback) {
        mCustomerCardsRemoteDataSource.updateCustomerCard(card, editCard, callback);
    }

    @Override
    public void removeCustomerCard(CustomerCard card, OnUserCardsChangedListener callback) {
        mCustomerCardsRemoteDataSource.removeCustomerCard(card, callback);
    }

    @Override
    public void addCard(AddCustomerCard card, int programId, OnUserCardsChangedListener callback) {
        mCustomerCardsRemoteDataSource.addCard(card, programId, callback);
    }

    @Override
    public void getPaymentCardBalance(CustomerCard card, OnUserCardsChangedListener callback) {
        mCustomerCardsRemoteDataSource.getPaymentCardBalance(card, callback);
    }

    @Override
    public void getAllPaymentPrograms(final LoadDataCallback<List<PaymentCardProgram>> callback) {
        if (mCachedPaymentCardProgram != null && !mCachePaymentCardProgramIsDirty) {
            callback.onDataLoaded(mCachedPaymentCardProgram);
            return;
        }

        if (mCachePaymentCardProgramIsDirty) {
            // If the cache is dirty we need to fetch new data from the network.
            getPaymentProgramRemote(callback);
        } else {
            // Query the local storage if available. If not, query the network.
            mCustomerCardsLocalDataSource.getAllPaymentPrograms(new LoadDataCallback<List<PaymentCardProgram>>() {
                @Override
                public void onDataLoaded(List<PaymentCardProgram> programs) {
                    refreshPaymentPrograms(programs);
                    // The callback gets the same list object that was just cached; a local hit is
                    // not written back to storage.
                    callback.onDataLoaded(programs);
                }

                @Override
                public void onDataNotAvailable(String message) {
                    // A local miss falls back to the network, whose result is then stored both in
                    // memory and locally.
                    getPaymentProgramRemote(callback);
                }
            });
        }
    }

    private void getPaymentProgramRemote(final LoadDataCallback<List<PaymentCardProgram>> callback) {
        mCustomerCardsRemoteDataSource.getAllPaymentPrograms(new LoadDataCallback<List<PaymentCardProgram>>() {
            @Override
            public void onDataLoaded(List<PaymentCardProgram> programs) {
                refreshPaymentPrograms(programs);
                // Memory first, then local storage, then the callback, so the cache is already
                // clean when onDataLoaded runs.
                refreshPaymentProgramsLocal(programs);
                callback.onDataLoaded(mCachedPaymentCardProgram);
            }

            @Override
            public void onDataNotAvailable(String message) {
                // The failure message is passed on; memory and local storage keep whatever they
                // held.
                callback.onDataNotAvailable(message);
            }
        });
    }

    private void refreshPaymentProgramsLocal(List<PaymentCardProgram> programs) {
        // The local source takes an array, so the list is copied into one of the same size; an
        // empty list gives an empty array.
        mCustomerCardsLocalDataSource.savePaymentPrograms(programs.toArray(new PaymentCardProgram[programs.size()]));
    }

    private void refreshPaymentPrograms(List<PaymentCardProgram> programs) {
        mCachedPaymentCardProgram = programs;
        // The only place that clears the program dirty flag.
        mCachePaymentCardProgramIsDirty = false;
    }

    /**
     * Gets Payment Program with type in {Loyalty, LoyaltyAndGift}
     */

    private PaymentCardProgram filterLoyalty(List<PaymentCardProgram> programs) {
        if (programs == null) {
            return null;
        }
        for (PaymentCardProgram program : programs) {
            if (program.getProgramType().equals("Loyalty") || program.getProgramType().equals("LoyaltyAndGift")) {
                return program;
            }
        }
        return null;
    }

    @Override
    public void getCardsWithBalance(final LoadDataCallback<List<CustomerCard>> callback) {
        // Cards have no local read path: a miss or a dirty cache always goes to the remote source.
        if (mCachedCards != null && !mCacheCardsIsDirty) {
            callback.onDataLoaded(mCachedCards);
            return;
        }
        // Otherwise fetch fresh data from the network.
        getCardsRemote(callback);
    }

    @Override
    public void removeCards() {
        // Do in memory cache update to keep the app UI up to date
        mCachedCards = null;
        // The dirty flag is left as is; with the memory list null, the next getCardsWithBalance
        // goes remote either way.
        mCustomerCardsLocalDataSource.removeCards();
    }

    @Override
    public void refreshCards() {
        // Only marks the cache; the next getCardsWithBalance fetches remotely even though a list
        // is cached.
        mCacheCardsIsDirty = true;
    }

    private void getCardsRemote(final LoadDataCallback<List<CustomerCard>> callback) {
        mCustomerCardsRemoteDataSource.getCardsWithBalance(new LoadDataCallback<List<CustomerCard>>() {
            @Override
            public void onDataLoaded(List<CustomerCard> customerCards) {
                // Cached before the size check, so an empty result also counts as a fresh, clean
                // cache.
                refreshCustomerCardsCache(customerCards);
                // Empty results are not written locally, so the stored cards stay as they were.
                // Example: if the remote source returns 0 cards, memory holds an empty list, the
                // callback gets it, and getAllCards still returns the earlier local cards.
                if (customerCards.size() > 0) {
                    refreshCustomerCardsLocalDataSource(customerCards);
                }
                callback.onDataLoaded(mCachedCards);
            }

            @Override
            public void onDataNotAvailable(String message) {
                callback.onDataNotAvailable(message);
            }
        });
    }

    private void refreshCustomerCardsLocalDataSource(List<CustomerCard> customerCards) {
        // Copied into an array of the list's size for the local source.
        mCustomerCardsLocalDataSource.saveCustomerCards(customerCards.toArray(new CustomerCard[customerCards.size()]));
    }

    private void refreshCustomerCardsCache(List<CustomerCard> customerCards) {
        mCachedCards = customerCards;
        // The only place that clears the card dirty flag, so every successful remote load
        // validates the cache.
        mCacheCardsIsDirty = false;
    }
}
