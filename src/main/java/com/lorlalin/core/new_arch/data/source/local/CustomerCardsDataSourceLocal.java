/*
 * Keeps customer cards and payment card programs as array objects in disk cache files chosen by
 * CacheManager from each array's class. Saves go through DiskCacheUtils asynchronously. The
 * callback readers first ask a FileValidationRule with a one-day limit whether the file is still
 * valid, and only then load it asynchronously and hand a list to a LoadDataCallback. Saving cards
 * also records a card-balance update time through Utils. The methods that change cards remotely
 * have empty bodies in this local source.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.util.DiskCacheUtils;
import com.lorlalin.core.api.model.AddCustomerCard;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.managers.CacheManager;
import com.lorlalin.core.managers.datasource.CustomerCardsDataSource;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.new_arch.details.cache.FileValidationRule;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.utils.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class CustomerCardsDataSourceLocal implements CustomerCardsDataSource {

    private static final String PREFS_CACHED_CARDS = "cached_cards";
    private static final String CACHED_CARDS_KEY = "cached_cards_key";

    private static CustomerCardsDataSourceLocal INSTANCE = null;

    /**
     * Lazy singleton: the context and CacheManager from the first call are kept, and later
     * arguments are ignored.
     */
    public static CustomerCardsDataSourceLocal getInstance(@NonNull Context context, CacheManager cacheManager) {
        if (INSTANCE == null) {
            INSTANCE = new CustomerCardsDataSourceLocal(context, cacheManager);
        }
        return INSTANCE;
    }

    private final Context mContext;
    private final CacheManager mCacheManager;

    /**
     * Both limits are 86,400,000 ms, one day, and are passed to FileValidationRule for the
     * matching file.
     */
    private long mCacheCardsExpirationTime = 24 * 60 * 60 * 1000; // 24 hours (1 day)
    private long mCachePaymentProgramsExpirationTime = 24 * 60 * 60 * 1000; // 24 hours (1 day)

    // Prevent direct instantiation.
    private CustomerCardsDataSourceLocal(Context context, CacheManager cacheManager) {
        mContext = context;
        mCacheManager = cacheManager;
    }


    @Override
    public void saveCustomerCards(CustomerCard[] customerCards) {
        // The store is started asynchronously while the update time is saved right away, so the
        // recorded time can precede the file write finishing.
        DiskCacheUtils.storeDataInCacheAsync(getCardsFile(), customerCards);
        Utils.saveLastCardBalanceUpdateTime(mContext);
    }

    @Override
    public CustomerCard[] getAllCards() {
        // Synchronous read that casts the loaded object to CustomerCard[]; it relies on the cards
        // file holding that array type, which saveCustomerCards ensures.
        return (CustomerCard[]) DiskCacheUtils.loadDataFromCache(getCardsFile());
    }

    @Override
    public void addCardForTransfer(int paymentCardProgram, int customerId, String cardId, String cardNumber,
                                   LoadDataCallback<PaymentCardBalance> callback) {
    }

    @Override
    public void updateCustomerCard(CustomerCard customerCard, AddCustomerCard editCard, OnUserCardsChangedListener listener) {
    }

    @Override
    public void removeCustomerCard(CustomerCard customerCard, OnUserCardsChangedListener listener) {
    }

    @Override
    public void addCard(AddCustomerCard addCard, int paymentProgramId, OnUserCardsChangedListener listener) {
    }

    @Override
    public void getPaymentCardBalance(CustomerCard customerCard, OnUserCardsChangedListener listener) {
    }

    @Override
    public void getCardsWithBalance(LoadDataCallback<List<CustomerCard>> callback) {
        // The listener turns a loaded array into a fixed-size list backed by that array, or
        // reports "Cannot load file" when the response has no result.
        ResponseListener<CustomerCard[]> listener = new ResponseListener<CustomerCard[]>() {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<CustomerCard[]> response) {
                if (response.hasResult()) {
                    CustomerCard[] cards = response.getResult();
                    callback.onDataLoaded(Arrays.asList(cards));
                } else {
                    callback.onDataNotAvailable("Cannot load file");
                }
            }
        };

        // When the file is no longer valid, the callback fires synchronously and nothing is read;
        // otherwise the callback fires later from the asynchronous load.
        if (isCacheCardsExpired()) {
            callback.onDataNotAvailable("Cached expired");
        } else {
            DiskCacheUtils.loadDataFromCacheAsync(getCardsFile(), listener);
        }
    }

    @Override
    public void getAllPaymentPrograms(LoadDataCallback<List<PaymentCardProgram>> callback) {

        // Same pattern as getCardsWithBalance, but for the payment programs file and its own
        // expiry limit.
        ResponseListener<PaymentCardProgram[]> listener = new ResponseListener<PaymentCardProgram[]>() {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx,
                                          @NonNull Response<PaymentCardProgram[]> response) {
                if (response.hasResult()) {
                    PaymentCardProgram[] programs = response.getResult();
                    callback.onDataLoaded(Arrays.asList(programs));
                } else {
                    callback.onDataNotAvailable("Cannot load file");
                }
            }
        };

        if (isPaymentProgramsCacheCardsExpired()) {
            callback.onDataNotAvailable("Cached expired");
        } else {
            DiskCacheUtils.loadDataFromCacheAsync(getPaymentProgramsFile(), listener);
        }
    }

    @Override
    public void removeCards() {
        DiskCacheUtils.removeDataInCache(getCardsFile());
    }

    @Override
    public void refreshCards() {
    }

    @Override
    public void savePaymentPrograms(PaymentCardProgram[] paymentCardPrograms) {
        // Saving programs writes only the file; unlike saving cards, no update time is recorded
        // through Utils.
        DiskCacheUtils.storeDataInCacheAsync(getPaymentProgramsFile(), paymentCardPrograms);
    }

    /**
     * The file is keyed by the array class, so cards and programs always resolve to two separate
     * cache files.
     */
    private File getCardsFile() {
        return mCacheManager.getCacheFile(CustomerCard[].class);
    }

    private File getPaymentProgramsFile() {
        return mCacheManager.getCacheFile(PaymentCardProgram[].class);
    }

    public boolean isCacheCardsExpired() {
        // Expired means the rule reports the cards file as not valid for the one-day limit.
        return !new FileValidationRule(getCardsFile(), mCacheCardsExpirationTime).isValid();
    }

    public boolean isPaymentProgramsCacheCardsExpired() {
        return !new FileValidationRule(getPaymentProgramsFile(), mCachePaymentProgramsExpirationTime).isValid();
    }
}
