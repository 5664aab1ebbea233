/*
 * Builds a full-screen hint overlay: a background drawable sized to the screen, with a centred
 * button that dismisses the dialog. Views are built in code inside nested FrameLayouts, and the
 * window is made transparent, undimmed and untitled. newInstance attaches an empty arguments
 * bundle, and no argument is read.
 */
package com.lorlalin.core.fragments.dialogs;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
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

public class LandingHintDialog extends BaseDialogFragment {

	public static LandingHintDialog newInstance() {
		LandingHintDialog instance = new LandingHintDialog();

		Bundle args = new Bundle();
		instance.setArguments(args);

		return instance;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final FragmentActivity activity = getActivity();
		final Resources res = getResources();

		// These are the display's pixel size when the dialog is built, so both frames match the
		// screen exactly rather than relying on MATCH_PARENT.
		final DisplayMetrics dm = res.getDisplayMetrics();
		final int width = dm.widthPixels;
		final int height = dm.heightPixels;

		Dialog dialog = new Dialog(activity);

		FrameLayout dialogView = new FrameLayout(activity);

		FrameLayout frameView = new FrameLayout(activity);
		dialogView.addView(frameView, new FrameLayout.LayoutParams(width, height));

		FrameLayout bgrView = new FrameLayout(activity);
		bgrView.setBackgroundResource(R.drawable.hint_landing);
		frameView.addView(bgrView, new FrameLayout.LayoutParams(width, height));

		Button gotItBtn = new Button(activity);
		// Holds the pixel value of 20 dp; it pads the button on both sides and, doubled, becomes
		// the bottom margin.
		final int _20dp = Utils.dpToPx(activity, 20);
		gotItBtn.setPadding(_20dp, 0, _20dp, 0);
		gotItBtn.setBackgroundResource(R.drawable.ic_trans_button);
		gotItBtn.setTypeface(FontFactory.getInstance().getTypeface(activity, FontFactory.FONT_HANDWRITTEN), Typeface.BOLD);
		gotItBtn.setTextColor(res.getColor(R.color.white));
		gotItBtn.setTextSize(24);
		gotItBtn.setText(R.string.btn_got_it);
		gotItBtn.setSingleLine();
		gotItBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		final FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.CENTER;
		// With centre gravity in a FrameLayout, a bottom margin moves the child up by the whole
		// margin, so the button sits 40 dp above the true centre.
		flp.bottomMargin = 2 * _20dp;
		frameView.addView(gotItBtn, flp);

		// The feature request has to come before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(dialogView, new WindowManager.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Sets the window to full size after the content is set, since dialog windows otherwise
		// wrap their content.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		return dialog;
	}
}
