/*
 * AppCompatActivity subclass whose onCreate only forwards to super; it sets no layout and keeps no
 * state.
 */
package com.lorlalin.core.sdk;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class MGNSampleSDKBaseActivity extends AppCompatActivity{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
