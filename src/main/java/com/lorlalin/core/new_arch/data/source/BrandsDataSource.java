/*
 * Declares the brand data contract shared by the repository and its remote and local sources:
 * saving, reading and removing the full and selected brand lists synchronously or by callback,
 * refresh calls that mark a list stale, and a LiveData load that reports its status through
 * Resource.
 */
package com.lorlalin.core.new_arch.data.source;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.new_arch.data.source.vo.Resource;

import java.util.List;

public interface BrandsDataSource {

    void saveSelectedBrands(@NonNull List<CompanyBrand> brands);

    void saveAllBrands(@NonNull List<CompanyBrand> brands);

    List<CompanyBrand> getSelectedBrands();

    List<CompanyBrand> getAllBrands();

    void getBrands(LoadDataCallback<List<CompanyBrand>> callback);

    void getSelectedBrands(LoadDataCallback<List<CompanyBrand>> callback);

    void removeSelectedBrandsList();

    void removeAllBrandsList();

    void refreshAllBrands();

    void refreshSelectedBrands();

    LiveData<Resource<List<CompanyBrand>>> getBrands();

}
