/*
 * Shows a progress dialog whose spinner image is driven by SpinnerBinding. Every factory overload
 * goes through newInstance(color, cancelable), which defaults to a transparent color and a dialog
 * that cannot be cancelled. onCreateDialog builds a centred dialog with no title and a transparent
 * background, starts the spinner once the dialog is shown, and takes the cancelable setting from
 * the arguments.
 */
package com.lorlalin.core.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.lorlalin.core.R;
import com.lorlalin.core.new_arch.binding.SpinnerBinding;

public class VectorProgressFragment extends BaseProgressFragment {

    private static final String KEY_CANCELABLE = "CANCELABLE";
    private static final String KEY_COLOR = "COLOR";


    public static VectorProgressFragment newInstance(@ColorInt int color) {
        return newInstance(color, false);
    }

    public static VectorProgressFragment newInstance() {
        return newInstance(Color.TRANSPARENT, false);
    }

    public static VectorProgressFragment newInstance(boolean cancelable) {
        return newInstance(Color.TRANSPARENT, cancelable);
    }

    /**
     * Both settings travel in the arguments bundle, so they are still available after the fragment
     * is recreated.
     */
    public static VectorProgressFragment newInstance(@ColorInt int color, boolean cancelable) {
        VectorProgressFragment fragment = new VectorProgressFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_CANCELABLE, cancelable);
        args.putInt(KEY_COLOR, color);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void customLoadingAnim(ImageView img, int numImg, int color) {
        SpinnerBinding.showSpinner(img, true);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);

        LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = li.inflate(R.layout.vector_custom_loading_anim, null);


        final ImageView image = (ImageView) view.findViewById(R.id.view);
        // A transparent accent color means none was chosen, so the mgn_primary color resource is
        // used instead.
        final int color = mAccentColor == Color.TRANSPARENT ? ContextCompat.getColor(getContext(), R.color.mgn_primary) : mAccentColor;


        // The animation starts only once the dialog is shown and its view is on screen.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dlg) {
                customLoadingAnim(image, 0, color);
            }
        });

        dialog.setContentView(view);

        // A cancelable dialog still ignores taps outside it, so only a back press can cancel it,
        // and that cancel reaches this fragment's listener.
        dialog.setCancelable(args.getBoolean(KEY_CANCELABLE));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(this);
        return dialog;
    }
}
