/*
 * Gets a table number, and sometimes a seat number, for a restaurant by QR scan or text dialog,
 * and delivers it to a registered action. requestTableNumber picks the input path from the
 * restaurant's entry type. Both paths store mRestaurant, which is also saved in the instance
 * state, and call setAction first. Typed codes go through TableNumberAction, or
 * RestaurantLockAction for the lock dialog, which split the code by entry type. Every path ends in
 * performAction with RESTAURANT_ID, TABLE_NUM and SEATING_NUM. The static isRoomNumber is written
 * when a dialog opens and read when it is submitted, so it reflects the most recently opened
 * dialog.
 */
package com.lorlalin.core.fragments.controllers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.actions.BaseFragmentAction;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.fragments.dialogs.RestaurantLockFragment;
import com.lorlalin.core.utils.Utils;

public class TableNumController extends DataControllerFragment {

	private static final String KEY_RESTAURANT = "RESTAURANT";

	private Restaurant mRestaurant;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The restaurant is restored only when the fragment is recreated, so a pending dialog or
		// scan result can still find it.
		if (savedInstanceState != null) {
			mRestaurant = savedInstanceState.getParcelable(KEY_RESTAURANT);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the restaurant here pairs with the restore in onCreate; the restaurant is stored
		// as a Parcelable.
		outState.putParcelable(KEY_RESTAURANT, mRestaurant);
	}

	/**
	 * Callback for the final table data: it unpacks the Bundle into restaurant id, table number
	 * and seat number for subclasses.
	 */
	public static abstract class TableNumReceivedAction extends
			BaseFragmentAction<BaseActivity, TableNumController> {

		@Override
		public final void onAction(BaseActivity activity, Fragment targetFragment,
				TableNumController fragment, Bundle args) {

			// A missing id becomes -1, but TableNumberAction always writes one, using 0 when there
			// is no restaurant.
			int rId = args.getInt("RESTAURANT_ID", -1);
			String tNum = args.getString("TABLE_NUM");
			String sNum = args.getString("SEATING_NUM");

			onAction(activity, targetFragment, fragment, rId, tNum, sNum);
		}

		public abstract void onAction(BaseActivity activity, Fragment targetFragment,
				TableNumController fragment, int restaurantId, String tableNum, String seatingNum);

		/**
		 * These keys must stay the same as the ones read in onAction above.
		 */
		static Bundle createArgs(int rId, String tNum, String sNum) {
			Bundle args = new Bundle();
			args.putInt("RESTAURANT_ID", rId);
			args.putString("TABLE_NUM", tNum);
			args.putString("SEATING_NUM", sNum);
			return args;
		}
	}

	public void requestTableNumber(Restaurant restaurant, boolean allowManualEntry,
			BaseFragmentAction<BaseActivity, TableNumController> action) {

		// QRCode and any unlisted entry type open the scanner; Table, TableCode and TableSeat open
		// the text dialog.
		Restaurant.TableNumEntryType entryType = restaurant.getTableNumEntryType();
		switch (entryType) {

			case QRCode:
				scanQRCode(restaurant, allowManualEntry,
						ActivityNav.AnimType.SlideFromBottomToTop, action);
				break;
			case Table:
			case TableCode:
				enterTableNumberManually(restaurant, action);
				break;
			case TableSeat:
				enterTableNumberManually(restaurant, action);
				break;
			default:
				scanQRCode(restaurant, allowManualEntry,
						ActivityNav.AnimType.SlideFromBottomToTop, action);
				break;
		}

	}

	/**
	 * setAction must run before the scanner opens, because onActivityResult calls performAction or
	 * getAction.
	 */
	public void scanQRCode(Restaurant restaurant, boolean allowManualEntry,
			ActivityNav.AnimType animType, BaseFragmentAction<BaseActivity, TableNumController> action) {
		mRestaurant = restaurant;
		setAction(action);
		// The request code must match its case branch in onActivityResult.
		ActivityNav.gotoQRCodeScanner(this, REQUEST_CODE_QR_SCANNER, allowManualEntry,
				animType);
	}

