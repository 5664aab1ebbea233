/*
 * Keeps the cards view for a presenter whose contract declares no methods.
 */
package com.lorlalin.core.new_arch.landing.pages;

public class CardsPresenter implements CardsContract.Presenter {

	private final CardsContract.View mView;

	public CardsPresenter(CardsContract.View cardsView) {
		mView = cardsView;
	}


}
