/*
 * Joins a restaurant's option groups with their membership rows into one observable list of
 * OptionGroupNew. The constructor subscribes to the DAO's option-group LiveData. Each emission
 * bumps a generation counter, then either publishes an empty list or starts a one-shot membership
 * query through getAdditionalData. That query's observer detaches after its first value and drops
 * its result if a newer option-group emission arrived in the meantime, so an older join cannot
 * overwrite a fresher one. All publishing goes through setValue, and callers read the result
 * through asLiveData.
 */
package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.lorlalin.core.new_arch.data.source.Objects;
import com.lorlalin.core.new_arch.data.source.OptionGroupNew;
import com.lorlalin.core.new_arch.data.source.local.MenuDao;
import com.lorlalin.core.new_arch.data.source.mappers.OptionsMapper;
import com.lorlalin.core.utils.AppExecutors;

import java.util.ArrayList;
import java.util.List;

public class MenuOptionGroupsBound {

    private static final String TAG =
            MenuOptionGroupsBound.class.getSimpleName();

    private final AppExecutors appExecutors;
    private final MenuDao menuDao;
    private final OptionsMapper mapper;
    private final MediatorLiveData<List<OptionGroupNew>> result = new MediatorLiveData();
    /**
     * Counts option-group emissions. Each membership query captures the count when it starts and
     * publishes only if the count still matches. For example, if emissions 1 and 2 both arrive
     * before query 1 answers, query 1 sees chain 1 against generation 2 and returns without
     * publishing.
     */
    private int generation;

    /**
     * MediatorLiveData.addSource must run on the main thread, so construction does too.
     */
    @MainThread
    public MenuOptionGroupsBound(final AppExecutors appExecutors, final MenuDao menuDao,
                                 final OptionsMapper mapper, @NonNull final Integer restaurantId) {
        this.appExecutors = appExecutors;
        this.menuDao = menuDao;
        this.mapper = mapper;

        // Captured once, so every later emission logs the time elapsed since construction, not
        // since the previous emission.
        long startTime = System.currentTimeMillis();
        Log.d(TAG, "getOptionGroupsByRestaurantId Start time: ");

        final LiveData<List<MenuItemOptionGroupDb>> optionGroups =
                menuDao.getOptionGroupsByRestaurantId(restaurantId);
        result.addSource(optionGroups, new Observer<List<MenuItemOptionGroupDb>>() {
            @Override
            public void onChanged(@Nullable List<MenuItemOptionGroupDb> optionGroupDbs) {

                long stopTime = System.currentTimeMillis();
                long elapsedTime = stopTime - startTime;
                Log.d(TAG, "getOptionGroupsByRestaurantId Elapsed time:" + elapsedTime);

                generation++;
                // An empty or null group list skips the membership query. Because generation was
                // already bumped, any membership query still pending from an earlier emission is
                // discarded.
                if (optionGroupDbs == null || optionGroupDbs.size() == 0) {
                    setValue(new ArrayList<OptionGroupNew>());
                } else {
                    getAdditionalData(optionGroupDbs, restaurantId);
                }
            }
        });

    }

    private void getAdditionalData(final List<MenuItemOptionGroupDb> groups,
                                   @NonNull final Integer restaurantId) {

        long startTime = System.currentTimeMillis();
        Log.d(TAG, "getAdditionalData Start time: ");
        // Snapshot of the generation this query belongs to, compared again when the membership
        // rows arrive.
        final int chain = generation;

        final LiveData<List<MenuItemOptionGroupOptionMembershipDb>> membership =
                menuDao.getOptionGroupMembershipByRestaurantId(restaurantId);
        result.addSource(membership, new Observer<List<MenuItemOptionGroupOptionMembershipDb>>() {
            @Override
            public void onChanged(@Nullable List<MenuItemOptionGroupOptionMembershipDb> memberhipsDb) {
                // Detaching before the staleness check means each query delivers at most one
                // value, whether or not it is stale. Later option-group emissions register their
                // own new source instead.
                result.removeSource(membership);
                if (chain != generation) {
                    return;
                }

                long stopTime = System.currentTimeMillis();
                long elapsedTime = stopTime - startTime;
                Log.d(TAG, "getAdditionalData Elapsed time:" + elapsedTime);

                // Groups are mapped first, and the membership rows are then attached to the mapped
                // list.
                List<OptionGroupNew> list = mapper.addMemberShip(mapper.toOptionGroups(groups),
                        memberhipsDb);
                setValue(list);
            }
        });
    }

    @MainThread
    private void setValue(List<OptionGroupNew> newValue) {
        // Skips setValue when Objects.equals reports no difference, so observers are not notified
        // again for a repeated list.
        if (!Objects.equals(result.getValue(), newValue)) {
            result.setValue(newValue);
        }
    }

    public LiveData<List<OptionGroupNew>> asLiveData() {
        return result;
    }
}
