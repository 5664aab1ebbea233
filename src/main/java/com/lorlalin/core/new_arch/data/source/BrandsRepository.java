/*
 * Serves brand lists from three tiers in turn: an in-memory cache, then the local source, then the
 * remote source, with remote results written back to memory and to local storage. The full list
 * and the selected list each have their own cached list and dirty flag. refreshAllBrands and
 * refreshSelectedBrands only set a flag, and the next load acts on it. The selected list is never
 * fetched remotely; it is only read locally or set through saveSelectedBrands. The LiveData form
 * of getBrands wraps the same sources in a NetworkBoundResource whose remote call keeps only
 * enabled, mobile-ordering brands and whose saved results update memory and local storage.
 */
package com.lorlalin.core.new_arch.data.source;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.new_arch.data.source.remote.ApiResponse;
import com.lorlalin.core.new_arch.data.source.vo.Resource;
import com.lorlalin.core.utils.AppExecutors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BrandsRepository implements BrandsDataSource {

    /**
     * Created on the first getInstance call. Every later call returns this same object and ignores
     * the sources and executor it is given.
     */
    private static BrandsRepository INSTANCE = null;

    private final BrandsDataSource mBrandsRemoteDataSource;

    private final BrandsDataSource mBrandsLocalDataSource;
    private final AppExecutors mAppExecutor;

    /**
     * Null means not loaded yet or removed, which sends the next clean callback load to the local
     * source.
     */
    private List<CompanyBrand> mCachedSelectedBrands;
    private List<CompanyBrand> mCachedAllBrands;

    /**
     * Marks the cache as invalid, to force an update the next time data is requested.
     */
    private boolean mCacheSelectedBrandsIsDirty = false;
    /**
     * Set by refreshAllBrands and cleared only in refreshAllBrandsCache, so any full list stored
     * in memory makes the cache valid again.
     */
    private boolean mCacheAllBrandsIsDirty = false;

    // Prevent direct instantiation.
    private BrandsRepository(@NonNull BrandsDataSource brandsRemoteDataSource,
                             @NonNull BrandsDataSource brandsLocalDataSource, AppExecutors appExecutor) {
        mBrandsRemoteDataSource = brandsRemoteDataSource;
        mBrandsLocalDataSource = brandsLocalDataSource;
        mAppExecutor = appExecutor;
    }

    /**
     * Returns the single instance of this class, creating it if necessary.
     *
     * @param brandsRemoteDataSource the backend data source
     * @return the {@link BrandsRepository} instance
     */
    public static BrandsRepository getInstance(BrandsDataSource brandsRemoteDataSource,
                                                   BrandsDataSource brandsLocalDataSource, AppExecutors appExecutor) {
        if (INSTANCE == null) {
            INSTANCE = new BrandsRepository(brandsRemoteDataSource, brandsLocalDataSource, appExecutor);
        }
        return INSTANCE;
    }

    @Override
    public void saveSelectedBrands(@NonNull List<CompanyBrand> companyBrands) {

        // refreshSelectedBrandsCache leaves the dirty flag alone. The flag is cleared here, after
        // the memory and local copies are updated, and nowhere else in this class.
        refreshSelectedBrandsCache(companyBrands);
        mBrandsLocalDataSource.saveSelectedBrands(companyBrands);
        mCacheSelectedBrandsIsDirty = false;
    }

    @Override
    public void saveAllBrands(@NonNull List<CompanyBrand> companyBrands) {

        // Clearing the full-list dirty flag happens inside refreshAllBrandsCache, unlike in
        // saveSelectedBrands.
        refreshAllBrandsCache(companyBrands);
        mBrandsLocalDataSource.saveAllBrands(companyBrands);
    }

    @Override
    @Deprecated
    public List<CompanyBrand> getSelectedBrands() {
        // Reads the local source directly and skips the memory cache and the dirty flag.
        return mBrandsLocalDataSource.getSelectedBrands();
    }

    @Override
    @Deprecated
    public List<CompanyBrand> getAllBrands() {
        return mBrandsLocalDataSource.getAllBrands();
    }

    @Override
    public void getBrands(final LoadDataCallback<List<CompanyBrand>> callback) {
        // A cached list is served only while it is not dirty; a dirty flag forces a reload
        // whatever the cache holds.
        if (mCachedAllBrands != null && !mCacheAllBrandsIsDirty) {
            callback.onDataLoaded(mCachedAllBrands);
            return;
        }

        // A dirty cache goes straight to the remote source, so stored local data cannot satisfy a
        // refresh. Example: after refreshAllBrands, with memory and local both holding 5 brands,
        // the callback gets the remote list, and that list then replaces both copies.
        if (mCacheAllBrandsIsDirty) {
            getBrandsFromRemoteDataSource(callback);
        } else {
            mBrandsLocalDataSource.getBrands(new LoadDataCallback<List<CompanyBrand>>() {
                @Override
                public void onDataLoaded(List<CompanyBrand> brands) {
                    refreshAllBrandsCache(brands);
                    // The callback gets the cached reference, which is the same list object the
                    // local source returned.
                    callback.onDataLoaded(mCachedAllBrands);
                }

                @Override
                public void onDataNotAvailable(final String errorMsg) {
                    getBrandsFromRemoteDataSource(callback);
                }
            });
        }
    }

    @Override
    public void getSelectedBrands(LoadDataCallback<List<CompanyBrand>> callback) {

        if (mCachedSelectedBrands != null && !mCacheSelectedBrandsIsDirty) {
            callback.onDataLoaded(mCachedSelectedBrands);
            return;
        }

        if (mCacheSelectedBrandsIsDirty) {
            // A dirty selection is reported as unavailable until it is saved again.
            callback.onDataNotAvailable("Refreshing");
        } else {
            mBrandsLocalDataSource.getSelectedBrands(new LoadDataCallback<List<CompanyBrand>>() {
                @Override
                public void onDataLoaded(List<CompanyBrand> brands) {
                    // Only memory is updated; the list came from the local source, so it is not
                    // written back.
                    refreshSelectedBrandsCache(brands);
                    callback.onDataLoaded(mCachedSelectedBrands);
                }

                @Override
                public void onDataNotAvailable(final String errorMsg) {
                    // A local miss is passed on unchanged, with no remote fallback for selected
                    // brands.
                    callback.onDataNotAvailable(errorMsg);
                }
            });
        }
    }

    /**
     * The remote list is stored and returned as received, without the enabled and mobile-ordering
     * filter that createCall applies.
     */
    private void getBrandsFromRemoteDataSource(final LoadDataCallback<List<CompanyBrand>> callback) {
        mBrandsRemoteDataSource.getBrands(new LoadDataCallback<List<CompanyBrand>>() {
            @Override
            public void onDataLoaded(List<CompanyBrand> companyBrands) {
                refreshAllBrandsCache(companyBrands);
                // Memory is updated first, then local storage, then the callback runs. A getBrands
                // call made inside onDataLoaded is therefore already served from the clean cache.
                refreshLocalDataSource(companyBrands);
                callback.onDataLoaded(mCachedAllBrands);
            }

            @Override
            public void onDataNotAvailable(String errorMsg) {
                callback.onDataNotAvailable(errorMsg);
            }
        });
    }

    private void refreshLocalDataSource(List<CompanyBrand> brands) {
        mBrandsLocalDataSource.saveAllBrands(brands);
    }

    @Override
    public void removeSelectedBrandsList() {
        // Do in memory cache update to keep the app UI up to date
        mCachedSelectedBrands = null;
        mBrandsLocalDataSource.removeSelectedBrandsList();
    }

    @Override
    public void removeAllBrandsList() {
        // Only the memory list is cleared and the dirty flag keeps its value. The next load goes
        // to local if the flag is clear, or to remote if it is set.
        mCachedAllBrands = null;
        mBrandsLocalDataSource.removeAllBrandsList();
    }

    @Override
    public void refreshAllBrands() {
        // Nothing is fetched here; the flag only sends the next getBrands(callback) to the remote
        // source.
        mCacheAllBrandsIsDirty = true;
    }

    @Override
    public void refreshSelectedBrands() {
        // Nothing is fetched here; the flag stays set until saveSelectedBrands clears it.
        mCacheSelectedBrandsIsDirty = true;
    }

    @Override
    public LiveData<Resource<List<CompanyBrand>>> getBrands() {
        // A new resource object is built on each call, so separate callers share results only
        // through the memory cache and local storage that saveCallResult updates.
        return new NetworkBoundResource<List<CompanyBrand>, List<CompanyBrand>>(mAppExecutor) {

            @Override
            protected void saveCallResult(@NonNull List<CompanyBrand> data) {
                // Storing into memory also clears the full-list dirty flag.
                refreshAllBrandsCache(data);
                refreshLocalDataSource(data);
            }

            @Override
            protected boolean shouldFetch(@Nullable List<CompanyBrand> data) {
                // A remote fetch is asked for only when the local load posted null, which happens
                // when the local source reports no data. Any non-null list, even an empty one, is
                // used as is.
                return data == null; //TODO: add more sophisticate logic
            }

            @NonNull
            @Override
            protected LiveData<List<CompanyBrand>> loadFromDb() {
                return new LiveData<List<CompanyBrand>>() {
                    // compareAndSet lets onActive start the local load only on the first
                    // activation. Later re-activations keep the value already posted.
                    AtomicBoolean started = new AtomicBoolean(false);
                    @Override
                    protected void onActive() {
                        super.onActive();
                        if (started.compareAndSet(false, true)) {
                            mBrandsLocalDataSource.getBrands(new LoadDataCallback<List<CompanyBrand>>() {
                                @Override
                                public void onDataLoaded(List<CompanyBrand> data) {
                                    // postValue works from any thread, so the value is delivered
                                    // whichever thread the local source calls back on.
                                    postValue(data);
                                }

                                @Override
                                public void onDataNotAvailable(String errorMsg) {
                                    // Null is the "no local data" signal that shouldFetch checks.
                                    postValue(null);
                                }
                            });
                        }
                    }
                };
            }

            @NonNull
            @Override
            protected LiveData<ApiResponse<List<CompanyBrand>>> createCall() {
                return new LiveData<ApiResponse<List<CompanyBrand>>>() {
                    AtomicBoolean started = new AtomicBoolean(false);
                    @Override
                    protected void onActive() {
                        super.onActive();
                        // Same once-only guard as loadFromDb, so each call LiveData issues at most
                        // one remote request.
                        if (started.compareAndSet(false, true)) {
                            mBrandsRemoteDataSource.getBrands(new LoadDataCallback<List<CompanyBrand>>() {
                                @Override
                                public void onDataLoaded(List<CompanyBrand> companyBrands) {
                                    // Keep only enabled brands that support mobile ordering.
                                    List<CompanyBrand> brands = new ArrayList<>();
                                    for (CompanyBrand companyBrand: companyBrands) {
                                        // Example: remote brands flagged (enabled, mobile) as
                                        // (true, true), (true, false) and (false, true) give a
                                        // posted list holding only the first.
                                        if(companyBrand.isEnabled()&& companyBrand.isMobileOrderingFlag()){
                                            brands.add(companyBrand);
                                        }
                                    }
                                    postValue(new ApiResponse<List<CompanyBrand>>(Response.<List<CompanyBrand>>fromResult(brands)));
                                }

                                @Override
                                public void onDataNotAvailable(String errorMsg) {
                                    // Failures are wrapped in the same ApiResponse type as
                                    // results, so they travel through the same LiveData.
                                    Response<List<CompanyBrand>> value =
                                            Response.fromError(new ResponseError(errorMsg));
                                    postValue(new ApiResponse<List<CompanyBrand>>(value));
                                }
                            });
                        }
                    }
                };
            }


        }.asLiveData();
    }

    /**
     * This is the only place the full-list dirty flag is cleared, so every path that caches a full
     * list also marks it valid.
     */
    private void refreshAllBrandsCache(List<CompanyBrand> brands) {
        mCachedAllBrands = brands;
        mCacheAllBrandsIsDirty = false;
    }

    private void refreshSelectedBrandsCache(List<CompanyBrand> brands) {

        mCachedSelectedBrands = brands;
    }
}
