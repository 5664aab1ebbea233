/*
 * Declares save, read and remove operations for two separately stored brand lists, a selected list
 * and a full list.
 */
package com.lorlalin.core.activities.landing;

import android.support.annotation.NonNull;

import com.lorlalin.core.api.model.CompanyBrand;

import java.util.List;

/**
 * Abstract the methods to interact with
 * local 'brands' repository
 */
public interface BrandsDataSource {

    void saveSelectedBrands(@NonNull List<CompanyBrand> brands);

    void saveAllBrands(@NonNull List<CompanyBrand> brands);

    List<CompanyBrand> getSelectedBrands();

    List<CompanyBrand> getAllBrands();

    void removeSelectedBrandsList();

    void removeAllBrandsList();
}
