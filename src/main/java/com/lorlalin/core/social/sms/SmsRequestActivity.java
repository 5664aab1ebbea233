/*
 * Activity that only passes creation to BaseActivity and returns null as its trackable name, so by
 * itself it sends nothing.
 */
package com.lorlalin.core.social.sms;

import android.os.Bundle;

import com.lorlalin.core.activities.BaseActivity;

@SuppressWarnings("ALL")
public class SmsRequestActivity extends BaseActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getTrackableName() {
        return null;
    }
}
