package com.lorlalin.core.new_arch.landing.pages;

import com.lorlalin.core.activities.BaseView;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface CardsContract {

	/**
	 * Contract for the cards page. Neither side declares any methods.
	 */
	interface View extends BaseView<Presenter> {

	}

	interface Presenter {

	}

}
