/*
 * Defines the calls between the sign-up screen and its presenter; the View shows progress and
 * errors and builds pages, while Presenter adds nothing to BasePresenter.
 */
package com.lorlalin.core.activities.signup;

import com.lorlalin.core.activities.BasePresenter;
import com.lorlalin.core.api.model.PaymentCardProgram;

public interface SignUpContract {
    interface View {
        void showProgressDialog();

        void hideProgressDialog();

        void showErrorReceiveCardInformation();

        void fillViewPager(PaymentCardProgram rewards);
    }

    interface Presenter extends BasePresenter {
    }
}
