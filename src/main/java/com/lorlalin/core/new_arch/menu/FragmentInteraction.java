/*
 * Lets fragments get the NavigationController from their host activity, which MenuActivityNew
 * creates lazily.
 */
package com.lorlalin.core.new_arch.menu;

import com.lorlalin.core.new_arch.menu.navigation.NavigationController;

public interface FragmentInteraction {
    /**
     * Obtain navigation controller
     */
    NavigationController obtainNavigationController();
}
