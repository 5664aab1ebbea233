/*
 * Joins a restaurant's options with their option-group membership rows into one observable list of
 * OptionNew, following the same pattern as the option-group joiner. Each emission from the DAO's
 * option LiveData bumps generation. An empty result publishes an empty list; otherwise a one-shot
 * membership query is started. That query removes itself after its first value and publishes only
 * if no newer option emission has arrived since it began. Publishing goes through setValue, which
 * suppresses repeated equal lists.
 */
package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorlalin.core.new_arch.data.OptionNew;
import com.lorlalin.core.new_arch.data.source.Objects;
import com.lorlalin.core.new_arch.data.source.local.MenuDao;
import com.lorlalin.core.new_arch.data.source.mappers.OptionsMapper;
import com.lorlalin.core.utils.AppExecutors;

import java.util.ArrayList;
import java.util.List;

public class MenuOptionsBound {

    private static final String TAG =
            MenuOptionsBound.class.getSimpleName();

    private final AppExecutors appExecutors;
    private final MenuDao menuDao;
    private final OptionsMapper mapper;
    private final MediatorLiveData<List<OptionNew>> result = new MediatorLiveData();
    /**
     * Incremented per option emission. A membership query whose captured chain no longer equals
     * this value is stale and is ignored.
     */
    private int generation;

    @MainThread
    public MenuOptionsBound(final AppExecutors appExecutors, final MenuDao menuDao,
                            final OptionsMapper mapper,
                            @NonNull final Integer restaurantId) {
        this.appExecutors = appExecutors;
        this.menuDao = menuDao;
        this.mapper = mapper;

        final LiveData<List<MenuItemOptionDb>> options =
                menuDao.getOptionByRestaurantId(restaurantId);
        result.addSource(options, new Observer<List<MenuItemOptionDb>>() {
            @Override
            public void onChanged(@Nullable List<MenuItemOptionDb> optionDbs) {
                // Bumped before the empty check, so even an empty emission invalidates any
                // membership query still in flight.
                generation++;
                if (optionDbs == null || optionDbs.size() == 0) {
                    setValue(new ArrayList<OptionNew>());
                } else {
                    getAdditionalData(optionDbs, restaurantId);
                }
            }
        });

    }

    private void getAdditionalData(final List<MenuItemOptionDb> options,
                                   @NonNull final Integer restaurantId) {
        // Remembers which option emission this membership lookup serves.
        final int chain = generation;
        final LiveData<List<MenuItemOptionOptionGroupMembershipDb>> membership =
                menuDao.getOptionMembershipByRestaurantId(restaurantId);
        result.addSource(membership, new Observer<List<MenuItemOptionOptionGroupMembershipDb>>() {
            @Override
            public void onChanged(
                    @Nullable List<MenuItemOptionOptionGroupMembershipDb> memberhipsDb) {
                // Removing the source first makes the membership lookup one-shot, even when its
                // result is about to be discarded as stale.
                result.removeSource(membership);
                if (chain != generation) {
                    return;
                }
                List<OptionNew> list =
                        mapper.addMemberShipOption(mapper.toOptions(options), memberhipsDb);
                setValue(list);
            }
        });
    }

    @MainThread
    private void setValue(List<OptionNew> newValue) {
        // Only a list that differs by Objects.equals reaches the mediator and its observers.
        if (!Objects.equals(result.getValue(), newValue)) {
            result.setValue(newValue);
        }
    }

    public LiveData<List<OptionNew>> asLiveData() {
        return result;
    }

}
