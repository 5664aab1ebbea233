/*
 * Lets the user pick a payment method for an order and sends the result to a Callback returned by
 * getCallback. newInstance packs the payment types, menu type, reload flag, balance and program
 * name into the arguments, and onCreateDialog builds the view from them. An empty list shows a
 * toast and cancels. A single type hides the view and picks that type itself, and several types
 * each get a button. Choosing a credit card does not report at once: a CreditCardDataController
 * lets the user select a card. CreditCardChosenAction then calls back into onPaymentTypeChosen
 * with the masked card, or cancels. The host activity is asserted to be a BaseRestaurantActivity,
 * and the reload dialog casts it to OrderActivity.
 */
package com.lorlalin.core.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.ellaza.asyncrequest.util.DebugUtils;
import com.ellaza.asyncrequest.util.ParcelUtils;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.BaseRestaurantActivity;
import com.lorlalin.core.activities.order.OrderActivity;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.Restaurant.PaymentType;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.app.Trackable;
import com.lorlalin.core.fragments.actions.BaseFragmentAction;
import com.lorlalin.core.fragments.controllers.CreditCardDataController;
import com.lorlalin.core.utils.Utils;

import java.util.List;

public class PaymentTypePickerFragment extends BaseDialogFragment implements
		Consts, Trackable, OnClickListener, OnCancelListener {

	private static final String KEY_PAYMENT_TYPES = "PAYMENT_TYPES";
	private static final String KEY_MENU_TYPE = "MENU_TYPE";
	private static final String KEY_OPEN_RELOAD = "OPEN_RELOAD";
	private static final String KEY_BALANCE = "BALANCE";
	/**
	 * Static, so it is shared by every instance; newInstance writes it, and onCreateDialog
	 * overwrites it from this fragment's arguments before it is read.
	 */
	private static boolean mOpenReload = false;
	private Button reload;
	private static String mBalance;
	/**
	 * Replaced by the "programName" argument in onCreateDialog; it is used only to format the
	 * reload dialog title.
	 */
	private String mProgramName = "Gift";
	/**
	 * Kept so that onPaymentTypeChosen can hide the dialog content while the card picker is shown.
	 */
	private View mView;

	public static PaymentTypePickerFragment newInstance(int menuType,
			List<PaymentType> paymentTypes, boolean openReload, String balance, String programName) {
		PaymentTypePickerFragment fragment = new PaymentTypePickerFragment();
		Bundle args = new Bundle();
		ParcelUtils.putEnumList(args, KEY_PAYMENT_TYPES, paymentTypes);
		args.putInt(KEY_MENU_TYPE, menuType);
		args.putString("programName", programName);
		args.putBoolean(KEY_OPEN_RELOAD, openReload);
		args.putString(KEY_BALANCE, balance);
		fragment.setArguments(args);
		mOpenReload = openReload;
		mBalance = balance;
		return fragment;
	}

	/**
	 * Delegates with request code 0 and returns this, so the call can be chained after
	 * newInstance.
	 */
	@Override
	public PaymentTypePickerFragment setTargetFragment(Fragment fragment) {
		this.setTargetFragment(fragment, 0);
		return this;
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

		// The cast to BaseRestaurantActivity for getRestaurant further down depends on this.
		DebugUtils.assertTrue(getActivity() instanceof BaseRestaurantActivity);

		Dialog dialog = new Dialog(getActivity());
		
		Bundle args = getArguments();

		List<PaymentType> paymentTypes = ParcelUtils.getEnumList(
				PaymentType.class, args, KEY_PAYMENT_TYPES);

		// With nothing to offer, the dialog is returned with no content, after the toast, the
		// dismiss and the cancel callback.
		if (paymentTypes == null || paymentTypes.isEmpty()) {
			Toast.makeText(getActivity(), getString(R.string.msg_no_payments_methods), Toast.LENGTH_SHORT).show();
			this.dismiss();
			onCancel(dialog);
			return dialog;
		}
		mView = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_payment_type_picker, null);

		// With one type there is nothing to choose, so the content is hidden and the choice is
		// made without user input.
		if (paymentTypes.size() == 1) {
			mView.setVisibility(View.GONE);
			// On re-creation after a saved state the choice was already made, so it is not fired
			// again.
			if (savedInstanceState == null) {
				final PaymentType paymentType = paymentTypes.get(0);
				// only one payment type: choose it right away once the view is processed
				mView.post(new Runnable() {
					@Override
					public void run() {
						// Each enum value maps to the same button id a tap would produce, so
						// onPaymentTypeChosen handles both paths alike. For CreditCard, the null
						// masked card starts the card picker; an enum value with no case throws.
						switch (paymentType) {
							case Starbucs:
								onPaymentTypeChosen(R.id.btn_pay_with_starbucs, null);
								break;
							case GiftCard:
								onPaymentTypeChosen(R.id.btn_pay_with_gift, null);
								break;
							case LoyaltyCard:
								onPaymentTypeChosen(R.id.btn_pay_with_loyalty, null);
								break;
							case Cash:
								onPaymentTypeChosen(R.id.btn_pay_with_cash, null);
								break;
							case CreditCard:
								onPaymentTypeChosen(R.id.btn_pay_with_device, null);
								break;
							case Bitcoin:
								onPaymentTypeChosen(R.id.btn_pay_wth_bitcoin, null);
								break;
							case Membership:
								onPaymentTypeChosen(R.id.btn_pay_with_mnumber, null);
								break;
							default:
								throw new IllegalArgumentException();
						}
					}
				});
			
			}
		} else {
			int menuType = args.getInt(KEY_MENU_TYPE);

			mView.findViewById(R.id.dlg_btn_close).setOnClickListener(
					new OnClickListener() {

						public void onClick(View v) {
							dismiss();
							onCancel();
						}
					});

			Button btn;

			Restaurant restaurant = ((BaseRestaurantActivity) getActivity())
					.getRestaurant();

			// The membership button depends on the order manager's check for this restaurant and
			// menu type, not on whether the payment list contains Membership.
			if (getBaseActivity().getOrderManager()
					.supportsMembershipPayments(restaurant, menuType)) {
				btn = (Button) mView.findViewById(R.id.btn_pay_with_mnumber);
				btn.setOnClickListener(this);
			} else {
				mView.findViewById(R.id.btn_pay_with_mnumber).setVisibility(
						View.GONE);
			}

			if (paymentTypes.contains(PaymentType.Cash)) {
				btn = (Button) mView.findViewById(R.id.btn_pay_with_cash);
				// The cash label comes from the menu type.
				btn.setText(Utils.getPayWithCashLabel(getResources(), menuType));
				btn.setOnClickListener(this);
			} else {
				mView.findViewById(R.id.btn_pay_with_cash).setVisibility(
						View.GONE);
			}

			if (paymentTypes.contains(PaymentType.CreditCard)) {
				btn = (Button) mView.findViewById(R.id.btn_pay_with_device);
				btn.setOnClickListener(this);
			} else {
				mView.findViewById(R.id.btn_pay_with_device).setVisibility(
						View.GONE);
			}

			if (paymentTypes.contains(PaymentType.Bitcoin)) {
				btn = (Button) mView.findViewById(R.id.btn_pay_wth_bitcoin);
				btn.setOnClickListener(this);
			} else {
				mView.findViewById(R.id.btn_pay_wth_bitcoin).setVisibility(
						View.GONE);
			}

			if (paymentTypes.contains(PaymentType.Starbucs)) {
				btn = (Button) mView.findViewById(R.id.btn_pay_with_starbucs);
				btn.setOnClickListener(this);
			} else {
				mView.findViewById(R.id.btn_pay_with_starbucs).setVisibility(
						View.GONE);
			}

			if (paymentTypes.contains(PaymentType.GiftCard)) {
				btn = (Button) mView.findViewById(R.id.btn_pay_with_gift);
				btn.setOnClickListener(this);
			} else {
				mView.findViewById(R.id.btn_pay_with_gift).setVisibility(
						View.GONE);
			}

			if (paymentTypes.contains(PaymentType.LoyaltyCard)) {
				btn = (Button) mView.findViewById(R.id.btn_pay_with_loyalty);
				btn.setOnClickListener(this);
			} else {
				mView.findViewById(R.id.btn_pay_with_loyalty).setVisibility(
						View.GONE);
			}

		}
		// Looked up on every non-empty path, including the single-type path where the content is
		// hidden.
		reload = (Button) mView.findViewById(R.id.btn_reload_with_credit_card);
		mProgramName	= args.getString("programName");
		mOpenReload = args.getBoolean(KEY_OPEN_RELOAD);
		mBalance = args.getString(KEY_BALANCE);
		// The flag and balance come from the arguments set in newInstance. The button text is
		// the balance string.
		if (mOpenReload) {
			reload.setVisibility(View.VISIBLE);
			reload.setText(mBalance);
			reload.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					// Called before dismiss, so the fragment's activity and resources are read
					// while the fragment is still shown.
					openCardReloadDialog();
					dismiss();
				}
			});
		} else {
			reload.setVisibility(View.GONE);
		}

		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(mView);
		// Back press or an outside touch reaches onCancel(DialogInterface), which notifies the
		// callback.
		dialog.setOnCancelListener(this);
		return dialog;
	}

	/**
	 * Builds the reload prompt: a title formatted with mProgramName, the reload_card mask, the
	 * reload button label and an empty default text. It then shows the prompt on the host
	 * activity.
	 */
	private void openCardReloadDialog() {

		String defaultText = "";

		final String mask = getBaseActivity().getResources().getString(
				R.string.reload_card);

		String title = String.format(
				getBaseActivity().getResources().getString(
						R.string.reload_starbucks_card), mProgramName);

		String positiveBtnText = getBaseActivity().getResources().getString(
				R.string.reload);
		// Throws ClassCastException unless the host is an OrderActivity.
		OrderActivity activity = ((OrderActivity) getActivity());
		EditTextDialogFragmentV2 dialogFragment = EditTextDialogFragmentV2
				.newInstance(title, defaultText, mask, positiveBtnText, "", false);
		dialogFragment.show(activity);

	}

	/**
	 * Every payment button routes here with no masked card; the credit-card button therefore
	 * starts card selection rather than reporting.
	 */
	public void onClick(View view) {
		int id = view.getId();
		onPaymentTypeChosen(id, null);
	}

	/**
	 * Null until onCreateDialog has run, and also after the empty-list early return.
	 */
	public Button getReloadButton() {
		return reload;
	}


	/**
	 * Maps a button id to a PaymentType for the callback, then dismisses. The device button with a
	 * null maskedCard is the exception: it makes the content invisible, starts card selection and
	 * returns with the dialog still open. The controller's action later calls back here with, for
	 * example, "MASKED_CARD" from its bundle; that reports CreditCard with that string and then
	 * dismisses. Unknown ids and a null callback still dismiss.
	 */
	private void onPaymentTypeChosen(int id, String maskedCard) {
		Callback callback = getCallback(Callback.class);

		if (callback != null) {

			if (id == R.id.btn_pay_with_mnumber) {
				callback.onPaymentTypeChosen(this, PaymentType.Membership, null);
			} else if (id == R.id.btn_pay_with_cash) {
				callback.onPaymentTypeChosen(this, PaymentType.Cash, null);
			} else if (id == R.id.btn_pay_with_device) {
				if (maskedCard == null) {
					mView.setVisibility(View.INVISIBLE);
					onPayWithDeviceChosen();
					return;
				} else {
					callback.onPaymentTypeChosen(this, PaymentType.CreditCard,
							maskedCard);
				}
			} else if (id == R.id.btn_pay_wth_bitcoin) {
				callback.onPaymentTypeChosen(this, PaymentType.Bitcoin, null);
			} else if (id == R.id.btn_pay_with_starbucs) {
				callback.onPaymentTypeChosen(this, PaymentType.Starbucs, null);
			} else if (id == R.id.btn_pay_with_gift) {
				callback.onPaymentTypeChosen(this, PaymentType.GiftCard, null);
			} else if (id == R.id.btn_pay_with_loyalty) {
				callback.onPaymentTypeChosen(this, PaymentType.LoyaltyCard, null);
			}

		}

		this.dismiss();
	}

	/**
	 * Targeting this fragment lets the action reach it again; the action must be set before
	 * chooseCreditCard runs.
	 */
	private void onPayWithDeviceChosen() {
		CreditCardDataController dataController = getBaseActivity()
				.createDataController(CreditCardDataController.class);
		dataController.setTargetFragment(this);
		dataController.setAction(new CreditCardChosenAction());
		dataController.chooseCreditCard();
	}

	/**
	 * Static, so it holds no reference to a fragment; it receives the picker as targetFragment
	 * from the controller.
	 */
	public static final class CreditCardChosenAction
			extends
			BaseFragmentAction<BaseActivity, CreditCardDataController> {

		@Override
		public void onAction(BaseActivity activity,
				Fragment targetFragment, CreditCardDataController fragment,
				Bundle args) {
			if (targetFragment != null) {
				// A null bundle means no card was selected, so the picker closes and reports a
				// cancel instead of a choice.
				if (args == null) {
					PaymentTypePickerFragment ptpf = (PaymentTypePickerFragment) targetFragment;
					ptpf.dismiss();
					ptpf.onCancel();
				} else {
					((PaymentTypePickerFragment) targetFragment)
							.onPaymentTypeChosen(R.id.btn_pay_with_device,
									args.getString("MASKED_CARD"));
				}
			}
		}
	}

	public interface Callback {

		void onPaymentTypeChosen(PaymentTypePickerFragment fragment,
				PaymentType paymentType, String maskedCard);

		void onCancel(PaymentTypePickerFragment fragment);
	}

	/**
	 * After the framework's own cancel handling, the same notification as the close button is
	 * sent.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

		onCancel();
	}

	/**
	 * Shared by the close button, the credit-card action and system cancel; when getCallback
	 * yields null, nothing is reported.
	 */
	private void onCancel() {
		Callback callback = getCallback(Callback.class);
		if (callback != null) {
			callback.onCancel(this);
		}
	}

	@Override
	public String getTrackableName() {
		return "PaymentOptions";
	}
}
