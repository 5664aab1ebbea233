/*
 * Collects a promo code for a restaurant, either from a QR scanner or from a text dialog, and
 * hands it to an action the caller registers. scanQRCode and enterPromoCodeManually both store the
 * restaurant in mRestaurant and call setAction before showing any input. onActivityResult handles
 * the scanner's result, and PromoCodeAction handles the dialog's button press. Both paths end in
 * performAction with a Bundle that PromoCodeReceivedAction unpacks. mRestaurant is cleared once a
 * scan result arrives, except when the scanner asks for manual entry; in that case it is passed on
 * to the dialog.
 */
package com.lorlalin.core.fragments.controllers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.BaseRestaurantActivity;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.actions.BaseFragmentAction;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;

public class PromoCodeDataController extends DataControllerFragment {

	/**
	 * Restaurant for the request in progress; PromoCodeAction reads its id for RESTAURANT_ID and
	 * uses 0 when it is null.
	 */
	private Restaurant mRestaurant;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Callback for the final promo code: the final onAction unpacks the Bundle, so subclasses
	 * receive plain restaurant id and code values.
	 */
	public static abstract class PromoCodeReceivedAction<T extends BaseRestaurantActivity> extends
			BaseFragmentAction<T, PromoCodeDataController> {

		@Override
		public final void onAction(T activity, Fragment targetFragment, PromoCodeDataController fragment,
				Bundle args) {

			Log.e("2", "2");
			
			// The id is parsed to an int and turned back into a string, so a missing id becomes
			// "-1" and "007" becomes "7"; text that is not a number throws NumberFormatException.
			int rId = Integer.valueOf(args.getString("RESTAURANT_ID", "-1"));
			String tNum = args.getString("PROMO_CODE");
			
			onAction(activity, targetFragment, fragment, String.valueOf(rId), tNum);
		}

		public abstract void onAction(T activity, Fragment targetFragment,
				PromoCodeDataController fragment, String restaurantId, String promoCode);

		/**
		 * These keys must stay the same as the ones read in onAction above.
		 */
		static Bundle createArgs(String rId, String tNum) {
			Bundle args = new Bundle();
			args.putString("RESTAURANT_ID", rId);
			args.putString("PROMO_CODE", tNum);
			return args;
		}

	}

	/**
	 * setAction must run before the scanner opens, because the result path later calls
	 * performAction or getAction.
	 */
	public <T extends BaseRestaurantActivity> void scanQRCode(Restaurant restaurant,
			boolean allowManualEntry, ActivityNav.AnimType animType,
			BaseFragmentAction<T, PromoCodeDataController> action) {
		mRestaurant = restaurant;
		setAction(action);
		// The request code must match its case branch in onActivityResult.
		ActivityNav.gotoQRCodeScanner2(this, REQUEST_CODE_QR_SCANNER, allowManualEntry, animType);
	}

	public void enterPromoCodeManually(Restaurant restaurant,
			BaseFragmentAction<BaseActivity, PromoCodeDataController> action) {
		mRestaurant = restaurant;
		setAction(action);

		String msg = getResources().getString(R.string.dialog_add_promo_code_msg);

		EditTextDialogFragment.newInstance(msg, null, null, getString(R.string.ok), null, false)
				.setDisplayCloseIcon(true)
				.setAction(this, new PromoCodeAction())
				.setParam("BaseDialogFragment.TRACKABLE_NAME", "ManualCheckIn")
				.setTargetFragment(this).show(getActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Only scanner results are handled here; any other request code falls to the default
			// branch.
			case REQUEST_CODE_QR_SCANNER:

			BaseActivity baseActivity = getBaseActivity();
			switch (resultCode) {
				case Activity.RESULT_OK:
					// The scanner's extras go straight to the registered action, which reads
					// RESTAURANT_ID and PROMO_CODE from them.
					mRestaurant = null;
					performAction(data.getExtras());
				break;


				// manual entry requested from the scanner
				case QR_RESULT_MANUALLY:
				// mRestaurant is kept here so the dialog can still attach the restaurant id; the
				// generic cast is unchecked and always succeeds at runtime.
				enterPromoCodeManually(mRestaurant, (BaseFragmentAction<BaseActivity, PromoCodeDataController>) getAction());
				break;

				// no camera available
				case QR_RESULT_FAILED:
				mRestaurant = null;
				baseActivity.showToast(R.string.label_no_camera);
				break;
				// scanned code could not be used
				case QR_RESULT_INVALID_FORMAT:
				mRestaurant = null;

				baseActivity
						.showAlert(
								null,
								baseActivity
										.getString(R.string.msg_incorrect_promo_code_format));
				break;
				default:
					mRestaurant = null;
				break;
			}
			break;

			// Other request codes clear the pending restaurant before the superclass handles them.
			default:
				mRestaurant = null;
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Handles the manual-entry dialog; getTableNum and createArgs are protected hooks that
	 * subclasses can override.
	 */
	public static class PromoCodeAction extends BaseFragmentAction<BaseActivity, EditTextDialogFragment> {

		protected String getTableNum(EditTextDialogFragment fragment) {
			return fragment.getText();
		}

		protected Bundle createArgs(EditTextDialogFragment fragment, String rId, String tNum) {
			return PromoCodeReceivedAction.createArgs(rId, tNum);
		}

		@Override
		public void onAction(BaseActivity activity, Fragment targetFragment,
				EditTextDialogFragment fragment, Bundle args) {
			
			Log.e("1", "1");
			
			int which = args.getInt("WHICH");

			// Only the positive button submits; closing the dialog drops the input without any
			// message.
			if (which != DialogInterface.BUTTON_POSITIVE) {
				return;
			}

			String code = getTableNum(fragment);

			// Null or empty text shows the format alert and stops, so the registered action is
			// never called.
			if (TextUtils.isEmpty(code)) {
				activity.showAlert(null, activity.getString(R.string.msg_incorrect_promo_code_format));
				return;
			}

			// targetFragment is this controller because enterPromoCodeManually calls
			// setTargetFragment(this).
			PromoCodeDataController tnController = (PromoCodeDataController) targetFragment;
			Restaurant restaurant = tnController.mRestaurant;
			// A restaurant with id 12 gives "12"; with no restaurant the id sent is "0".
			int rId = restaurant == null ? 0 : restaurant.getId();

			String tNum = code;

			tnController.performAction(createArgs(fragment, String.valueOf(rId), tNum));
		}
	}
}
