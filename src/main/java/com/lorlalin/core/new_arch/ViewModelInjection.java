/*
 * Helpers that fetch activity-scoped view models through the shared ViewModelFactory. Each one
 * gets the factory singleton and then asks ViewModelProviders for the given class, which returns
 * the activity's existing instance if one was already created.
 */
package com.lorlalin.core.new_arch;

import android.arch.lifecycle.ViewModelProviders;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.lorlalin.core.app.ManagerContext;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.new_arch.details.DetailViewModel;
import com.lorlalin.core.new_arch.landing.pages.OffersViewModel;
import com.lorlalin.core.new_arch.my_cards.MyCardsViewModel;

public class ViewModelInjection {

    @NonNull
    public static DetailViewModel provideDetailViewModel(FragmentActivity activity, ManagerContext mangerContext) {
        // The passed context only matters if this is the first factory request in the process;
        // otherwise the cached factory is reused.
        ViewModelFactory factory = ViewModelFactory.getInstance(activity.getApplication(),
                mangerContext);
        return ViewModelProviders.of(activity, factory).get(DetailViewModel.class);
    }

    @NonNull
    public static MyCardsViewModel provideMyCardsViewModel(FragmentActivity activity) {
        // TacitApp.getInstance(activity) is passed as the ManagerContext, unlike
        // provideDetailViewModel, where the caller supplies the context.
        ViewModelFactory factory = ViewModelFactory.getInstance(activity.getApplication(),
                TacitApp.getInstance(activity));
        return ViewModelProviders.of(activity, factory).get(MyCardsViewModel.class);
    }

    @NonNull
    public static OffersViewModel provideOffersViewModel(FragmentActivity activity) {
        ViewModelFactory factory = ViewModelFactory.getInstance(activity.getApplication(),
                TacitApp.getInstance(activity));
        return ViewModelProviders.of(activity, factory).get(OffersViewModel.class);
    }


}
