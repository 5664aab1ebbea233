/*
 * Value key describing one restaurant query: paging offset and limit, radius, a location wrapper
 * and the selected brands. equals and hashCode cover all five fields, so equal queries map to the
 * same entry in hash-based collections. A null brand list is replaced by an empty list, so a key
 * built with null equals one built with an empty list.
 */
package com.lorlalin.core.managers.datasource;

import android.location.Location;

import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.LocationForCache;

import java.util.ArrayList;
import java.util.List;

public class RestaurantCacheKey {
    private final int mOffset;
    private final int mLimit;
    private final int mRadius;
    private final LocationForCache mLocation;
    private final List<CompanyBrand> mCompanyBrands;

    public RestaurantCacheKey(int offset, int limit, int radius, LocationForCache location, List<CompanyBrand> companyBrands) {
        mOffset = offset;
        mLimit = limit;
        mRadius = radius;
        mLocation = location;
        mCompanyBrands = companyBrands != null ? companyBrands : new ArrayList<CompanyBrand>();
    }

    public  RestaurantCacheKey(int offset, int limit, int radius, Location location, List<CompanyBrand> companyBrands) {
        // Wraps the Android Location in LocationForCache, so key equality for the location goes
        // through LocationForCache.equals.
        this(offset, limit, radius, new LocationForCache(location), companyBrands);
    }

    public int getOffset() {
        return mOffset;
    }

    public int getLimit() {
        return mLimit;
    }

    public int getRadius() {
        return mRadius;
    }

    public LocationForCache getLocation() {
        return mLocation;
    }

    public List<CompanyBrand> getCompanyBrands() {
        // Returns the stored list, not a copy. It must not be modified while the key sits in a
        // hash-based collection, because hashCode depends on it.
        return mCompanyBrands;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RestaurantCacheKey that = (RestaurantCacheKey) o;

        if (mOffset != that.mOffset) return false;
        if (mLimit != that.mLimit) return false;
        if (mRadius != that.mRadius) return false;
        if (mLocation != null ? !mLocation.equals(that.mLocation) : that.mLocation != null)
            return false;
        return !(mCompanyBrands != null ? !mCompanyBrands.equals(that.mCompanyBrands) : that.mCompanyBrands != null);

    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, using the 31-multiplier scheme, so equal
        // keys get equal hashes.
        int result = mOffset;
        result = 31 * result + mLimit;
        result = 31 * result + mRadius;
        result = 31 * result + (mLocation != null ? mLocation.hashCode() : 0);
        result = 31 * result + (mCompanyBrands != null ? mCompanyBrands.hashCode() : 0);
        return result;
    }
}
