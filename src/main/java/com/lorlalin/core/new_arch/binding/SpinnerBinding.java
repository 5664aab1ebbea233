/*
 * Plays a looping spinner on an ImageView by alternating two animated vector drawables while the
 * "animate" binding is true. The first drawable is shown at once and started after one second.
 * Each drawable's end callback waits 1.5 seconds on the main thread and then swaps in the other
 * drawable, so the two play back and forth. A swap happens only if the view is attached and still
 * shows the drawable that just ended. An end event on a detached view clears both drawables'
 * callbacks and empties the main handler's queue, which ends the loop.
 */
package com.lorlalin.core.new_arch.binding;

import android.content.Context;
import android.databinding.BindingAdapter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.graphics.drawable.Animatable2Compat;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.v4.view.ViewCompat;
import android.widget.ImageView;

import com.lorlalin.core.R;

public class SpinnerBinding {
    @BindingAdapter("animate")
    public static void showSpinner(ImageView imageView, boolean animate) {
        // A false value returns at once and does not stop a loop started by an earlier call. That
        // loop ends when the view detaches or its image is replaced.
        if (!animate) {
            return;
        }

        // AnimatedVectorDrawableCompat.create returns null if the resource cannot be loaded, so
        // each later use checks for null.
        Context context = imageView.getContext();

        // first animation play
        AnimatedVectorDrawableCompat startToEndDrawable = AnimatedVectorDrawableCompat.create(context,
                R.drawable.spinner_animated_vector_drawable_start_to_end);
        // second animation play
        AnimatedVectorDrawableCompat endToStartDrawable = AnimatedVectorDrawableCompat.create(context,
                R.drawable.spinner_animated_vector_drawable_end_to_start);

        // The first frame is visible at once, although playback waits one second.
        imageView.setImageDrawable(startToEndDrawable);

        Handler mainHandler = new Handler(Looper.getMainLooper());

        final Animatable2Compat.AnimationCallback startToEndCallback = new Animatable2Compat.AnimationCallback() {
            public void onAnimationEnd(Drawable drawable) {
                // End events are posted to the main looper, so the attach checks and drawable
                // swaps run on the UI thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // check ImageView is attached to window
                        if (ViewCompat.isAttachedToWindow(imageView)) {
                            // second play
                            if (endToStartDrawable != null) {
                                // postpone
                                Handler handler = new Handler();
                                // This handler is created inside a main-looper runnable, so the
                                // 1.5 second pause also runs on the UI thread.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The identity check skips the swap if the image changed
                                        // during the pause, for example after a new showSpinner
                                        // call set fresh drawables, so older loops stop.
                                        if (imageView.getDrawable() == startToEndDrawable) {
                                            imageView.setImageDrawable(endToStartDrawable);
                                            endToStartDrawable.start();
                                        }
                                    }
                                }, 1500);
                            }
                        } else {
                            // With both callback lists cleared, no later end event schedules
                            // another swap.
                            clearCallbacks(endToStartDrawable, startToEndDrawable);
                            mainHandler.removeCallbacksAndMessages(null);
                        }
                    }
                });
            }
        };
        final Animatable2Compat.AnimationCallback endToStartCallback = new Animatable2Compat.AnimationCallback() {
            public void onAnimationEnd(Drawable drawable) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ViewCompat.isAttachedToWindow(imageView)) {
                            if (startToEndDrawable != null) {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (imageView.getDrawable() == endToStartDrawable) {
                                            imageView.setImageDrawable(startToEndDrawable);
                                            startToEndDrawable.start();
                                        }
                                    }
                                }, 1500);
                            }
                        } else {
                            clearCallbacks(endToStartDrawable, startToEndDrawable);
                            mainHandler.removeCallbacksAndMessages(null);
                        }
                    }
                });
            }
        };

        // register the listener
        if (startToEndDrawable != null) {
            startToEndDrawable.registerAnimationCallback(startToEndCallback);

            Runnable startRunnable = new Runnable() {
                @Override
                public void run() {
                    // runs in 1 sec
                    if (ViewCompat.isAttachedToWindow(imageView)) {
                        startToEndDrawable.start();
                    }
                }
            };
            // A no-argument Handler uses the looper of the thread running this binding, which must
            // have one.
            Handler startHandler = new Handler();
            startHandler.postDelayed(startRunnable, 1000);
        }
        if (endToStartDrawable != null) {
            endToStartDrawable.registerAnimationCallback(endToStartCallback);
        }
    }

    /**
     * Removes every registered animation callback from each drawable that is not null.
     */
    public static void clearCallbacks(AnimatedVectorDrawableCompat endToStartDrawable, AnimatedVectorDrawableCompat startToEndDrawable) {
        // clear
        if (endToStartDrawable != null) {
            endToStartDrawable.clearAnimationCallbacks();
        }

        if (startToEndDrawable != null) {
            startToEndDrawable.clearAnimationCallbacks();
        }
    }

}
