/*
 * Static wiring that turns a ManagerContext into the repositories, data sources and helpers that
 * the view models need. Several providers pair a remote source and a local source built from the
 * same context and hand both to a repository's getInstance. Others return managers the context
 * already holds, or build new objects. provideExecutor creates a new AppExecutors on every call,
 * so each provider that uses it passes its own executor object. The class keeps no state of its
 * own.
 */
package com.lorlalin.core.new_arch;

import com.lorlalin.core.app.ManagerContext;
import com.lorlalin.core.app.Settings;
import com.lorlalin.core.managers.OrderDataSource;
import com.lorlalin.core.new_arch.data.source.BrandsRepository;
import com.lorlalin.core.new_arch.data.source.CustomerCardsRepository;
import com.lorlalin.core.new_arch.data.source.CustomerDataSource;
import com.lorlalin.core.new_arch.data.source.CustomerRepository;
import com.lorlalin.core.new_arch.data.source.LocationRepository;
import com.lorlalin.core.new_arch.data.source.MenusRepository;
import com.lorlalin.core.new_arch.data.source.MessagingSource;
import com.lorlalin.core.new_arch.data.source.OfferRepository;
import com.lorlalin.core.new_arch.data.source.RestaurantsRepository;
import com.lorlalin.core.new_arch.data.source.local.BrandsDataSourceLocal;
import com.lorlalin.core.new_arch.data.source.local.CustomerCardsDataSourceLocal;
import com.lorlalin.core.new_arch.data.source.local.CustomerDataSourceLocal;
import com.lorlalin.core.new_arch.data.source.local.LocationDataSourceLocal;
import com.lorlalin.core.new_arch.data.source.local.RestaurantsDataSourceLocal;
import com.lorlalin.core.new_arch.data.source.local.RestolinkxDatabase;
import com.lorlalin.core.new_arch.data.source.remote.BrandsDataSourceRemote;
import com.lorlalin.core.new_arch.data.source.remote.CustomerCardsDataSourceRemote;
import com.lorlalin.core.new_arch.data.source.remote.CustomerDataSourceRemote;
import com.lorlalin.core.new_arch.data.source.remote.LocationDataSourceRemote;
import com.lorlalin.core.new_arch.data.source.remote.MessagingRemote;
import com.lorlalin.core.new_arch.data.source.remote.RestaurantsDataSourceRemote;
import com.lorlalin.core.sdk.managers.CustomerExternalServiceManager;
import com.lorlalin.core.utils.AppExecutors;

public class Injection {

    /**
     * Builds the restaurants repository from a remote source and a local source created from the
     * same context, plus a new AppExecutors.
     */
    public static RestaurantsRepository provideRestaurantsRepository(ManagerContext mangerContext) {
        return RestaurantsRepository.getInstance(RestaurantsDataSourceRemote.getInstance(mangerContext),
                                                 RestaurantsDataSourceLocal.getInstance(mangerContext),
                                                 provideExecutor()
                                                 );
    }

    public static BrandsRepository provideBrandsRepository(ManagerContext mangerContext){
        // The remote brand source takes the app name from the context's Settings as well as the
        // context itself, while the local source only needs the Android application context.
        return BrandsRepository.getInstance(BrandsDataSourceRemote.getInstance(mangerContext.getSettings().getAppName(),
                                                                               mangerContext),
                                            BrandsDataSourceLocal.getInstance(mangerContext.getAppContext()),
                                            provideExecutor());
    }

    public static CustomerCardsRepository provideCustomerCardsRepository(ManagerContext mangerContext){
        // Unlike the restaurant and brand providers, no executor is passed here; the local card
        // source gets the context's cache manager alongside the application context.
        return CustomerCardsRepository.getInstance(CustomerCardsDataSourceRemote.getInstance(mangerContext),
                                                   CustomerCardsDataSourceLocal.getInstance(mangerContext.getAppContext(),
                        mangerContext.getCacheManager()));
    }

    /**
     * Returns the CustomerDataSource interface, so callers see the repository only through that
     * type; provideOfferRepository and ViewModelFactory both get customer access through this
     * method.
     */
    public static CustomerDataSource provideCustomerRepository(ManagerContext mangerContext){
        return CustomerRepository.getInstance(CustomerDataSourceRemote.getInstance(mangerContext),
                                              CustomerDataSourceLocal.getInstance(mangerContext));
    }

    public static MenusRepository provideMenusRepository(ManagerContext managerContext) {
        // Menus are read through the database's menu DAO rather than through a remote/local pair,
        // with the restaurant and cache managers taken from the context.
        RestolinkxDatabase database = RestolinkxDatabase.getInstance(managerContext.getAppContext());
        AppExecutors executor = provideExecutor();

        return MenusRepository.getInstance(executor,
                                           database.menuDao(),
                                           managerContext.getRestaurantManager(),
                                           managerContext.getCacheManager());
    }

    public static CustomerExternalServiceManager provideCustomerExternalServiceManager(ManagerContext managerContext){
        // The context's customer manager must actually be a CustomerExternalServiceManager;
        // otherwise this cast throws ClassCastException at runtime.
        return (CustomerExternalServiceManager) managerContext.getCustomerManager();
    }

    public static Settings provideSettings(ManagerContext managerContext) {
        return managerContext.getSettings();
    }

    public static OfferRepository provideOfferRepository(ManagerContext managerContext) {
        // Reuses provideCustomerRepository, so the offer repository gets the same kind of customer
        // source the view models get, together with the database and a new executor.
        return OfferRepository.getInstance(provideCustomerRepository(managerContext),
                                    RestolinkxDatabase.getInstance(managerContext.getAppContext()),
                                    provideExecutor());
    }

    public static LocationRepository provideLocationDataSource(ManagerContext mangerContext) {
        // The remote location source also needs the context's Google API manager; the method
        // returns a LocationRepository that combines it with the local source.
        return LocationRepository.getInstance(LocationDataSourceRemote.getInstance(mangerContext,
                                                                         mangerContext.getGoogleApiManager()
                                                                        ),
                                                LocationDataSourceLocal.getInstance(mangerContext)
                                                );
    }

    public static OrderDataSource provideOrderDataSource(ManagerContext mangerContext) {
        // Returns the order manager the context already holds, typed as OrderDataSource; nothing
        // new is built.
        return mangerContext.getOrderManager();
    }

    public static MessagingSource provideMessaging(){
        // A new MessagingRemote is created on every call, and it needs no context.
        return new MessagingRemote();
    }

    public static AppExecutors provideExecutor(){
        // Nothing is cached, so every call yields a distinct AppExecutors and separate providers
        // are handed separate executor objects.
        return new AppExecutors();
    }


}
