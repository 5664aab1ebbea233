/*
 * Process-wide factory that the lifecycle ViewModelProvider uses to build the app's view models
 * with their repositories. getInstance lazily creates one instance from a ManagerContext through
 * Injection, using double-checked locking on a volatile field, and keeps it in a private static
 * field. create matches the requested class against five view model types in a fixed order and
 * gives each one the repositories, Settings and Application it needs. Because the instance is
 * cached, only the Application and ManagerContext from the first getInstance call are ever used.
 */
package com.lorlalin.core.new_arch;

import android.annotation.SuppressLint;
import android.app.Application;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import com.lorlalin.core.app.ManagerContext;
import com.lorlalin.core.app.Settings;
import com.lorlalin.core.managers.datasource.CustomerCardsDataSource;
import com.lorlalin.core.new_arch.data.source.BrandsRepository;
import com.lorlalin.core.new_arch.data.source.CustomerCardsRepository;
import com.lorlalin.core.new_arch.data.source.CustomerDataSource;
import com.lorlalin.core.new_arch.data.source.MenusRepository;
import com.lorlalin.core.new_arch.data.source.OfferRepository;
import com.lorlalin.core.new_arch.data.source.RestaurantsRepository;
import com.lorlalin.core.new_arch.data.source.local.RestolinkxDatabase;
import com.lorlalin.core.new_arch.details.DetailViewModel;
import com.lorlalin.core.new_arch.landing.pages.OffersViewModel;
import com.lorlalin.core.new_arch.menu.MenuViewModel;
import com.lorlalin.core.new_arch.my_cards.MyCardsViewModel;
import com.lorlalin.core.new_arch.search.SearchViewModel;
import com.lorlalin.core.utils.AppExecutors;

public class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    /**
     * The static field holds an Application, which lives as long as the process, so the leak lint
     * check is suppressed; volatile makes the fully built instance visible to other threads in the
     * double-checked lookup.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile ViewModelFactory INSTANCE;

    private final Application mApplication;

    private final RestaurantsRepository mRestaurantsRepository;

    private final BrandsRepository mBrandsRepository;

    private final CustomerDataSource mCustomerRepository;

    private final MenusRepository mMenuRepository;

    private final Settings mSettings;

    /**
     * Receives the CustomerCardsRepository from the constructor but is stored as the
     * CustomerCardsDataSource interface.
     */
    private final CustomerCardsDataSource mCustomerCardsDataRepository;

    /**
     * Kept together with mAppExecutor so that create can build an OfferRepository when an
     * OffersViewModel is requested.
     */
    private final RestolinkxDatabase mDataBase;

    private final AppExecutors mAppExecutor;

    private ViewModelFactory(Application application,
                             RestaurantsRepository restaurantsRepository,
                             MenusRepository menuRepository,
                             Settings settings,
                             CustomerDataSource customerRepository,
                             CustomerCardsRepository customerCardsRepository,
                             BrandsRepository brandsRepository,
                             RestolinkxDatabase dataBase,
                             AppExecutors appExecutor) {
        mApplication = application;
        mDataBase = dataBase;
        mRestaurantsRepository = restaurantsRepository;
        mMenuRepository = menuRepository;
        mCustomerRepository = customerRepository;
        mCustomerCardsDataRepository = customerCardsRepository;
        mBrandsRepository = brandsRepository;
        mSettings = settings;
        mAppExecutor = appExecutor;
    }


    /**
     * Later calls return the cached instance and ignore both arguments; the second null check
     * inside the lock stops two threads that both saw null from each building a factory.
     */
    public static ViewModelFactory getInstance(Application application, ManagerContext mangerContext) {
        if (INSTANCE == null) {
            synchronized (ViewModelFactory.class) {
                if (INSTANCE == null) {
                    // The database comes from the Application here, while every other dependency
                    // comes from mangerContext.
                    INSTANCE = new ViewModelFactory(application,
                            Injection.provideRestaurantsRepository(mangerContext),
                            Injection.provideMenusRepository(mangerContext),
                            Injection.provideSettings(mangerContext),
                            Injection.provideCustomerRepository(mangerContext),
                            Injection.provideCustomerCardsRepository(mangerContext),
                            Injection.provideBrandsRepository(mangerContext),
                            RestolinkxDatabase.getInstance(application),
                            Injection.provideExecutor());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Checks run top to bottom and the first match wins; because the test is
        // modelClass.isAssignableFrom(X), asking for a supertype such as ViewModel.class matches
        // this first branch and yields a DetailViewModel.
        if (modelClass.isAssignableFrom(DetailViewModel.class)) {
            //noinspection unchecked
            return (T) new DetailViewModel(mApplication, mRestaurantsRepository, mMenuRepository, mSettings, mCustomerRepository);
        } else if (modelClass.isAssignableFrom(MenuViewModel.class)) {
            return (T) new MenuViewModel(mApplication, mMenuRepository, mSettings, mCustomerRepository);
        } else if (modelClass.isAssignableFrom(OffersViewModel.class)) {
            // This is the only branch whose repository is fetched at create time, through
            // OfferRepository.getInstance with the stored customer source, database and executor.
            return (T) new OffersViewModel(OfferRepository.getInstance(mCustomerRepository, mDataBase, mAppExecutor),
                    mCustomerCardsDataRepository, mCustomerRepository);
        }else if (modelClass.isAssignableFrom(MyCardsViewModel.class)) {
            return (T) new MyCardsViewModel(mApplication, mCustomerCardsDataRepository, mSettings, mCustomerRepository);
        }else if (modelClass.isAssignableFrom(SearchViewModel.class)){
            // SearchViewModel needs no Application or Settings, only the restaurant and brand
            // repositories.
            return (T) new SearchViewModel(mRestaurantsRepository, mBrandsRepository);
        }
        // Any class that matches none of the branches above, such as a view model with no branch
        // here, ends in this exception.
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }

}
