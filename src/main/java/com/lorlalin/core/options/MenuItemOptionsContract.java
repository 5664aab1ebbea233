/*
 * Declares the view and presenter roles for the options screen; Presenter has no methods.
 */
package com.lorlalin.core.options;

public interface MenuItemOptionsContract {
    interface View {
        void showPreviousItem();

        void showNextItem();

        void showMessageClosed();
    }

    interface Presenter {

    }
}
