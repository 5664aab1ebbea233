/*
 * Picks the loyalty payment program that the sign-up view pager shows. start() takes one of three
 * paths: it passes null when the app has no loyalty program, reuses programs already stored on the
 * customer, or shows a progress dialog and asks the restaurant manager for programs of the loyalty
 * types. In the last case the answer arrives later in onProgramsReceived. That callback stores the
 * programs on the customer and then runs the same first-match selection. The customer object held
 * by the customer manager is the state that the request and the callback share.
 */
package com.lorlalin.core.activities.signup;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.RestaurantServiceManager;
import com.lorlalin.core.managers.handlers.AllBrandsCallback;

import java.util.List;

public class SignUpPresenter implements SignUpContract.Presenter, AllBrandsCallback{

    private final CustomerServiceManager mCustomerManager;
    private final RestaurantServiceManager mRestaurantManager;

    private final SignUpContract.View mView;
    private final String mAppName;
    private boolean mIsClientAppLoyaltyProgram;

    /**
     * Serves as both the server-side filter in requestPaymentPrograms and the local filter in
     * getNeededProgram, so the two always agree on which types count as loyalty.
     */
    private final String[] mLoyaltyTypes = {
            "Loyalty",
            "LoyaltyAndGift"
    };

    public SignUpPresenter(
            @NonNull String appName,
            @NonNull boolean clientAppLoyaltyProgram,
            @NonNull CustomerServiceManager customerManager,
            @NonNull RestaurantServiceManager restaurantManager,
            @NonNull SignUpContract.View signUpView) {

        mAppName = appName;
        mIsClientAppLoyaltyProgram = clientAppLoyaltyProgram;
        mCustomerManager = customerManager;
        mRestaurantManager = restaurantManager;
        mView = signUpView;
    }

    /**
     * Set up data and ui for fragment
     */
    @Override
    public void start() {

        // Apps without a loyalty program never look at payment programs, and the view pager gets
        // null.
        if (mIsClientAppLoyaltyProgram) {
            if(isCustomerProgramsEmpty()) {
                requestPaymentPrograms();
            } else {
                // Programs cached on the customer skip the network request, so a repeated start()
                // resolves straight away.
                fillViewProcess(getNeededProgram(getAllPaymentPrograms()));
            }
        } else {
            fillViewProcess(null);
        }

    }
    /**
     * Filters list of all payment programs by the loyalty types above
     * @return PaymentCardProgram, or null when no program matches
     */
    @Nullable
    private PaymentCardProgram getNeededProgram(@NonNull List<PaymentCardProgram> paymentPrograms) {
        // Takes the first program whose type is one of mLoyaltyTypes, or null if there is none.
        List<PaymentCardProgram> loyaltyPrograms =
                mRestaurantManager.filterByCardByType(paymentPrograms, mLoyaltyTypes);
        return loyaltyPrograms.isEmpty() ? null : loyaltyPrograms.get(0);
    }

    private List<PaymentCardProgram> getAllPaymentPrograms() {
        return mCustomerManager.getCustomer().getAllPaymentPrograms();
    }

    private boolean isCustomerProgramsEmpty() {
        List<PaymentCardProgram> paymentPrograms = getAllPaymentPrograms();
        // A null list and an empty list both count as missing and lead to a request.
        return (paymentPrograms == null || paymentPrograms.isEmpty());
    }

    private void requestPaymentPrograms() {
        // The dialog shown here is hidden only in onProgramsReceived, which is the one callback
        // this request is expected to answer through.
        mView.showProgressDialog();
        mRestaurantManager.getPaymentProgramsByFilter(mAppName, this, mLoyaltyTypes);
    }

    /**
     * Brand results are ignored, because this presenter only asks for payment programs.
     */
    @Override
    public void onAllBrandsReceived(List<CompanyBrand> brands) {}


    @Override
    public void onProgramsReceived(List<PaymentCardProgram> programs) {
        // The programs are stored on the customer before the check runs, so the check reads the
        // stored list and later start() calls take the cached path.
        mCustomerManager.getCustomer().setAllPaymentPrograms(programs);
        if(isCustomerProgramsEmpty()) {
            // An empty or null response shows an error instead of filling the pager, and the
            // dialog is still hidden below.
            mView.showErrorReceiveCardInformation();
        } else {
            fillViewProcess(getNeededProgram(getAllPaymentPrograms()));
        }
        mView.hideProgressDialog();
    }


    /**
     * Passes the given {@link PaymentCardProgram} to the view pager.
     */
    private void fillViewProcess(PaymentCardProgram program) {
        mView.fillViewPager(program);
    }


}