	/** Whether the manually entered code is a room number rather than a table/seat code */
	public static  boolean isRoomNumber=false;
	/**
	 * Shows the text dialog and sets the static isRoomNumber, which TableNumberAction reads when
	 * the dialog is submitted.
	 */
	public void enterTableNumberManually(Restaurant restaurant,
			BaseFragmentAction<BaseActivity, TableNumController> action) {
		mRestaurant = restaurant;
		setAction(action);

		String msg = getResources().getString(R.string.dialog_table_seat_code_msg);

		// Reset first so a value left by an earlier dialog cannot carry over.
		isRoomNumber=false;
		// Message order: the default text, then the restaurant's dine-in message if it has one,
		// then the quick-order message if the conditions below hold.
		if (!TextUtils.isEmpty(restaurant.getDineInOrderMessage())) {
			msg = restaurant.getDineInOrderMessage();
		}

		// The quick-order message wins only when in-restaurant ordering is off, quick ordering is
		// on, the message is not empty and dine-in quick orders require check-in.
		if (!restaurant.getPreferences().getInRestaurantOrderFlag() &&
				restaurant.getPreferences().getQuickOrderFlag() &&
				restaurant.getQuickOrderMessage() != null &&
				!TextUtils.isEmpty(restaurant.getQuickOrderMessage()) &&
				restaurant.isQuickOrdersRequireCheckIn(MENU_TYPE_DINE_IN)) {

			msg = restaurant.getQuickOrderMessage();
		}

		// Quick ordering without in-restaurant ordering makes the whole input a room number, so
		// TableNumberAction skips the seat split.
		if (restaurant.getPreferences().getQuickOrderFlag() && !restaurant.getPreferences().getInRestaurantOrderFlag()) {
			isRoomNumber=true;
		}else{
			isRoomNumber=false;
		}

		EditTextDialogFragment.newInstance(msg, null, null, getString(R.string.ok), null, false)
				.setDisplayCloseIcon(true)
				.setAction(this, new TableNumberAction())
				.setParam("BaseDialogFragment.TRACKABLE_NAME", "ManualCheckIn")
				.setTargetFragment(this).show(getActivity());
	}

