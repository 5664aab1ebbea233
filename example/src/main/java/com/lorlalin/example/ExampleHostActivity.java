package com.lorlalin.example;

import android.app.Activity;
import android.os.Bundle;

import com.lorlalin.core.sdk.CustomerAppConfig;
import com.lorlalin.core.sdk.MaeganConfig;
import com.lorlalin.core.sdk.MaeganSDK;

/**
 * A host app's screen, the README's example: it initializes the SDK with the host's customer
 * token and opens the SDK's restaurant list of one brand.
 */
public class ExampleHostActivity extends Activity {
    public static final int REQUEST_RESTAURANTS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MaeganSDK.initialize(new MaeganConfig.Builder(this)
                .appConfig(new CustomerAppConfig("alpha", "host-token-demo", "Lorlalin"))
                .build());
        MaeganSDK.getInstance().presentRestaurantList(this, 1, REQUEST_RESTAURANTS);
    }
}
