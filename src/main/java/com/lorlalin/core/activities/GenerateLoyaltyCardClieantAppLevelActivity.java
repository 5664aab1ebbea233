/*
 * Runs a two-page ViewPager flow that creates a loyalty card for the loyalty program of the
 * Restaurant passed in the intent. Page 0 is the first-step fragment; its onCreateDigitalClicked
 * callback moves to page 1, the fill-fields fragment. A back view returns to page 0 and is hidden
 * while page 0 is leftmost. When the new card arrives through onUserCardsAdded, it is returned to
 * the caller and the activity finishes; errors hide the progress dialog and show an alert.
 */
package com.lorlalin.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellaza.asyncrequest.errors.ResponseError;
import com.lorlalin.core.R;
import com.lorlalin.core.adapters.PagerAdapter;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.LoyaltyProgram;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.fragments.CreateLoyaltyCardFirstStepFragment;
import com.lorlalin.core.fragments.FillLoyaltyFragmentGenerate;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.ui.FixedSpeedScroller;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GenerateLoyaltyCardClieantAppLevelActivity extends BaseActivity
        implements OnUserCardsChangedListener, CreateLoyaltyCardFirstStepFragment.CreateLoyaltyCardFirstStepFragmentListener {
    ViewPager mPager;
    RelativeLayout back;
    private Restaurant mRestaurant;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generate_loyalty);
        // The caller must supply a Restaurant under "restaurant", since its loyalty program is
        // read right away below.
        mRestaurant = getIntent().getParcelableExtra("restaurant");

        mPager = (ViewPager) findViewById(R.id.pager);


        List<Fragment> fragments = new ArrayList<>();

        LoyaltyProgram loyaltyProgram = mRestaurant.getLoyaltyProgram();
        FillLoyaltyFragmentGenerate fillLoyaltyCardFieldsFragment = FillLoyaltyFragmentGenerate
                .newInstance(getCustomerManager().getCustomer(), loyaltyProgram, getCustomerManager().getCustomer());
        CreateLoyaltyCardFirstStepFragment mLoyaltyCardFirstStep = CreateLoyaltyCardFirstStepFragment.newInstance(loyaltyProgram);
        // Insertion order fixes the page indices, 0 and 1, that setCurrentItem relies on
        // elsewhere.
        fragments.add(mLoyaltyCardFirstStep);
        fragments.add(fillLoyaltyCardFieldsFragment);

        ImageView close = (ImageView) findViewById(R.id.close_btn);
        back = (RelativeLayout) findViewById(R.id.back);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(0);
            }
        });


        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the leftmost visible page. Back therefore appears only once page 1
                // fills the screen, and hides as soon as a swipe brings page 0 into view.
                if (position == 0) {
                    back.setVisibility(View.GONE);
                } else {
                    back.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments);

        FixedSpeedScroller scroller = new FixedSpeedScroller(this);
        scroller.applyTo(mPager);
        mPager.setAdapter(pagerAdapter);

        // Returning false leaves the touch unconsumed, so the pager still handles swipes itself.
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

    }


    @Override
    public String getTrackableName() {
        return "GenerateLoyaltyCardClieantAppLevelActivity";
    }

    public void gotoCreateLoyaltySecondScreen() {
        // The keyboard is dismissed before moving on so it does not stay open over page 1.
        Utils.hideKeyboard(this);
        mPager.setCurrentItem(1);
        // Shown right away rather than waiting for onPageScrolled to report page 1.
        back.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUserCardsChanged(Customer user) {

    }

    @Override
    public void onUserBalanceChanged(PaymentCardBalance balance) {

    }

    @Override
    public void onError(ResponseError cause) {
        // Hides the progress dialog whether or not there is a cause; a null cause shows no alert.
        Utils.hideProgressDialog(this);
        if (cause != null) {
            AlertFragment.newInstance(cause.getLocalizedMessage()).show(this);
        }
    }


    @Override
    public void onUserCardUpdated(CustomerCard card, PaymentCardBalance balance) {

    }

    @Override
    public void onUserCardRemoved(CustomerCard card, PaymentCardBalance balance, List<CustomerCard> userCards) {

    }

    @Override
    public void onUserCardsAdded(Customer user, CustomerCard card) {
        Utils.hideProgressDialog(this);
        final Intent intent = new Intent();
        Bundle args = new Bundle();
        // The caller reads the card from the result extras under "CustomerCard", and must check
        // for result code 111 rather than RESULT_OK.
        args.putParcelable("CustomerCard", card);
        intent.putExtras(args);
        this.setResult(111, intent);
        this.finish();
    }

    @Override
    public void onAddCustomerCard(String userCardFullLoaded) {

    }

    @Override
    public void onBackBtnCreateLoyaltyClicked() {

    }

    @Override
    public void onCreateDigitalClicked() {
        gotoCreateLoyaltySecondScreen();
    }
}
