package com.lorlalin.core.menuanimation.util;

import android.view.View;

import com.lorlalin.core.menuanimation.interfaces.Resourceble;
import com.lorlalin.core.menuanimation.interfaces.ScreenShotable;

/**
 * Side-menu animation of Resourceble items over a ScreenShotable screen. The app uses only its
 * listener contract, which a host screen implements.
 */
public class ViewAnimator {

    /**
     * Host of the animated side menu.
     */
    public interface ViewAnimatorListener {

        /**
         * A menu item was chosen while the given screen was shown; returns the screen to show
         * next.
         */
        ScreenShotable onSwitch(Resourceble slideMenuItem, ScreenShotable screenShotable, int position);

        void disableHomeButton();

        void enableHomeButton();

        /**
         * Adds a menu item view to the menu's container.
         */
        void addViewToContainer(View view);
    }
}
