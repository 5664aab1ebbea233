/*
 * Builds the transitions used when an activity is entered. The window transition is a plain fade.
 * The shared-element transition recolors views and moves their bounds at the same time, targeting
 * views whose transition name is "tNameHolder".
 */
package com.lorlalin.core.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionSet;

import com.lorlalin.core.managers.handlers.Recolor;

@SuppressWarnings("WeakerAccess")
public final class TransitionUtils {

    public static Transition makeEnterTransition() {
        Transition fade = new Fade();
        // Excludes the system bar backgrounds so that they are not faded along with the content.
        fade.excludeTarget(android.R.id.navigationBarBackground, true);
        fade.excludeTarget(android.R.id.statusBarBackground, true);
        return fade;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Transition makeSharedElementEnterTransition(Context context) {
        TransitionSet enterTransitionSet = new TransitionSet();
        // ORDERING_TOGETHER runs the recolor and the bounds change at the same time, not one after
        // the other.
        enterTransitionSet.setOrdering(TransitionSet.ORDERING_TOGETHER);

        Transition recolor = new Recolor();
        // addTarget(String) matches views by transition name, not by id.
        recolor.addTarget("tNameHolder");
        recolor.addTarget("tNameHolder");
        enterTransitionSet.addTransition(recolor);

        Transition changeBounds = new ChangeBounds();
        changeBounds.addTarget("tNameHolder");
        changeBounds.addTarget("tNameHolder");
        enterTransitionSet.addTransition(changeBounds);

        return enterTransitionSet;
    }

    /**
     * A private constructor, so the class serves only as a holder for static factory methods.
     */
    private TransitionUtils() {}
}
