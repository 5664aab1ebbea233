/*
 * Builds a borderless, centered dialog from an inflated layout and exposes chained setters for the
 * title, message, custom content and up to three buttons, then hands back the prebuilt dialog from
 * create() or show(). The Builder creates the dialog and looks up every child view in its
 * constructor, so each setter changes live views immediately instead of storing values for later.
 * Positive and neutral buttons forward clicks to a DialogInterface listener with the matching
 * button constant. The negative handler is shared by the negative button, the close icon and
 * cancellation, so all three report BUTTON_NEGATIVE. cancel() runs the standard cancel and then an
 * extra listener that the Builder installs.
 */
package com.lorlalin.core.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.app.Consts;

public class CustomAlertDialog extends Dialog implements Consts {

	/**
	 * Extra cancel listener, kept apart from Dialog's own; the Builder's negative-button setters
	 * install it and only cancel() invokes it, so a plain dismiss() never reaches it.
	 */
	private OnCancelListener mOnCancelListener;
	
	/**
	 * Private, so instances only come from the Builder.
	 */
	private CustomAlertDialog(Context context) {
		super(context);
	}
	
	public void setOnCancelListenerEx(OnCancelListener listener) {
		mOnCancelListener = listener;
	}
	
	@Override
	public void cancel() {
		super.cancel();
		if (mOnCancelListener != null) {
			mOnCancelListener.onCancel(this);
		}
	}
	
	
	/**
	 * Holds references to the views of the single dialog it created. Calling create() or show()
	 * more than once returns that same dialog instance.
	 */
	public static class Builder implements View.OnClickListener {
		
		private CustomAlertDialog mDialog;
		private View mHeaderView;
		private ImageView mCancelView;
		private Button mPositiveBtn;
		private Button mNegativeBtn;
		private Button mNeutralBtn;
		private FrameLayout mContentFrame;
		private LinearLayout mButtonsFrame;
		private TextView mTitleView;
		private TextView mMsgView;
		private Context mContext;
		
		public Builder(Context context) { 
			mDialog = new CustomAlertDialog(context);
			// The window animation style is set on the window's attributes right after
			// construction, before any content is attached.
			mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			
			mContext = context;
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the window supplies the root's layout parameters once
			// setContentView runs.
			View dialogView = inflater.inflate(R.layout.dialog_alert, null);
			
			mHeaderView = dialogView.findViewById(R.id.dlg_header_frame);
			mContentFrame = (FrameLayout) dialogView.findViewById(R.id.dlg_content_frame);
			mButtonsFrame = (LinearLayout) dialogView.findViewById(R.id.dlg_buttons_frame);
			mCancelView = (ImageView) dialogView.findViewById(R.id.dlg_btn_close);
			// Until setNegativeButton is called, tapping the close icon reaches Builder.onClick
			// and cancels the dialog.
			mCancelView.setOnClickListener(this);
			
			mPositiveBtn = (Button) dialogView.findViewById(R.id.dlg_btn_positive);
			mNegativeBtn = (Button) dialogView.findViewById(R.id.dlg_btn_negative);
			mNeutralBtn = (Button) dialogView.findViewById(R.id.dlg_btn_neutral);
			mTitleView = (TextView) dialogView.findViewById(R.id.dlg_title);
			mMsgView = (TextView) dialogView.findViewById(R.id.dlg_msg);
			
	        // Window features must be requested before setContentView, otherwise Android throws;
	        // that is why this call comes before the content is set.
	        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        // A transparent window background lets the layout's own background define the dialog's
	        // visible shape.
	        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
	        mDialog.getWindow().setGravity(Gravity.CENTER);
	        mDialog.setContentView(dialogView);
	        
	        // Applies the default non-red style: transparent header, the v2 close icon and a black
	        // title.
	        setHeaderColor(false);
		}
		
