package com.lorlalin.core.activities.restaurant_detail;

import android.content.Intent;
import android.databinding.ObservableField;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseRestaurantActivity;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.fragments.CardFragment;
import com.lorlalin.core.fragments.DiscountFragment;
import com.lorlalin.core.managers.handlers.OnUserSignin;
import com.lorlalin.core.new_arch.Injection;
import com.lorlalin.core.new_arch.details.controller.ControllerInteraction;
import com.lorlalin.core.new_arch.details.controller.DiscountFragmentController;
import com.lorlalin.core.new_arch.details.controller.SpecialsFragmentController;
import com.lorlalin.core.utils.ActivityUtils;

/**
 * Restaurant detail screen of the newer flow: a host for RestaurantDetailFragment, which draws the
 * restaurant and handles its cards. The event, discount and card pages that the fragment puts in
 * this activity's fragment manager get their listeners through ControllerInteraction: the specials
 * and discount controllers, and the detail fragment itself for the cards.
 */
public class RestaurantDetailNewActivity extends BaseRestaurantActivity implements ControllerInteraction, OnUserSignin {

    private RestaurantDetailFragment mDetailFragment;

    /**
     * The controllers read the restaurant from here, so it follows every restaurant update.
     */
    private final ObservableField<Restaurant> mObservableRestaurant = new ObservableField<>();
    private DiscountFragmentController mDiscountController;
    private SpecialsFragmentController mSpecialEventController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestFeature must run before any content is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        }
        super.onCreate(savedInstanceState);
        // Coming back from a receipt returns 112211; finish() only schedules the close.
        if (getIntent().hasExtra("from_receipt")) {
            setResult(112211);
            finish();
        }
        mObservableRestaurant.set(getRestaurant());

        setContentView(R.layout.activity_restaurant_detail_new);

        // After recreation the fragment manager already holds the fragment.
        mDetailFragment = (RestaurantDetailFragment) getSupportFragmentManager().findFragmentById(R.id.detail_fl);
        if (mDetailFragment == null) {
            mDetailFragment = RestaurantDetailFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), mDetailFragment, R.id.detail_fl);
        }
    }

    @Override
    public void onRestaurantUpdated(Restaurant restaurant) {
        super.onRestaurantUpdated(restaurant);
        mObservableRestaurant.set(restaurant);
    }

    @Override
    public SpecialsFragmentController getSpecialEventController() {
        if (mSpecialEventController == null) {
            mSpecialEventController = new SpecialsFragmentController(this, mObservableRestaurant);
        }
        return mSpecialEventController;
    }

    /**
     * Built on first request, when the discount page attaches; the controller looks up
     * R.id.discount_pager, which the detail fragment's view holds by then.
     */
    @Override
    public DiscountFragment.DiscountFragmentListener getDiscountController() {
        if (mDiscountController == null) {
            mDiscountController = new DiscountFragmentController(this, mObservableRestaurant, Injection.provideCustomerRepository(getTacitApp()));
        }
        return mDiscountController;
    }

    @Override
    public CardFragment.CardFragmentListener getCardsController() {
        if (mDetailFragment == null) {
            mDetailFragment = (RestaurantDetailFragment) getSupportFragmentManager().findFragmentById(R.id.detail_fl);
        }
        return mDetailFragment;
    }

    /**
     * The detail fragment registers this activity as the sign-in listener. Its add-card flag is
     * private to it, so there is nothing to pass on here.
     */
    @Override
    public void onUserSignin() {
    }

    /**
     * Result 111 brings a "CustomerCard" extra that is added to the fragment's card pages;
     * RESULT_OK reloads the cards with balances.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 111) {
            Customer customer = getCustomerManager().getCustomer();
            if (customer != null && !customer.isGuest() && customer.getCustomerCards() != null) {
                if (data != null) {
                    CustomerCard card = (CustomerCard) data.getExtras().getParcelable("CustomerCard");
                    mDetailFragment.onUserCardsAdded(customer, card);
                }
            }
        } else if (resultCode == RESULT_OK) {
            getCustomerManager().getCustomerCardsWithBalance(mDetailFragment, getCustomerManager().getCustomer());
        }
    }

    @Override
    public String getTrackableName() {
        return "RestaurantDetails";
    }
}
