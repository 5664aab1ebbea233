/*
 * Shows a text-entry dialog for a numeric ID and a table number, built on EditTextDialogFragment,
 * and passes the positive button on only when both fields hold text. newInstance fills the base
 * dialog's title, ID label and button labels from resources. onCreateDialog binds both fields, so
 * it must run before getID or getTableNum.
 */
package com.lorlalin.core.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ellaza.asyncrequest.util.CommonUtils;
import com.lorlalin.core.R;

public class RestaurantLockFragment extends EditTextDialogFragment {


	private EditText mIDTxt;
	private EditText mTableNumTxt;

	public static RestaurantLockFragment newInstance(Resources resources) {
		RestaurantLockFragment frag = new RestaurantLockFragment();
		// Uses the base class's init with the lock message, the ID label, and OK and no-thanks
		// buttons.
		init(frag, resources.getString(R.string.msg_lock_restaurant), null, resources.getString(R.string.label_id), resources.getString(R.string.ok), resources
				.getString(R.string.no_thanks), null, false);
		frag.setDisplayCloseIcon(true);
		return frag;
	}

	public String getID() {
		return CommonUtils.defaultIfNull(mIDTxt.getText().toString(), "");
	}

	public String getTableNum() {
		return CommonUtils.defaultIfNull(mTableNumTxt.getText().toString(), "");
	}

	@Override
	public String getDefaultText() {
		String defaultText = super.getDefaultText();
		if (defaultText == null)
			return "";
		return defaultText;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);
		mIDTxt = getEditText();
		// The ID field takes digit input only.
		mIDTxt.setInputType(InputType.TYPE_CLASS_NUMBER);
		mTableNumTxt = getEditText2();
		// The base layout's second field is made visible here and given the table-number hint.
		mTableNumTxt.setVisibility(View.VISIBLE);
		mTableNumTxt.setHint(R.string.label_table_num);
		return d;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// For the positive button, an empty field skips the base handler. For example, ID "12"
		// with a blank table number stops here; other buttons always reach super.
		if (which == DialogInterface.BUTTON_POSITIVE && (TextUtils.isEmpty(getID()) || TextUtils.isEmpty(getTableNum()))) {
			return;
		} else {
			super.onClick(dialog, which);
		}

	}
}
