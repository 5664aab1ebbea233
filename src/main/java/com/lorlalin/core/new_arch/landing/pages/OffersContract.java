/*
 * Pairs the offers view and presenter, both exposing account-change and clear-offers calls; the
 * view receives its presenter through BaseView.
 */
package com.lorlalin.core.new_arch.landing.pages;

import com.lorlalin.core.activities.BaseView;

public interface OffersContract {
    interface View extends BaseView<Presenter> {
        void notifyAccountChanged();
        void clearOffers();
    }
    interface Presenter {
        void notifyAccountChanged();
        void clearOffers();
    }
}
