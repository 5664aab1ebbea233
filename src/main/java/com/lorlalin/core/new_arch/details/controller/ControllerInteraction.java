/*
 * Gives access to the controllers of the details screen: one for specials, plus the listeners for
 * the discount and card pages.
 */
package com.lorlalin.core.new_arch.details.controller;

import com.lorlalin.core.fragments.CardFragment;
import com.lorlalin.core.fragments.DiscountFragment;

public interface ControllerInteraction {

    SpecialsFragmentController getSpecialEventController();

    DiscountFragment.DiscountFragmentListener getDiscountController();

    CardFragment.CardFragmentListener getCardsController();
}