	/**
	 * The lock dialog's result goes through RestaurantLockAction, which takes the restaurant id
	 * from the dialog rather than from mRestaurant.
	 */
	public void lockRestaurant( BaseFragmentAction<BaseActivity, TableNumController> action) {
		setAction(action);
		RestaurantLockFragment.newInstance(getResources())
				.setAction(new RestaurantLockAction())
				.setTargetFragment(this).show(getActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_QR_SCANNER:

				BaseActivity baseActivity = getBaseActivity();
				switch (resultCode) {
					case Activity.RESULT_OK:
						mRestaurant = null;
						performAction(data.getExtras());
						break;


					// manual entry requested from the scanner
					case QR_RESULT_MANUALLY:
						// mRestaurant is kept so the dialog can split the code by the same
						// restaurant's entry type.
						enterTableNumberManually(mRestaurant, (BaseFragmentAction<BaseActivity, TableNumController>) getAction());
						break;

					// no camera available
					case QR_RESULT_FAILED:
						mRestaurant = null;
						baseActivity.showToast(R.string.label_no_camera);
						break;
					// scanned code could not be used
					case QR_RESULT_INVALID_FORMAT:
						mRestaurant = null;

						// The invalid-QR message is first filled with the app name, then the
						// scanned QR_CODE text is put into the result.
						baseActivity
								.showAlert(
										null,
										String.format(
												Utils.formatWithAppName(baseActivity,
														baseActivity
																.getString(R.string.msg_invalid_qr_code)),
												data.getStringExtra("QR_CODE")));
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

	public static class TableNumberAction extends
			BaseFragmentAction<BaseActivity, EditTextDialogFragment> {

		protected String getTableNum(EditTextDialogFragment fragment) {
			return fragment.getText();
		}

		protected Bundle createArgs(EditTextDialogFragment fragment, int rId, String tNum, String sNum) {
			return TableNumReceivedAction.createArgs(rId, tNum, sNum);
		}

		@Override
		public void onAction(BaseActivity activity, Fragment targetFragment,
				EditTextDialogFragment fragment, Bundle args) {

			int which = args.getInt("WHICH");

			// Only the positive button submits; closing the dialog drops the input.
			if (which != DialogInterface.BUTTON_POSITIVE) {
				return;
			}

			String code = getTableNum(fragment);

			// Empty text is rejected for every entry type; text of only spaces passes this check.
			if (TextUtils.isEmpty(code)) {
				activity.showAlert(null, activity.getString(R.string.msg_incorrect_table_format));
				return;
			}

			TableNumController tnController = (TableNumController) targetFragment;
			Restaurant restaurant = tnController.mRestaurant;
			// The id comes from the stored restaurant, or 0 when there is none;
			// RestaurantLockAction may replace it.
			int rId = restaurant == null ? 0 : restaurant.getId();
			String tNum = null;
			String sNum = null;

			// With no restaurant, or the table-only flag set, the whole code becomes the table
			// number with no seat.
			if (restaurant == null || restaurant.getCheckTableNumOnlyFlag()) {
				tNum = code;
				sNum = null;
			} else if(isRoomNumber || restaurant.getTableNumEntryType().equals(Restaurant.TableNumEntryType.Table)){
				tNum = code;
				sNum = null;
			}else if (restaurant.getTableNumEntryType().equals(Restaurant.TableNumEntryType.TableSeat)) {

				// the last two characters are the seat number
				if (code.length() < 3) {
					activity.showAlert(null,
							activity.getString(R.string.msg_incorrect_table_format));
					return;
				} else {
					tNum = code.substring(0, code.length() - 2);
					sNum = code.substring(code.length() - 2);
				}
			} else if(restaurant.getTableNumEntryType().equals(Restaurant.TableNumEntryType.TableCode)) {
				// Trimming rejects codes of only spaces here; accepted codes always get seat "1".
				if(code == null || code.trim().isEmpty()) {
					activity.showAlert(null, activity.getString(R.string.msg_incorrect_table_format));
					return;
				} else {
					tNum = code;
					sNum = "1";
				}
			} else if (restaurant.getTableNumEntryType().equals(
					Restaurant.TableNumEntryType.QRCode)) {
				// QR codes typed by hand split the same way as TableSeat; other entry types leave
				// the table and seat numbers null.
				if (code.length() < 3) {
					activity.showAlert(null,
							activity.getString(R.string.msg_incorrect_table_format));
					return;
				} else {
					tNum = code.substring(0, code.length() - 2);
					sNum = code.substring(code.length() - 2);
				}
			}


			// The Table entry type uses the whole code as the table number with no seat.
			tnController.performAction(createArgs(fragment, rId, tNum, sNum));
		}
	}

	/**
	 * Reads the table number from the lock dialog and takes the restaurant id from that dialog as
	 * well.
	 */
	public static class RestaurantLockAction extends TableNumberAction {

		@Override
		protected String getTableNum(EditTextDialogFragment fragment) {
			return ((RestaurantLockFragment) fragment).getTableNum();
		}

		@Override
		protected Bundle createArgs(EditTextDialogFragment fragment, int rId, String tNum, String sNum) {
			try
			{
				// A numeric dialog id such as "42" replaces rId; text that is not a number keeps
				// the incoming id, either the controller's restaurant id or 0.
				rId = Integer.parseInt(((RestaurantLockFragment) fragment).getID());
			}catch (NumberFormatException nfe)
			{
				nfe.printStackTrace();
			}
			return super.createArgs(fragment, rId, tNum, sNum);
		}
	}
}
