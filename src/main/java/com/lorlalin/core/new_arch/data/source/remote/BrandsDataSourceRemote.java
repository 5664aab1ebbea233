/*
 * Fetches company brands from the server through the restaurant manager and hands them to a
 * LoadDataCallback, as the remote side of the brands data source; a single shared instance is kept
 * in a static field.
 */
package com.lorlalin.core.new_arch.data.source.remote;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.app.ManagerContext;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.new_arch.data.source.BrandsDataSource;
import com.lorlalin.core.new_arch.data.source.vo.Resource;

import java.util.Arrays;
import java.util.List;

public class BrandsDataSourceRemote implements BrandsDataSource {
    /**
     * Set on the first getInstance call; later calls return it unchanged and ignore the header and
     * context they pass.
     */
    private static BrandsDataSourceRemote INSTANCE;
    private ManagerContext mManagerContext;
    /**
     * App header sent with every brands request.
     */
    private String mAppHeader;

    private BrandsDataSourceRemote(@NonNull String appHeader, @NonNull ManagerContext managerContext) {
        this.mAppHeader = appHeader;
        this.mManagerContext = managerContext;
    }

    public static BrandsDataSourceRemote getInstance(@NonNull final String appHeader, @NonNull final ManagerContext context) {
        if (INSTANCE == null) {
            INSTANCE = new BrandsDataSourceRemote(appHeader, context);
        }
        return INSTANCE;
    }

    @Override
    public void saveSelectedBrands(@NonNull List<CompanyBrand> companyBrands) {

    }

    @Override
    public void saveAllBrands(@NonNull List<CompanyBrand> companyBrands) {

    }

    @Override
    public List<CompanyBrand> getSelectedBrands() {
        throw new UnsupportedOperationException("Not implemented getSelectedBrands() in BrandsDataSourceRemote");
    }

    @Override
    public List<CompanyBrand> getAllBrands() {
        throw new UnsupportedOperationException("Not implemented getAllBrands() in BrandsDataSourceRemote");
    }

    @Override
    public void getBrands(final LoadDataCallback<List<CompanyBrand>> callback) {
        // The request is asynchronous; the callback runs from the response listener once the
        // response arrives.
        mManagerContext.getRestaurantManager().getBrands(mAppHeader, new ResponseListener<CompanyBrand[]>() {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<CompanyBrand[]> response) {
                if (response.hasResult()) {
                    // Arrays.asList wraps the result array in a fixed-size list, so callers cannot
                    // add brands to it or remove brands from it.
                    callback.onDataLoaded(Arrays.asList(response.getResult()));
                } else {
                    // A response without a result is reported by its error's message.
                    callback.onDataNotAvailable(response.getError().getMessage());
                }
            }
        });
    }

    @Override
    public void getSelectedBrands(final LoadDataCallback<List<CompanyBrand>> callback) {

    }

    @Override
    public void removeSelectedBrandsList() {

    }

    @Override
    public void removeAllBrandsList() {

    }

    @Override
    public void refreshAllBrands() {

    }

    @Override
    public void refreshSelectedBrands() {

    }

    @Override
    public LiveData<Resource<List<CompanyBrand>>> getBrands() {
        throw new RuntimeException("Not implemented");
    }
}
