/*
 * Opens the share-with-friends screen and sends guest customers to sign-in first. A guest launches
 * SignInActivity with REQUEST_CODE_PROFILE. When that returns RESULT_OK and the customer is no
 * longer a guest, onActivityResult retries through the no-argument overload. That overload reads
 * the restaurant again from the host activity instead of reusing the one passed at first.
 */
package com.lorlalin.core.fragments.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.BaseRestaurantActivity;
import com.lorlalin.core.activities.SignInActivity;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;

public class ShareWithFriendsController extends DataControllerFragment {

    /*===================================================================== Constants */
    private static final int REQUEST_CODE_PROFILE = 1;

    /*===================================================================== Overridden methods */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /* ================================================================================= Public Methods */
    public void gotoShareWithFriends() {
        BaseActivity baseActivity = getBaseActivity();
        // The restaurant comes from the host only when it is a BaseRestaurantActivity; otherwise
        // null is passed.
        gotoShareWithFriends(baseActivity instanceof BaseRestaurantActivity ? ((BaseRestaurantActivity) baseActivity).getRestaurant() : null);
    }

    private Customer getCurCustomer() {
        return getBaseActivity().getCustomerManager().getCustomer();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Customer customer = getCurCustomer();
        switch (requestCode) {
            case REQUEST_CODE_PROFILE:
                // Checking isGuest again keeps a sign-in that returned OK but left the user a
                // guest from reopening the sign-in screen in a loop.
                if (resultCode == Activity.RESULT_OK && !customer.isGuest()) {
                    gotoShareWithFriends();
                }
                break;
        }
    }


    /**
     * Guests are redirected here and the share screen is not opened until a later sign-in
     * succeeds.
     */
    public void gotoShareWithFriends(Restaurant restaurant) {
        Customer customer = getCurCustomer();
        if (customer.isGuest()) {
            ActivityNav.applyAnimAndStartActivityForResult(this, new Intent(getActivity(), SignInActivity.class), REQUEST_CODE_PROFILE, ActivityNav.AnimType.SlideFromBottomToTop);
            return;
        }

        BaseActivity baseActivity = getBaseActivity();
        ActivityNav.gotoShareWithFriends(baseActivity, restaurant);
    }
}
