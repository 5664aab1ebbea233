/*
 * Loyalty card screen whose setContentView always inflates the loyalty fields layout, whatever
 * resource id is passed.
 */
package com.lorlalin.core.activities;

import com.lorlalin.core.R;

public class AddNewLoyaltyCard extends BaseActivity {
    @Override
    public String getTrackableName() {
        return "add_new_loyalty";
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.fragment_fill_loyalty_fields);
    }
}
