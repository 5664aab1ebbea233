/*
 * BaseActivity subclass whose onCreate only forwards to super and whose trackable name is the
 * fixed class name string.
 */
package com.lorlalin.core.sdk;

import android.os.Bundle;

import com.lorlalin.core.activities.BaseActivity;

public class MGNSampleSDKActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getTrackableName() {
        return "MGNSampleSDKActivity";
    }

}
