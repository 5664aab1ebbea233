/*
 * Builds an animator that moves a view's solid background colour and, on a TextView, its text
 * colour from the start scene's values to the end scene's. Both capture callbacks store the same
 * values under the keys below, and createAnimator compares the two sets; when no colour changes it
 * returns null, so the view gets no animation.
 */
package com.lorlalin.core.managers.handlers;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Transition that animates colour changes: a plain-colour background and, on a TextView, the text
 * colour move from their start to their end colour.
 */
public class Recolor extends Transition {

    private static final String PROPNAME_BACKGROUND = "com.lorlalin.core:recolor:background";
    private static final String PROPNAME_TEXT_COLOR = "com.lorlalin.core:recolor:textColor";

    /**
     * The background drawable is stored as is, so createAnimator can later test whether it is a
     * ColorDrawable; the text colour is stored only for a TextView.
     */
    private void captureValues(TransitionValues transitionValues) {
        transitionValues.values.put(PROPNAME_BACKGROUND, transitionValues.view.getBackground());
        if (transitionValues.view instanceof TextView) {
            transitionValues.values.put(PROPNAME_TEXT_COLOR, ((TextView) transitionValues.view).getCurrentTextColor());
        }
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        // A view present in only one of the two scenes has nothing to interpolate between, so no
        // animator is made for it.
        if (startValues == null || endValues == null) {
            return null;
        }
        final View view = endValues.view;

        Animator backgroundAnimator = null;
        Drawable startBackground = (Drawable) startValues.values.get(PROPNAME_BACKGROUND);
        Drawable endBackground = (Drawable) endValues.values.get(PROPNAME_BACKGROUND);
        if (startBackground instanceof ColorDrawable && endBackground instanceof ColorDrawable) {
            int startColor = ((ColorDrawable) startBackground).getColor();
            int endColor = ((ColorDrawable) endBackground).getColor();
            if (startColor != endColor) {
                // The end background starts at the start colour and is animated to its own.
                ColorDrawable background = (ColorDrawable) endBackground.mutate();
                background.setColor(startColor);
                backgroundAnimator = ObjectAnimator.ofObject(background, "color", new ArgbEvaluator(), startColor, endColor);
            }
        }

        Animator textAnimator = null;
        if (view instanceof TextView) {
            int startColor = (Integer) startValues.values.get(PROPNAME_TEXT_COLOR);
            int endColor = (Integer) endValues.values.get(PROPNAME_TEXT_COLOR);
            if (startColor != endColor) {
                TextView textView = (TextView) view;
                // The end TextView is put back to the start colour; the animator then calls
                // setTextColor with each interpolated value up to the end colour.
                textView.setTextColor(startColor);
                textAnimator = ObjectAnimator.ofObject(textView, "textColor", new ArgbEvaluator(), startColor, endColor);
            }
        }

        // When both colours change, the two animators run together in one set; otherwise the
        // single animator is returned, or null when neither changed.
        if (backgroundAnimator != null && textAnimator != null) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(backgroundAnimator, textAnimator);
            return set;
        }
        return backgroundAnimator != null ? backgroundAnimator : textAnimator;
    }
}
