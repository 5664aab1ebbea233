package com.lorlalin.core.new_arch.landing.pages;

import com.lorlalin.core.activities.BaseView;
import com.lorlalin.core.api.model.Restaurant;

import java.util.List;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface DineInRestaurantsContract {

	/**
	 * View contract for the dine-in page. The presenter side declares no methods.
	 */
	interface View extends BaseView<Presenter> {

		void setLoadingIndicator(boolean active);

		void showRestaurants(List<Restaurant> restaurants);

		void showNoRestaurants();

		boolean isActive();
	}

	interface Presenter {

	}

}
