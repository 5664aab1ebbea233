/*
 * Shows a centered, untitled dialog that offers dine-in, take-out and delivery buttons, showing
 * only those whose constant is in the order-type list passed to newInstance. newInstance stores
 * the list and a dine-in flag in the arguments, and onCreateDialog reads them back to set up the
 * buttons. A tap goes through onClick, which maps the button id to its order-type constant, tells
 * the host activity if it implements Callback, and dismisses. The close button and a system cancel
 * both end in onCancel, which sends the cancellation to the same activity.
 */
package com.lorlalin.core.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.ui.widgets.Button;

import java.util.ArrayList;

public class OrderTypePickerFragment extends BaseDialogFragment
		implements Consts, OnClickListener, OnCancelListener {

	private static final String KEY_ORDER_TYPES = "ORDER_TYPES";
	private static final String KEY_DINE_IN = "DINE_IN";
	
	/**
	 * Values go into the arguments bundle rather than fields, so they are still there when the
	 * framework re-creates the fragment.
	 */
	public static OrderTypePickerFragment newInstance(
			ArrayList<Integer> orderTypes, boolean hasInRestaurant) {
		OrderTypePickerFragment fragment = new OrderTypePickerFragment();
		Bundle args = new Bundle();
		args.putIntegerArrayList(KEY_ORDER_TYPES, orderTypes);
		args.putBoolean(KEY_DINE_IN, hasInRestaurant);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

		Bundle args = getArguments();

		ArrayList<Integer> orderTypes = args
				.getIntegerArrayList(KEY_ORDER_TYPES);
		boolean hasInRestaurant = args.getBoolean(KEY_DINE_IN);

		final Dialog dialog = new Dialog(getActivity());

		View v = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_order_type_picker, null);

		v.findViewById(R.id.dlg_btn_close).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
						// dismiss() does not fire the cancel listener, so onCancel is called by
						// hand to report the close to the activity.
						onCancel(dialog);
					}
				});

		TextView text = (TextView) v.findViewById(R.id.text);
		
		if (orderTypes.contains(MENU_TYPE_DINE_IN)) {
			v.findViewById(R.id.btn_dine_in).setOnClickListener(this);
			// Dine-in stays offered when the restaurant has no in-restaurant option, but the
			// button is relabelled with label_quick.
			if (!hasInRestaurant) {
				((Button) v.findViewById(R.id.btn_dine_in)).setText(getString(R.string.label_quick));
			}
		} else {
			v.findViewById(R.id.btn_dine_in).setVisibility(View.GONE);
		}
		if (orderTypes.contains(MENU_TYPE_TAKE_OUT)) {
			v.findViewById(R.id.btn_take_out).setOnClickListener(this);
		} else {
			v.findViewById(R.id.btn_take_out).setVisibility(View.GONE);
		}
		if (orderTypes.contains(MENU_TYPE_DELIVERY)) {
			v.findViewById(R.id.btn_delivery).setOnClickListener(this);
		} else {
			v.findViewById(R.id.btn_delivery).setVisibility(View.GONE);
		}

		text.setText(getBaseActivity().getString(R.string.title_are_you_going_to));

		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		// The no-title feature must be requested before setContentView on the next lines.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A transparent window background lets the inflated layout draw its own frame.
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(v);
		dialog.setOnCancelListener(this);
		return dialog;
	}

	public void onClick(View v) {
		
		FragmentActivity activity = getActivity();
		// When the host activity does not implement Callback, the click is not reported, but the
		// dialog is still dismissed below.
		if (activity instanceof Callback) {

			int id = v.getId();
			if (id == R.id.btn_dine_in) {
				((Callback) activity).onOrderTypeChosen(this, MENU_TYPE_DINE_IN);
			} else if (id == R.id.btn_take_out) {
				((Callback) activity).onOrderTypeChosen(this, MENU_TYPE_TAKE_OUT);
			} else if (id == R.id.btn_delivery) {
				((Callback) activity).onOrderTypeChosen(this, MENU_TYPE_DELIVERY);
			}
		}

		// Reached for every click, including ids that match no branch.
		this.dismiss();
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		super.onCancel(dialog);
		FragmentActivity activity = getActivity();
		if (activity instanceof Callback) {
			((Callback) activity).onCancel(this);
		}
	}

	/**
	 * Implemented by the host activity; it is found through getActivity(), not through a target
	 * fragment.
	 */
	public interface Callback {
		public void onOrderTypeChosen(OrderTypePickerFragment fragment,
				int orderType);

		public void onCancel(OrderTypePickerFragment fragment);
	}
}
