/*
 * Shows up to four rating choices in a custom dialog. Tapping one locks the dialog, slides that
 * item to the horizontal center, fades out the rest and fades in a thank-you message. Two seconds
 * later the dialog dismisses itself and reports the rating id. Ratings arrive through newInstance
 * as a Parcelable array in the arguments, and each must be a CustomerSurveyRating. Both the choice
 * and a cancel go to a Callback, looked up on the target fragment first and then on the activity,
 * and are posted 500 ms later.
 */
package com.lorlalin.core.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.CustomerSurveyRating;
import com.lorlalin.core.app.Trackable;

import java.util.ArrayList;
import java.util.List;

public class CustomerSurveyDialog extends BaseDialogFragment implements Trackable {
	
	public static interface Callback {
	    public void onRatingChosen(int ratingId);
	    public void onCancel(CustomerSurveyDialog dialog);
	}
	
	private static String KEY_RATINGS = "RATINGS";
	
	public static CustomerSurveyDialog newInstance(Parcelable[] ratings) {
		CustomerSurveyDialog instance = new CustomerSurveyDialog();
		Bundle args = new Bundle();
        args.putParcelableArray(KEY_RATINGS, ratings);
		instance.setArguments(args);
		return instance;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		 
		final Bundle args = getArguments();
		
		final Dialog dialog = new Dialog(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater(); 
		
		final Parcelable[] ratings = args.getParcelableArray(KEY_RATINGS);
		final View dialogView = inflater.inflate(R.layout.dialog_customer_survey, null);
		final TextView thanksView = (TextView) dialogView.findViewById(R.id.msg_thank_you);
		
		// Only the first four children of grid_layout are used as slots. For example, six ratings
		// fill four slots and the last two are ignored, while fewer ratings leave the spare slots
		// untouched.
		int ratingCount = ratings.length > 4 ? 4 : ratings.length;
		final List<View> ratingViews = new ArrayList<View>(4);
		for (int i = 0; i < ratingCount; i++) {
			
			final CustomerSurveyRating rating = (CustomerSurveyRating) ratings[i];
			final LinearLayout v = (LinearLayout) ((LinearLayout)dialogView.findViewById(R.id.grid_layout)).getChildAt(i);
			ratingViews.add(v);
			
			((TextView) v.getChildAt(1)).setText(rating.getName());
			v.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(final View v) {
					
					// Blocks back and outside-touch cancel once a choice has started its
					// animation.
					dialog.setCancelable(false);
					
					for (final View rv : ratingViews) {
						// Clears every click listener so a second tap cannot start another
						// sequence.
						rv.setOnClickListener(null);
						Animation anim;
						if (rv == v) {
							// Moves the item's center to the parent's center. For example, a
							// parent width of 400, left of 20 and width of 80 gives 200 - 20 - 40
							// = 140 px to the right.
							int translation = ((View)v.getParent()).getWidth()/2 - v.getLeft() - v.getWidth()/2;
							anim = new TranslateAnimation(0, translation, 0, 0);
							anim.setDuration(750);
						} else {
							anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
						}
						// Fill-after keeps each view in its end state once the animation stops.
						anim.setFillAfter(true);
						rv.startAnimation(anim);
					}
					
					// thank you message
					thanksView.setVisibility(View.INVISIBLE);
					Animation anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
					anim.setFillAfter(true);
					thanksView.startAnimation(anim);
					
					// The 2000 ms delay outlasts the 750 ms slide, so the dialog closes only after
					// the animations end.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							finish();							
						}
					}, 2000);
				}
				
				private void finish() {
					final FragmentActivity activity = getActivity();
					// If the activity is gone or finishing, nothing is dismissed or reported.
					if(activity == null || activity.isFinishing()){
						return;
					}
					// Allows state loss because this runs from a delayed post that may land after
					// the activity has saved its state.
					dismissAllowingStateLoss();
					
					Callback callback = null;
					if (getTargetFragment() instanceof Callback) {
						callback = (Callback)getTargetFragment();
					} else if (activity instanceof Callback){
						callback = (Callback)activity;
					}
					if (callback != null) {
						final Callback finalCallback = callback;
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// Checked again because 500 ms have passed since the earlier
								// check.
								if (!activity.isFinishing()) {
									finalCallback.onRatingChosen(rating.getId());
								}
							}
						}, 500);
						
					}
				}
			});
		}
		
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		// Requested before setContentView, as Android requires.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		dialog.getWindow().setGravity(Gravity.CENTER);
		// Overrides the DialogAnimation assigned above, so CustomerSurveyAnim is the style that
		// takes effect.
		dialog.getWindow().getAttributes().windowAnimations = R.style.CustomerSurveyAnim;

		dialog.setContentView(dialogView);
		
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancel is only possible before a rating is tapped, because the tap handler makes the
		// dialog non-cancelable.
		super.onCancel(dialog);
		Callback callback = null;
		if (getTargetFragment() instanceof Callback) {
			callback = (Callback)getTargetFragment();
		} else if (getActivity() instanceof Callback){
			callback = (Callback)getActivity();
		}
		
		if (callback != null) {
			final Callback finalCallback = callback;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finalCallback.onCancel(CustomerSurveyDialog.this);
				}
			}, 500);
		}
	}

	@Override
	public String getTrackableName() {
		// Name reported to the tracking layer for this screen.
		return "CustomerSurvey";
	}
}
