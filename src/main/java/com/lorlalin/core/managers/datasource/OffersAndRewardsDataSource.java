/*
 * Fetches one brand's card offers and rewards through the customer manager. Results are cached per
 * brand id, and the cache expiration delay is set in the constructor.
 */
package com.lorlalin.core.managers.datasource;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.ResponseListener;
import com.lorlalin.core.api.model.CardOffers;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.app.ManagerContext;

public class OffersAndRewardsDataSource extends AbstractDataSourceV3<CardOffers> {
    private final CompanyBrand mBrand;

    public OffersAndRewardsDataSource(ManagerContext managerContext, CompanyBrand brand) {
        // The cache file depends only on the brand id, so other fields of the brand object do not
        // affect which file is used.
        super(managerContext, managerContext.getCacheManager().getCacheFile(CardOffers.class, brand.getId()));
        // one day
        setCacheExpirationDelay(86400000L);
        mBrand = brand;
    }

    @Override
    protected AsyncResult<CardOffers> executeDataRequest(ResponseListener<CardOffers> listener) {
        return mManagerContext.getCustomerManager().getOffersAndRewardsByBrandWithResult(mBrand.getId(), listener);
    }
}
