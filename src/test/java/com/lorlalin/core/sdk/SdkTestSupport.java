package com.lorlalin.core.sdk;

import java.lang.reflect.Field;

/**
 * A fresh process for each test: the app's singletons keep the application and the managers of
 * the test that made them, while Robolectric gives each test a new application.
 */
public final class SdkTestSupport {
    private static final String[] SINGLETONS = {
                "com.lorlalin.core.new_arch.ViewModelFactory",
                "com.lorlalin.core.new_arch.data.source.BrandsRepository",
                "com.lorlalin.core.new_arch.data.source.CommonRepository",
                "com.lorlalin.core.new_arch.data.source.CustomerCardsRepository",
                "com.lorlalin.core.new_arch.data.source.CustomerRepository",
                "com.lorlalin.core.new_arch.data.source.LocationRepository",
                "com.lorlalin.core.new_arch.data.source.MenusRepository",
                "com.lorlalin.core.new_arch.data.source.OfferRepository",
                "com.lorlalin.core.new_arch.data.source.RestaurantsRepository",
                "com.lorlalin.core.new_arch.data.source.local.BrandsDataSourceLocal",
                "com.lorlalin.core.new_arch.data.source.local.CommonDataSourceLocal",
                "com.lorlalin.core.new_arch.data.source.local.CustomerCardsDataSourceLocal",
                "com.lorlalin.core.new_arch.data.source.local.CustomerDataSourceLocal",
                "com.lorlalin.core.new_arch.data.source.local.LocationDataSourceLocal",
                "com.lorlalin.core.new_arch.data.source.local.MenuDataSourceLocal",
                "com.lorlalin.core.new_arch.data.source.local.RestaurantsDataSourceLocal",
                "com.lorlalin.core.new_arch.data.source.local.RestolinkxDatabase",
                "com.lorlalin.core.new_arch.data.source.remote.BrandsDataSourceRemote",
                "com.lorlalin.core.new_arch.data.source.remote.CustomerCardsDataSourceRemote",
                "com.lorlalin.core.new_arch.data.source.remote.CustomerDataSourceRemote",
                "com.lorlalin.core.new_arch.data.source.remote.LocationDataSourceRemote",
                "com.lorlalin.core.new_arch.data.source.remote.MenuDataSourceRemote",
                "com.lorlalin.core.new_arch.data.source.remote.RestaurantsDataSourceRemote",
                "com.lorlalin.core.sdk.prepare.CustomerAdditionalDataSourceLocal",
    };

    private SdkTestSupport() {
    }

    public static void resetSingletons() throws Exception {
        clear(MaeganSDK.class, "sInstance");
        // its receivers are the activities of the test that registered them
        clear(android.support.v4.content.LocalBroadcastManager.class, "mInstance");
        for (String name : SINGLETONS) {
            clear(Class.forName(name), "INSTANCE");
        }
    }

    private static void clear(Class<?> owner, String field) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
