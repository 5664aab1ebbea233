package com.lorlalin.core.new_arch.menu;

import android.databinding.BindingAdapter;
import android.view.View;

/**
 * Common binding adapter for the app. Methods in this class will be accessible in all layouts
 */
public class BindingAdapters {

    /**
     * Show hide view by changing its visibility to GONE
     */
    @BindingAdapter("visibleGone")
    public static void showHide(View view, boolean show) {
        // GONE removes the view from layout, so neighbouring views move into its space.
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Show hide view by changing its visibility to INVISIBLE
     */
    @BindingAdapter("visibleInvisible")
    public static void showHideToInvisible(View view, boolean show) {
        // INVISIBLE keeps the view's space, so the layout does not shift when it toggles.
        view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * enable or disable view
     */
    @BindingAdapter("enableDisable")
    public static void enableDisable(View view, boolean enable) {
        view.setEnabled(enable);
    }
}
