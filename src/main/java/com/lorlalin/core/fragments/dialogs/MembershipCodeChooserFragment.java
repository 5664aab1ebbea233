/*
 * Text-entry dialog for a membership code, built on EditTextDialogFragment. newInstance builds a
 * title from the brand or restaurant name, stores the restaurant in the arguments and turns on the
 * close icon and check box. onCreateDialog adds a tappable check box row under the edit text and,
 * on first creation only, pre-fills the code from Utils.getMembershipCode. A positive click with
 * empty text is dropped, and isForEntireOrder reports the check box state.
 */
package com.lorlalin.core.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.Trackable;
import com.lorlalin.core.ui.widgets.TextView;
import com.lorlalin.core.utils.Utils;

public class MembershipCodeChooserFragment extends EditTextDialogFragment implements Trackable, View.OnClickListener {

	private static final String KEY_RESTAURANT = "MembershipCodeChooserFragment.RESTAURANT";
	private static final String KEY_DISPLAY_CHECK_BOX = "MembershipCodeChooserFragment.DISPLAY_CHECK_BOX";

	private CheckBox mCheckBox;

	public static MembershipCodeChooserFragment newInstance(Restaurant restaurant, boolean showNoThanksBtn, Resources res) {
		MembershipCodeChooserFragment instance = new MembershipCodeChooserFragment();
		// Uses the company brand's name when the restaurant has a brand, and otherwise the
		// restaurant's own name.
		String title = String.format(res.getString(R.string.msg_enter_membership_code),
				(restaurant.getCompanyBrand() == null) ? restaurant.getName() : restaurant.getCompanyBrand().getName());
		// The no-thanks label is passed only when showNoThanksBtn is true; otherwise null is
		// passed.
		init(instance, title, null, res.getString(R.string.hint_membership_numw), res.getString(R.string.ok), null, showNoThanksBtn ? res
				.getString(R.string.no_thanks) : null, false);
		instance.getArguments().putParcelable(KEY_RESTAURANT, restaurant);
		instance.setDisplayCloseIcon(true);
		instance.setDisplayCheckBox(true);
		// Plain text input with the caps-characters flag, so the keyboard offers capital letters.
		instance.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		return instance;
	}

	public MembershipCodeChooserFragment setDisplayCheckBox(boolean displayCheckBox) {
		setParam(KEY_DISPLAY_CHECK_BOX, displayCheckBox);
		return this;
	}

	/**
	 * mCheckBox is created in onCreateDialog, so calling this before the dialog is built throws a
	 * NullPointerException.
	 */
	public boolean isForEntireOrder() {
		return mCheckBox.isChecked();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		LinearLayout editTextStack = getEditTextStack();

		LinearLayout ll = new LinearLayout(getActivity());
		ll.setOrientation(LinearLayout.HORIZONTAL);
		// The whole row is clickable, so tapping the label toggles the check box through
		// onClick(View).
		ll.setOnClickListener(this);

		mCheckBox = new CheckBox(getActivity());
		mCheckBox.setButtonDrawable(R.drawable.selector_checkbox);

		TextView lblView = new TextView(getActivity());
		lblView.setFont(getString(R.string.fontMainText));
		lblView.setText(getString(R.string.label_mnum_for_entire_order));
		lblView.setTextSize(16);
		lblView.setTextColor(getResources().getColor(R.color.black));
		lblView.setPadding(Utils.dpToPx(getActivity(), 5), 0, 0, 0);
		
		ll.addView(mCheckBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		ll.addView(lblView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		ll.setGravity(Gravity.CENTER_VERTICAL);
		ll.setPadding(0, Utils.dpToPx(getActivity(), 10), 0, Utils.dpToPx(getActivity(), 10));
		// The row appears only when the stored display flag is true; it is otherwise GONE and
		// takes no space.
		ll.setVisibility(getBoolParam(KEY_DISPLAY_CHECK_BOX) ? View.VISIBLE : View.GONE);

		editTextStack.addView(ll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// Skipped when the dialog is recreated from saved state, so the pre-fill and the unchecked
		// reset run only the first time.
		if (savedInstanceState == null) {
			mCheckBox.setChecked(false);
			Restaurant restaurant = (Restaurant) getArguments().getParcelable(KEY_RESTAURANT);
			Customer customer = getBaseActivity().getCustomerManager().getCustomer();
			getEditText().setText(Utils.getMembershipCode(customer, restaurant, getBaseActivity().getOrderManager()));
			// Places the cursor after the pre-filled code.
			getEditText().setSelection(getEditText().length());
		}

		return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Non-positive buttons always pass through, and a positive click passes only with text.
		// For example, OK with an empty field calls nothing in the parent.
		if ((which != DialogInterface.BUTTON_POSITIVE) || !TextUtils.isEmpty(getText())) {
			super.onClick(dialog, which);
		}
	}

	@Override
	public void onClick(View v) {
		// Flips the current state, so two taps on the row leave the box as it was.
		mCheckBox.setChecked(!mCheckBox.isChecked());
	}

	@Override
	public String getTrackableName() {
		return "MembershipNumber";
	}
}