		public Builder setVerticalButtons(boolean flag) {
			mButtonsFrame.setOrientation(flag ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
			return this;
		}
		
		public Builder setDisplayCloseIcon(boolean flag) {
			mCancelView.setVisibility(flag ? View.VISIBLE : View.GONE);
			return this;
		}
		
		/**
		 * Exposes the button for changes that the builder methods do not cover.
		 */
		public Button getPositiveButton() {
			return mPositiveBtn;
		}
		
		/**
		 * Passing true gives a primary-colored header, the first close icon and a white title;
		 * passing false gives a transparent header, the v2 icon and a black title.
		 */
		public Builder setHeaderColor(boolean red) {
			Resources r = mDialog.getContext().getResources();
			mHeaderView.setBackgroundColor(red ? r.getColor(R.color.mgn_primary) : Color.TRANSPARENT);
			mCancelView.setImageResource(red ? R.drawable.ic_close_icon : R.drawable.ic_close_icon_v2); 
			mTitleView.setTextColor(red ? r.getColor(R.color.white) : r.getColor(R.color.black)); 
			
			return this;
		}
		
		public Builder setCancelable(boolean flag) {
			mDialog.setCancelable(flag);
			return this;
		}
		
		public Builder setMessage(CharSequence text) {
			mMsgView.setText(text);
	        return this;
	    }

		public Builder setMessage(int textId) {
	    	mMsgView.setText(textId);
	        return this;
	    }
		
		/**
		 * Shows the button even when the listener is null. This handler never dismisses the
		 * dialog, so the listener must close it if it should go away.
		 */
		public Builder setPositiveButton(CharSequence text, final OnClickListener listener) {
			mPositiveBtn.setVisibility(View.VISIBLE);
			mPositiveBtn.setText(text);
			mPositiveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(mDialog, AlertDialog.BUTTON_POSITIVE);
					}
				}
			});
	        return this;
	    }
		
		public Builder setPositiveButton(int textId, final OnClickListener listener) {
			mPositiveBtn.setVisibility(View.VISIBLE);
	        mPositiveBtn.setText(textId);
	        mPositiveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(mDialog, AlertDialog.BUTTON_POSITIVE);
					}
				}
			});
	        return this;
	    }
		
		public Builder setPositiveColor(int color) {
			mPositiveBtn.setBackgroundColor(color);
			return this;
		}
		
		/**
		 * mutate() keeps the color filter on this drawable instead of the state shared with other
		 * drawables loaded from the same resource. A filterColor of 0 means no filter is applied,
		 * so fully transparent black cannot be used as a tint.
		 */
		public Builder setPositiveButtonBackground(int drawableId, int filterColor) {
			Drawable dr = mContext.getResources().getDrawable(drawableId).mutate();
			if (filterColor != 0 ) {
				dr.setColorFilter(new PorterDuffColorFilter(filterColor, PorterDuff.Mode.SRC_IN));
			} 
			mPositiveBtn.setBackground(dr);
			return this;
		}
		
		/**
		 * No mutate and no filter: the resource drawable is applied as loaded.
		 */
		public Builder setPositiveButtonBackgroundWithoutChanges(int drawableId) {
			Drawable dr = mContext.getResources().getDrawable(drawableId);
			mPositiveBtn.setBackground(dr);
			return this;
		}
		
		/**
		 * One CloseListener serves the negative button, the close icon and cancellation, so each
		 * reports BUTTON_NEGATIVE. Empty text keeps the button hidden but still rewires the other
		 * two paths. After this call the close icon no longer cancels the dialog itself;
		 * dismissing is left to the listener.
		 */
		public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
			CloseListener cl = new CloseListener(listener);
			if (!TextUtils.isEmpty(text)) {
				mNegativeBtn.setText(text);
				mNegativeBtn.setVisibility(View.VISIBLE);
				mNegativeBtn.setOnClickListener(cl);
			}
			mCancelView.setOnClickListener(cl);
			mDialog.setOnCancelListenerEx(cl);
			return this;
		}

		/**
		 * A textId of 0 behaves like empty text: the button stays hidden while the close icon and
		 * cancel are still rewired.
		 */
		public Builder setNegativeButton(int textId, OnClickListener listener) {
			CloseListener cl = new CloseListener(listener);
			if (textId != 0) {
				mNegativeBtn.setText(textId);
				mNegativeBtn.setVisibility(View.VISIBLE);
				mNegativeBtn.setOnClickListener(cl);
			}
			mCancelView.setOnClickListener(cl);
			mDialog.setOnCancelListenerEx(cl);
			return this;
		}
		
		public Builder setNegativeButtonBackground(int drawableId) {
			mNegativeBtn.setBackgroundResource(drawableId);
			return this;
		}
		
		public Builder setNeutralButton(CharSequence text, final OnClickListener listener) {
			mNeutralBtn.setVisibility(View.VISIBLE);
			mNeutralBtn.setText(text);
			mNeutralBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(mDialog, AlertDialog.BUTTON_NEUTRAL);
					}
				}
			});
			return this;
		}

		public Builder setNeutralButton(int textId, final OnClickListener listener) {
			mNeutralBtn.setVisibility(View.VISIBLE);
			mNeutralBtn.setText(textId);
			mNeutralBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(mDialog, AlertDialog.BUTTON_NEUTRAL);
					}
				}
			});
			return this;
		}
		
		public Builder setNeutralButtonBackground(int drawableId) {
			mNeutralBtn.setBackgroundResource(drawableId);
			return this;
		}
		
		/**
		 * The value goes straight to setTextColor, so it must be a resolved color int rather than
		 * a resource id.
		 */
		public Builder setNeutralButtonTextColor(int colorid) {
			mNeutralBtn.setTextColor(colorid);
			return this;
		}
		
		/**
		 * Same as the neutral case: a resolved color int is expected, not a resource id.
		 */
		public Builder setPositiveButtonTextColor(int colorid) {
			mPositiveBtn.setTextColor(colorid);
			return this;
		}
		
		public Builder setTitle(CharSequence text) {
			mTitleView.setText(text);
			// Null or empty text hides the title so it takes no space in the header.
			mTitleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	        return this;
	    }

		public Builder setTitle(int textId) {
			// An id of 0 means no title: the text is cleared and the view is gone.
			mTitleView.setText(textId == 0 ? "" : mContext.getText(textId));
			mTitleView.setVisibility(textId == 0 ? View.GONE : View.VISIBLE);
	        return this;
	    }
		
		/**
		 * Replaces any earlier content; the new view fills the width, wraps its height and is
		 * centered.
		 */
		public CustomAlertDialog.Builder setView(View view) {
			mContentFrame.removeAllViews();
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			mContentFrame.addView(view, lp);
	        return this;
	    }
		
		/**
		 * Nothing is assembled here; the dialog was fully built in the constructor.
		 */
		public Dialog create() {
	        return mDialog;
	    }
		
		public Dialog show() {
			mDialog.show();
			return mDialog;
		}
		
		/**
		 * Adapts a DialogInterface listener so one object can serve both as a view click handler
		 * and as the dialog's extra cancel listener; both paths end in close().
		 */
		class CloseListener implements android.view.View.OnClickListener, OnCancelListener {
			
			DialogInterface.OnClickListener listener;
			CloseListener(OnClickListener listener) {
				this.listener = listener;
			}
			
			public void onClick(View v) {
				close();
			}
			
			public void onCancel(DialogInterface dialog) {
				close();
			}
			
			void close() {
				if (listener != null) {
					listener.onClick(mDialog, AlertDialog.BUTTON_NEGATIVE);
				}
			}
		}
		
		/**
		 * Attached to the close icon until a negative button is set. Cancelling goes through
		 * CustomAlertDialog.cancel, so any extra cancel listener still runs.
		 */
		@Override
		public void onClick(View v) {
			mDialog.cancel();
		}
	}
	
	
	public static final class NotSupportedException extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	
		
	/**
	 * Records the view passed to setContentView so callers can get the dialog's root layout back
	 * through getContentView().
	 */
	private View mContentView;
	
	public View getContentView() {
		return mContentView;
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		mContentView = view;
	}
}
