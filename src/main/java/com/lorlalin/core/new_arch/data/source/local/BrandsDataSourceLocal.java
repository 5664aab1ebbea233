/*
 * Stores two lists of CompanyBrand in one private SharedPreferences file, a "selected" list and an
 * "all" list, each as a set of Gson JSON strings, and rebuilds them as lists when read. Only
 * saving the full list writes a timestamp, and isCacheExpired compares that timestamp with a
 * one-day window, so getBrands(callback) can report expiry before it reads anything. Selected
 * brands carry no timestamp and are served until they are removed. The save and remove methods
 * stage their edits and call apply(); every getter reads the current preference values.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.new_arch.data.source.BrandsDataSource;
import com.lorlalin.core.new_arch.data.source.vo.Resource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BrandsDataSourceLocal implements BrandsDataSource {

    /**
     * Name of the one preferences file that holds both brand sets and the save time of the full
     * list.
     */
    private static final String PREFS_SELECTED_BRANDS = "prefs_selected_brands";

    private static final String SELECTED_BRANDS_KEY = "selected_brands_key";
    private static final String ALL_BRANDS_KEY = "all_brands_key";

    /**
     * Written only by saveAllBrands and read only by isCacheExpired, so it tracks the age of the
     * full list alone.
     */
    private static final String LAST_MODIFIED_TIME = "last_modified_time";
    private static BrandsDataSourceLocal INSTANCE;

    private SharedPreferences mSharedPreferences;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, well within int range before widening to long.
     */
    private long mCacheExpirationTime                       = 24 * 60 * 60 * 1000; // 24 hours (1 day)

    /**
     * Lazy singleton: the context is used only on the first call, and later calls return the same
     * instance whatever context they pass.
     */
    public static BrandsDataSourceLocal getInstance(@NonNull Context context) {
        if (INSTANCE == null) {
            INSTANCE = new BrandsDataSourceLocal(context);
        }
        return INSTANCE;
    }

    private BrandsDataSourceLocal(@NonNull Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFS_SELECTED_BRANDS, Context.MODE_PRIVATE);
    }

    @Override
    public void saveSelectedBrands(@NonNull List<CompanyBrand> companyBrands) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        // Each brand becomes one JSON string in a HashSet, so brands with identical JSON collapse
        // into one entry and the list order is not kept on reload.
        Set<String> brandSet= new HashSet<>();
        for (CompanyBrand companyBrand : companyBrands) {
            brandSet.add(new Gson().toJson(companyBrand));
        }
        editor.putStringSet(SELECTED_BRANDS_KEY, brandSet);
        editor.apply();
    }

    @Override
    public void saveAllBrands(@NonNull List<CompanyBrand> companyBrands) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        Set<String> brandSet= new HashSet<>();
        for (CompanyBrand companyBrand : companyBrands) {
            brandSet.add(new Gson().toJson(companyBrand));
        }
        editor.putStringSet(ALL_BRANDS_KEY, brandSet);
        // The time is stamped in the same edit as the set, so the list and its age are applied
        // together.
        editor.putLong(LAST_MODIFIED_TIME, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Expired when the last save is more than one day old; if the full list was never saved, the
     * default 0 is always older than now minus one day, so it reports expired. Example: saved at
     * T, checked at T + 25 h, T < T + 1 h, which is expired.
     */
    public boolean isCacheExpired() {
        long lastModifiedTime = mSharedPreferences.getLong(LAST_MODIFIED_TIME, 0);
        return lastModifiedTime < (System.currentTimeMillis() - mCacheExpirationTime);
    }

    @Override
    public List<CompanyBrand> getSelectedBrands() {
        // A missing key yields the empty default set, so this returns an empty list rather than
        // null.
        Set<String> brandSet = mSharedPreferences.getStringSet(SELECTED_BRANDS_KEY, new HashSet<String>());

        List<CompanyBrand> list = new ArrayList<>();

        for (String s : brandSet) {
            list.add(new Gson().fromJson(s, CompanyBrand.class));
        }

        return list;
    }

    @Override
    public List<CompanyBrand> getAllBrands() {
        Set<String> brandSet = mSharedPreferences.getStringSet(ALL_BRANDS_KEY, new HashSet<String>());

        List<CompanyBrand> list = new ArrayList<>();

        for (String b : brandSet) {
            list.add(new Gson().fromJson(b, CompanyBrand.class));
        }

        return list;
    }

    @Override
    public void getBrands(LoadDataCallback<List<CompanyBrand>> callback) {
        // Expiry is checked first, so a stale list is never deserialized or delivered.
        if (isCacheExpired()) {
            callback.onDataNotAvailable("Cache expired");
            return;
        }

        Set<String> brandSet = mSharedPreferences.getStringSet(ALL_BRANDS_KEY, new HashSet<String>());
        List<CompanyBrand> list = new ArrayList<>();
        for (String b : brandSet) {
            list.add(new Gson().fromJson(b, CompanyBrand.class));
        }

        // Reached with an empty list when nothing was stored. One case: removeAllBrandsList was
        // called less than a day after a save. That method leaves the timestamp in place, so this
        // path reports "No data" rather than "Cache expired".
        if (list.isEmpty()) {
            callback.onDataNotAvailable("No data");
        } else {
            callback.onDataLoaded(list);
        }
    }

    @Override
    public void refreshAllBrands() {

    }

    @Override
    public void refreshSelectedBrands() {

    }

    @Override
    public void getSelectedBrands(LoadDataCallback<List<CompanyBrand>> callback) {
        // Unlike getBrands, there is no expiry check here: selected brands stay valid until
        // removeSelectedBrandsList clears them.
        Set<String> brandSet = mSharedPreferences.getStringSet(SELECTED_BRANDS_KEY, new HashSet<String>());

        List<CompanyBrand> list = new ArrayList<>();

        for (String s : brandSet) {
            list.add(new Gson().fromJson(s, CompanyBrand.class));
        }

        if (list.isEmpty()) {
            callback.onDataNotAvailable("No data");
        } else {
            callback.onDataLoaded(list);
        }
    }

    @Override
    public void removeSelectedBrandsList() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(SELECTED_BRANDS_KEY);
        editor.apply();
    }

    @Override
    public void removeAllBrandsList() {
        // Only the set is removed; LAST_MODIFIED_TIME stays, so isCacheExpired keeps measuring
        // from the last saveAllBrands.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(ALL_BRANDS_KEY);
        editor.apply();
    }

    @Override
    public LiveData<Resource<List<CompanyBrand>>> getBrands() {
        throw new RuntimeException("Not implemented");
    }
}
