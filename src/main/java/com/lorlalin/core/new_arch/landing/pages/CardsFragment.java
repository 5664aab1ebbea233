package com.lorlalin.core.new_arch.landing.pages;

import android.support.annotation.StringRes;

import com.lorlalin.core.R;
import com.lorlalin.core.new_arch.landing.LandingFragment;

/**
 * The cards page as a view of CardsContract, the view a CardsPresenter is built with. The landing
 * controller shows the customer's cards with MyCardsFragment (new_arch.my_cards) and wires no
 * presenter for that page, so this view only keeps the presenter it is given.
 */
public class CardsFragment extends LandingFragment implements CardsContract.View {

    private CardsContract.Presenter mPresenter;

    @StringRes
    @Override
    public int getPageTitle() {
        // Same title as the MyCardsFragment page.
        return R.string.label_pay_now;
    }

    @Override
    public void setPresenter(CardsContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public int getViewId() {
        return ViewTypes.CARDS_VIEW;
    }
}
