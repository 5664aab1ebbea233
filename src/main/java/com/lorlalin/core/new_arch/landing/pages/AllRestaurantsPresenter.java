/*
 * The presenter for the all-restaurants page; every behaviour comes from the base list presenter.
 */
package com.lorlalin.core.new_arch.landing.pages;

import com.lorlalin.core.app.TacitApp;

public class AllRestaurantsPresenter extends BaseRestaurantsListPresenter {

  public AllRestaurantsPresenter(TacitApp app, BaseRestaurantsListContract.View view) {
    super(app,view);
  }
}
