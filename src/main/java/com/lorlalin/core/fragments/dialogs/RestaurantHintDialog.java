/*
 * A full-screen hint overlay: an image drawn at the display's pixel size with a white "got it"
 * button near the bottom that dismisses the dialog. The window has no title, a transparent
 * background and no dimming, and is stretched to match the parent, so only the hint image covers
 * the screen.
 */
package com.lorlalin.core.fragments.dialogs;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lorlalin.core.R;
import com.lorlalin.core.ui.FontFactory;
import com.lorlalin.core.ui.widgets.Button;
import com.lorlalin.core.utils.Utils;

public class RestaurantHintDialog extends BaseDialogFragment {

    public static RestaurantHintDialog newInstance() {
        RestaurantHintDialog instance = new RestaurantHintDialog();
        Bundle args = new Bundle();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        final Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The display size in pixels is used for the frames and the background, so the hint image
        // spans the whole screen.
        int width = metrics.widthPixels;
        final int height = metrics.heightPixels;

        Dialog dialog = new Dialog(activity);
        FrameLayout dialogView = new FrameLayout(activity);
        FrameLayout frameView = new FrameLayout(activity);
        dialogView.addView(frameView, new FrameLayout.LayoutParams(width, height));
        FrameLayout bgrView = new FrameLayout(activity);
        bgrView.setBackgroundResource(R.drawable.hint_restaurant);
        frameView.addView(bgrView, new FrameLayout.LayoutParams(width, height));
        Button gotItBtn = new Button(activity);
        int _20dp = Utils.dpToPx(activity, 20);
        gotItBtn.setPadding(_20dp, 0, _20dp, 0);
        gotItBtn.setBackgroundResource(R.drawable.ic_trans_button);
        // The button uses the handwritten font in bold, white 24 text on a transparent button
        // background, kept to one line.
        gotItBtn.setTypeface(FontFactory.getInstance().getTypeface(activity, FontFactory.FONT_HANDWRITTEN), Typeface.BOLD);
        gotItBtn.setTextColor(resources.getColor(R.color.white));
        gotItBtn.setTextSize(24);
        gotItBtn.setText(R.string.btn_got_it);
        gotItBtn.setSingleLine();
        gotItBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // The button sits 40dp above the bottom edge, centered horizontally.
        flp.bottomMargin = 2 * _20dp;
        frameView.addView(gotItBtn, flp);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Dimming is turned off so nothing darkens the hint image.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // The content gets the same explicit pixel size as the frames, and the window is then
        // stretched to match the parent so the overlay fills the display.
        dialog.setContentView(dialogView, new WindowManager.LayoutParams(width, height));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }
}
