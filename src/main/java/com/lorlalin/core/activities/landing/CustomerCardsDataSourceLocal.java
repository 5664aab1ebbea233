/*
 * Caches customer cards in a private SharedPreferences file as a set of Gson JSON strings under
 * one key, through a single instance created by the first getInstance call. Saving replaces the
 * stored set, reading rebuilds an array from it, and removing deletes the key.
 */
package com.lorlalin.core.activities.landing;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.lorlalin.core.api.model.CustomerCard;

import java.util.HashSet;
import java.util.Set;

/**
 * Facilitates local storage of cached customer cards
 */
public class CustomerCardsDataSourceLocal implements CustomerCardsDataSource {

    private static CustomerCardsDataSourceLocal instance;
    private SharedPreferences preferences;

    private CustomerCardsDataSourceLocal(final @NonNull Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static CustomerCardsDataSourceLocal getInstance(final @NonNull Context context) {
        if (null == instance) {
            instance = new CustomerCardsDataSourceLocal(context);
        }
        return instance;
    }

    private static final String PREFS_NAME = "cached_cards";
    private static final String CARDS_KEY = "cached_cards_key";

    @Override
    public void saveCustomerCards(CustomerCard[] cards) {
        SharedPreferences.Editor editor = preferences.edit();
        // Cards with identical JSON are stored once, and the set keeps no order, so getAllCards
        // can return fewer cards, in another order.
        Set<String> jsonSet = new HashSet<>();
        for (CustomerCard customerCard : cards) {
            String json = new Gson().toJson(customerCard);
            jsonSet.add(json);
        }
        editor.putStringSet(CARDS_KEY, jsonSet);
        editor.apply();
    }

    @Override
    public CustomerCard[] getAllCards() {
        Set<String> jsonSet = preferences.getStringSet(CARDS_KEY, new HashSet<String>());
        // The array is sized to the stored set and filled in its iteration order; when nothing is
        // stored it has length zero.
        CustomerCard[] array = new CustomerCard[jsonSet.size()];
        int i = 0;
        for (String json : jsonSet) {
            CustomerCard customerCard = new Gson().fromJson(json, CustomerCard.class);
            array[i] = customerCard;
            i++;
        }
        return array;
    }

    @Override
    public void removeCards() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(CARDS_KEY);
        editor.apply();
    }
}
