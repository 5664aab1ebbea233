/*
 * Shows one image, loaded from a URL through Universal Image Loader, in a borderless, transparent
 * dialog that fills the screen. newInstance stores the URL in the arguments bundle and
 * onCreateDialog reads it back, so the fragment has to be created through newInstance. While the
 * fragment is attached it asks its activity for landscape, and on detach it asks for portrait. A
 * tap closes the dialog only once half a second has passed since the click listener was built.
 */
package com.lorlalin.core.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.lorlalin.core.R;
import com.lorlalin.core.app.Trackable;

public class ImageDialog extends BaseDialogFragment implements Trackable {

	private static final String KEY_IMAGE_URL = "IMAGE_URL";

	/**
	 * The URL goes into the arguments bundle rather than a field, so it is still there when
	 * Android recreates the fragment.
	 */
	public static ImageDialog newInstance(String imgUrl) {
		ImageDialog instance = new ImageDialog();

		Bundle args = new Bundle();
		args.putString(KEY_IMAGE_URL, imgUrl);
		instance.setArguments(args);

		return instance;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// getArguments returns null when no bundle was set, so a fragment not built through
		// newInstance throws here.
		String imgUrl = args.getString(KEY_IMAGE_URL);

		Dialog dialog = new Dialog(getActivity());
		ImageView dialogView = new ImageView(getActivity());
		dialogView.setScaleType(ScaleType.CENTER_CROP);
		dialogView.setBackgroundResource(R.drawable.details_tab_bg);
		ImageLoader.getInstance().displayImage(imgUrl, new ImageViewAware(dialogView),
				getBaseActivity().getDefaultImageOptions());
		dialogView.setOnClickListener(new View.OnClickListener() {
			// Captured once, when the listener is created during onCreateDialog, so a tap 300 ms
			// later is ignored and a tap 600 ms later dismisses.
			final long creationTime = System.currentTimeMillis();

			@Override
			public void onClick(View v) {
				if ((System.currentTimeMillis() - creationTime) > 500) {
					dismiss();
				}
			}
		});

		// Must come before setContentView, because Android throws if a window feature is requested
		// after content is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(dialogView, new WindowManager.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// Dialog windows wrap their content by default, so the layout is forced to match the
		// parent after the content is set.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Always sets portrait, whatever orientation the activity had before onAttach switched it
		// to landscape.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public String getTrackableName() {
		return "MenuItemFullscreenImage";
	}
}
