/*
 * Alert dialog whose positive button opens the device's main Settings screen; every button click
 * then dismisses it.
 */
package com.lorlalin.core.fragments.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;

import com.lorlalin.core.R;

public class SettingsDialogFragment extends AlertFragment {
	public static SettingsDialogFragment newInstance(String pTitle, String pMessage, Resources resources) {
		SettingsDialogFragment frag = new SettingsDialogFragment();
		init(frag, pTitle, pMessage);
		frag.setPositiveButtonText(resources.getString(R.string.button_settings));
		frag.setNegativeButtonText(resources.getString(R.string.button_cancel));
		return frag;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			startActivity(intent);
		}
		// Runs for every button, including the negative one.
		dismiss();
	}

}
