/*
 * A blocking progress dialog that plays a looping frame animation of twelve tinted drawables.
 * onCreateDialog builds a borderless transparent window and starts the loop from its show
 * listener. customLoadingAnim shows one frame, runs a short alpha animation, and calls itself for
 * the next frame when that animation ends. The loop wraps to the first frame only while the dialog
 * is still showing. The newInstance overloads default the color to 0 and cancelable to false, and
 * store both in the arguments bundle.
 */
package com.lorlalin.core.fragments.dialogs;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.lorlalin.core.R;

public class ProgressFragment extends BaseProgressFragment {

    private static final String KEY_CANCELABLE = "CANCELABLE";
    private static final String KEY_COLOR = "COLOR";

    public static ProgressFragment newInstance(int color) {
        return newInstance(color, false);
    }

    public static ProgressFragment newInstance() {
        return newInstance(0, false);
    }

    public static ProgressFragment newInstance(boolean cancelable) {
        return newInstance(0, cancelable);
    }

    /**
     * Every other overload funnels here. onCreateDialog reads the cancelable flag back from the
     * bundle.
     */
    public static ProgressFragment newInstance(int color, boolean cancelable) {
        ProgressFragment fragment = new ProgressFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_CANCELABLE, cancelable);
        args.putInt(KEY_COLOR, color);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void customLoadingAnim(final ImageView img, final int numImg, final int color) {
        final int[] imgId = {R.drawable.first_1,R.drawable.first_2,R.drawable.first_3,R.drawable.first_4,R.drawable.second_1,R.drawable.second_2,R.drawable.second_3
                , R.drawable.second_4,R.drawable.third_1,R.drawable.third_2,R.drawable.third_3,R.drawable.third_4};

        img.setImageResource(imgId[numImg]);
        // Mutating first keeps the tint from reaching other users of the same drawable resource.
        img.getDrawable().mutate();
        img.getDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));

        if(!"".equals("mock")){

            // The 90 ms fade from 0.95 to 1 alpha sets how long each frame stays on screen. Its
            // end callback drives the next frame.
            ObjectAnimator animation = ObjectAnimator.ofFloat(img, "alpha", 0.95f, 1f);
            animation.setDuration(90);
            animation.setRepeatCount(0);
            animation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // For numImg 10, 11 != 12, so frame 11 follows. For numImg 11, 11 + 1 == 12,
                    // so the loop wraps to 0, but only while the dialog shows, which stops the
                    // chain after dismissal.
                    if(imgId.length != numImg+1) {
                        customLoadingAnim(img, numImg + 1, color);
                    } else{
                        if(getDialog() != null
                                && getDialog().isShowing()) {
                            customLoadingAnim(img, 0, color);
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            animation.start();
        }

    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.custom_loading_anim, null);
        final ImageView image = (ImageView) view.findViewById(R.id.view);
        // Uses the accent color when it is nonzero, and the primary color resource otherwise.
        final int color = mAccentColor != 0 ? mAccentColor : ContextCompat.getColor(getContext(), R.color.mgn_primary);
        // The loop starts only once the dialog is shown, so the isShowing check in the end
        // callback holds on the first pass.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                customLoadingAnim(image, 0 , color);
            }
        });



        dialog.setContentView(view);
        // Back can cancel only when the cancelable argument was true. Touches outside never
        // cancel. A cancel is routed to this fragment's listener.
        dialog.setCancelable(args.getBoolean(KEY_CANCELABLE));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(this);
        return dialog;
    }
}
