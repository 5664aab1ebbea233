/*
 * Loads the bounce animation resource and returns it with a 50 ms duration and a
 * MyBounceInterpolator.
 */
package com.lorlalin.core.utils;

import android.content.Context;
import android.view.animation.Animation;

import com.lorlalin.core.R;

/**
 * Description:
 * <p/>
 * Utils for cool animations.
 */
public class AnimationUtils {

    public static Animation animateButton(Context context) {
        final Animation myAnim = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.bounce);
        final double animationDuration = 50;
        // This overrides any duration set in the resource. The 50.0 double becomes 50 ms through
        // longValue.
        myAnim.setDuration(Double.valueOf(animationDuration)
                .longValue());
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        myAnim.setInterpolator(interpolator);
        return myAnim;
    }

}
