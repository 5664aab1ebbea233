package com.lorlalin.example;

import android.app.Activity;
import android.os.Bundle;

import com.lorlalin.core.sdk.CustomerAppConfig;
import com.lorlalin.core.sdk.MGNAddressInfo;
import com.lorlalin.core.sdk.MGNCustomerInfo;
import com.lorlalin.core.sdk.MGNDataExchangeObject;
import com.lorlalin.core.sdk.MaeganConfig;
import com.lorlalin.core.sdk.MaeganSDK;

import java.util.ArrayList;

/**
 * A host app's screen, the README's example: it initializes the SDK with the host's customer
 * token and what the host knows of the customer, then opens the SDK's restaurant list of one brand.
 */
public class ExampleHostActivity extends Activity {
    public static final int REQUEST_RESTAURANTS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MGNCustomerInfo customer = new MGNCustomerInfo(
                new MGNDataExchangeObject("host-42", true), new MGNDataExchangeObject("demo@lorlalin.example", true),
                new MGNDataExchangeObject("Dana", false), new MGNDataExchangeObject("Host", false),
                new MGNDataExchangeObject(null, false), new MGNDataExchangeObject(null, false),
                new MGNDataExchangeObject(null, false), new ArrayList<MGNAddressInfo>(), false);
        MaeganSDK.initialize(new MaeganConfig.Builder(this)
                .appConfig(new CustomerAppConfig("alpha", "host-token-demo", "Lorlalin"))
                .additionalCustomerInfo(customer)
                .build());
        MaeganSDK.getInstance().presentRestaurantList(this, 1, REQUEST_RESTAURANTS);
    }
}
