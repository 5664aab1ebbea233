/*
 * Keeps the selected and full brand lists in one private SharedPreferences file, each under its
 * own key as a set of Gson JSON strings, one per brand. A single instance is created on the first
 * getInstance call and reused after that. Saves replace the whole stored set, reads decode it into
 * a new list, and removes delete the key.
 */
package com.lorlalin.core.activities.landing;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.lorlalin.core.api.model.CompanyBrand;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Facilitates local storage of cached brands list
 */
public class BrandsDataSourceLocal implements BrandsDataSource {

    /**
     * Created from the first context passed to getInstance; contexts passed on later calls are
     * ignored.
     */
    private static BrandsDataSourceLocal instance;
    private SharedPreferences preferences;

    private BrandsDataSourceLocal(final @NonNull Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static BrandsDataSourceLocal getInstance(final @NonNull Context context) {
        if (null == instance) {
            instance = new BrandsDataSourceLocal(context);
        }
        return instance;
    }

    private static final String PREFS_NAME = "prefs_selected_brands";
    private static final String SELECTED_BRANDS_KEY = "selected_brands_key";
    private static final String ALL_BRANDS_KEY = "all_brands_key";

    @Override
    public void saveSelectedBrands(@NonNull List<CompanyBrand> brands) {
        SharedPreferences.Editor editor = preferences.edit();
        // Brands that serialise to identical JSON collapse into one entry, and the HashSet keeps
        // no order, so a read may return fewer items, in another order, than were saved.
        Set<String> jsonSet = new HashSet<>();
        for (CompanyBrand companyBrand : brands) {
            String json = new Gson().toJson(companyBrand);
            jsonSet.add(json);
        }
        editor.putStringSet(SELECTED_BRANDS_KEY, jsonSet);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this sees the new list.
        editor.apply();
    }

    @Override
    public void saveAllBrands(@NonNull List<CompanyBrand> brands) {
        SharedPreferences.Editor editor = preferences.edit();
        Set<String> jsonSet = new HashSet<>();
        for (CompanyBrand companyBrand : brands) {
            String json = new Gson().toJson(companyBrand);
            jsonSet.add(json);
        }
        editor.putStringSet(ALL_BRANDS_KEY, jsonSet);
        editor.apply();
    }

    @Override
    public List<CompanyBrand> getSelectedBrands() {
        // An absent key yields the empty default set, so an unsaved or removed list reads back as
        // an empty list, just like a saved empty one.
        Set<String> jsonSet = preferences.getStringSet(SELECTED_BRANDS_KEY, new HashSet<String>());
        List<CompanyBrand> list = new ArrayList<>();
        for (String json : jsonSet) {
            CompanyBrand companyBrand = new Gson().fromJson(json, CompanyBrand.class);
            list.add(companyBrand);
        }
        return list;
    }

    @Override
    public List<CompanyBrand> getAllBrands() {
        Set<String> jsonSet = preferences.getStringSet(ALL_BRANDS_KEY, new HashSet<String>());
        List<CompanyBrand> list = new ArrayList<>();
        for (String json : jsonSet) {
            CompanyBrand companyBrand = new Gson().fromJson(json, CompanyBrand.class);
            list.add(companyBrand);
        }
        return list;
    }

    @Override
    public void removeSelectedBrandsList() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(SELECTED_BRANDS_KEY);
        editor.apply();
    }

    @Override
    public void removeAllBrandsList() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(ALL_BRANDS_KEY);
        editor.apply();
    }
}
