/*
 * Shows a dialog with a text field for writing a social post. It reports either the posted text or
 * a cancel, together with the social type from the arguments. The report goes to the target
 * fragment if it implements OnPostClickListener, otherwise to the host activity if that does. Post
 * fires only when the field is non-empty. Cancel fires from the cancel label and from a back press
 * or an outside touch.
 */
package com.lorlalin.core.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.utils.Utils;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PostDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 * 
 */
public class PostDialogFragment extends BaseDialogFragment implements Consts {
	/**
	 * Argument keys written by newInstance and read in onCreateDialog and in both notify methods.
	 */
	private static final String KEY_SOCIAL_TYPE = "SOCIAL_TYPE";

	private static final String KEY_SOCIAL_NAME = "SOCIAL_NAME";
	
	/**
	 * Social type values that callers pass to newInstance; the same value is echoed back in both
	 * listener calls.
	 */
	public static final int SOCIAL_FB = 1;
	
	public static final int SOCIAL_TW = 2;

	/**
	 * Set in onCreateDialog; getText returns null before then.
	 */
	private EditText mEditText;
	
	public interface OnPostClickListener {
		public void onPostClick(PostDialogFragment dialog, int socialType, String text);
		
		public void onCanceled(PostDialogFragment dialog, int socialType);
	}

	public static PostDialogFragment newInstance(int socialType, String socialName) {
		PostDialogFragment fragment = new PostDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_SOCIAL_TYPE, socialType);
		args.putString(KEY_SOCIAL_NAME, socialName);
		
		fragment.setArguments(args);
		return fragment;
	}

	public PostDialogFragment() {
	}
	
	public String getText() {
		return (mEditText == null ? null : mEditText.getText().toString());
	}

	@SuppressWarnings("deprecation")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {		
		String socialName = getArguments().getString(KEY_SOCIAL_NAME);
		
		final Dialog dialog = new Dialog(getActivity());
	
		View view = getActivity().getLayoutInflater().inflate(R.layout.post_layout, null);
		TextView mCancelTv = (TextView) view.findViewById(R.id.post_cancel_tv);
		TextView mSocialName = (TextView) view.findViewById(R.id.post_social_name_tv);
		TextView mPostTv = (TextView) view.findViewById(R.id.post_send_tv);
		mEditText = (EditText) view.findViewById(R.id.post_sends_et);
		
		mSocialName.setText(socialName);
			
		mCancelTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.hideKeyboard(mEditText);
				// Calling dismiss does not go through onCancel, so the cancel is reported here
				// explicitly.
				dialog.dismiss();
				notifyCanceled();
			}
		});
		
		mPostTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty text leaves the dialog open and sends nothing, because equalsIgnoreCase
				// with "" matches only the empty string.
				if(!mEditText.getText().toString().equalsIgnoreCase("")){
					Utils.hideKeyboard(mEditText);
					dialog.dismiss();
					notifyPostClick();
				}
			}
		});
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);
		
		return dialog;
	}

	/**
	 * Covers a back press and an outside touch, which cancel the dialog without using the cancel
	 * label.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		notifyCanceled();
	}
	
	/**
	 * The target fragment takes priority over the activity; if neither implements the listener,
	 * the event is dropped.
	 */
	private void notifyCanceled() {
		int socialType = getArguments().getInt(KEY_SOCIAL_TYPE);

		Fragment fragment = getTargetFragment();
		
		if (fragment instanceof OnPostClickListener) {
			((OnPostClickListener)fragment).onCanceled(
					PostDialogFragment.this, socialType);
		} else {
			Activity activity = getActivity();
			if (activity instanceof OnPostClickListener) {
				((OnPostClickListener)activity).onCanceled(
						PostDialogFragment.this, socialType);
			}
		}
	}
	
	/**
	 * Reads the text at call time, after dismiss, so the listener gets what was typed.
	 */
	private void notifyPostClick() {
		int socialType = getArguments().getInt(KEY_SOCIAL_TYPE);

		Fragment fragment = getTargetFragment();
		
		if (fragment instanceof OnPostClickListener) {
			((OnPostClickListener)fragment).onPostClick(
					PostDialogFragment.this, socialType, mEditText.getText().toString());
		} else {
			Activity activity = getActivity();
			if (activity instanceof OnPostClickListener) {
				((OnPostClickListener)activity).onPostClick(
						PostDialogFragment.this, socialType, mEditText.getText().toString());
			}
		}
	}
}
