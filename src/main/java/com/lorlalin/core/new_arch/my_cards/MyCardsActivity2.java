/*
 * Activity that hosts the customer cards screen. On first creation it reads the optional
 * "onlyLoyalty" and "onlyGift" intent extras and places a MyCardsFragment built from them into the
 * detail container. It also supplies the BaseActivity hooks for the tracking name, the manager
 * context and the activity starter.
 */
package com.lorlalin.core.new_arch.my_cards;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.app.ManagerContext;

public class MyCardsActivity2 extends BaseActivity implements MyCardsFragment.OnFragmentMyCardsListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // Skipped on recreation, because the fragment manager restores the fragment added earlier
        // and adding it again would create a second copy.
        if (savedInstanceState == null) {
            boolean onlyLoyalty = false;
            boolean onlyGift = false;
            // Each filter is false if its extra is missing.
            if (getIntent().hasExtra("onlyLoyalty"))
                onlyLoyalty = getIntent().getBooleanExtra("onlyLoyalty", false);
            if (getIntent().hasExtra("onlyGift"))
                onlyGift = getIntent().getBooleanExtra("onlyGift", false);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.detail_fl, MyCardsFragment.newInstance(onlyLoyalty, onlyGift));
            ft.commit();
        }
    }

    @Override
    public String getTrackableName() {
        return MyCardsActivity2.class.getSimpleName();
    }

    @Override
    public ManagerContext getManagerContext() {
        // mTacitApp comes from BaseActivity.
        return mTacitApp;
    }

    @Override
    public ActivityNav.ActivityStarter getActivityStarter() {
        return this;
    }
}
