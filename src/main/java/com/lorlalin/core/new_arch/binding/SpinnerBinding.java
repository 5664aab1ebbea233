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

/**
 * Adapter that loops a spinner by alternating two animated vector drawables, start_to_end and
 * end_to_start, until the view leaves the window.
 */
public class SpinnerBinding {
    @BindingAdapter("animate")
    public static void showSpinner(ImageView imageView, boolean animate) {
        // False returns at once, so it never stops a spinner that is already running.
        if (!animate) {
            return;
        }

        Context context = imageView.getContext();

        // first animation play
        AnimatedVectorDrawableCompat sAVDC1 = AnimatedVectorDrawableCompat.create(context,
                R.drawable.spinner_animated_vector_drawable_start_to_end);
        // second animation play
        AnimatedVectorDrawableCompat sAVDC2 = AnimatedVectorDrawableCompat.create(context,
                R.drawable.spinner_animated_vector_drawable_end_to_start);

        // The first drawable is shown now but only starts after the 1000 ms delay below.
        imageView.setImageDrawable(sAVDC1);

        Handler mainHandler = new Handler(Looper.getMainLooper());

        // Each callback schedules the opposite drawable 1500 ms after its own animation ends,
        // which keeps the loop going.
        final Animatable2Compat.AnimationCallback AnimCallback1 = new Animatable2Compat.AnimationCallback() {
            public void onAnimationEnd(Drawable drawable) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // check ImageView is attached to window
                        if (ViewCompat.isAttachedToWindow(imageView)) {
                            // second play
                            if (sAVDC2 != null) {
                                // postpone
                                Handler handler = new Handler();
                                // This delayed swap does not recheck attachment. A detach during
                                // the delay is caught at the next animation end.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (imageView.getDrawable() == sAVDC1) {
                                            imageView.setImageDrawable(sAVDC2);
                                            sAVDC2.start();
                                        }
                                    }
                                }, 1500);
                            }
                        } else {
                            // Once detached, unregistering both callbacks ends the loop.
                            // removeCallbacksAndMessages only drops posts made through
                            // mainHandler, not those on the other handlers.
                            clearCallbacks(sAVDC2, sAVDC1);
                            mainHandler.removeCallbacksAndMessages(null);
                        }
                    }
                });
            }
        };
        final Animatable2Compat.AnimationCallback AnimCallback2 = new Animatable2Compat.AnimationCallback() {
            public void onAnimationEnd(Drawable drawable) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ViewCompat.isAttachedToWindow(imageView)) {
                            if (sAVDC1 != null) {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (imageView.getDrawable() == sAVDC2) {
                                            imageView.setImageDrawable(sAVDC1);
                                            sAVDC1.start();
                                        }
                                    }
                                }, 1500);
                            }
                        } else {
                            clearCallbacks(sAVDC2, sAVDC1);
                            mainHandler.removeCallbacksAndMessages(null);
                        }
                    }
                });
            }
        };

        // register the listener
        if (sAVDC1 != null) {
            sAVDC1.registerAnimationCallback(AnimCallback1);

            Runnable r1 = new Runnable() {
                @Override
                public void run() {
                    // runs in 1 sec
                    if (ViewCompat.isAttachedToWindow(imageView)) {
                        sAVDC1.start();
                    }
                }
            };
            // new Handler() needs a Looper on the calling thread.
            Handler h1 = new Handler();
            h1.postDelayed(r1, 1000);
        }
        if (sAVDC2 != null) {
            sAVDC2.registerAnimationCallback(AnimCallback2);
        }
    }

    /**
     * The parameter order is second drawable, then first.
     */
    public static void clearCallbacks(AnimatedVectorDrawableCompat sAVDC2, AnimatedVectorDrawableCompat sAVDC1) {
        // clear
        if (sAVDC2 != null) {
            sAVDC2.clearAnimationCallbacks();
        }

        if (sAVDC1 != null) {
            sAVDC1.clearAnimationCallbacks();
        }
    }

}
