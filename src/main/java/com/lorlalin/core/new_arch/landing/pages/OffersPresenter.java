/*
 * Forwards account-change and clear requests straight to the offers view it was built with,
 * skipping the call when that view is null.
 */
package com.lorlalin.core.new_arch.landing.pages;

public class OffersPresenter implements OffersContract.Presenter {

    private final OffersContract.View mView;

    public OffersPresenter(OffersContract.View offersView) {
        mView = offersView;
    }

    @Override
    public void notifyAccountChanged() {
        if(mView!=null)
            mView.notifyAccountChanged();
    }

    @Override
    public void clearOffers() {
        if(mView!=null)
            mView.clearOffers();
    }
}
