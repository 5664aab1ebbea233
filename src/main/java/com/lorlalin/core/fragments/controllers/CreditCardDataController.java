/*
 * Obtains a payment card for the current customer and reports its mask back through performAction.
 * Guests are first sent to sign-in. A customer with a vaulted card has the mask fetched from the
 * payment service, while others go to a card entry screen or, through addCreditCard, to the
 * card.io scanner whose result is stored here. Flows end in onCreditCardChosen, which passes the
 * mask under KEY_MASKED_CARD, or in onCancel, which passes null. reloadListner and mIsForUpddate
 * are set before a flow starts and read when its result arrives.
 */
package com.lorlalin.core.fragments.controllers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.lorlalin.core.activities.SignInActivity;
import com.lorlalin.core.api.model.Card;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.MaskedCard;
import com.lorlalin.core.api.model.SecureCardResponse;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.PaymentServiceManager;
import com.lorlalin.core.managers.errors.ApiError;
import com.lorlalin.core.managers.handlers.CreditCardChoosenListener;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

public class CreditCardDataController extends DataControllerFragment implements AlertFragment.OnClickListener {

	/**
	 * Key of the mask in the Bundle handed to performAction.
	 */
	public static final String KEY_MASKED_CARD = "MASKED_CARD";
	/**
	 * Tag of the card error alert; onClick answers only alerts carrying it.
	 */
	private static final String FTAG_CARD_REQUEST = "CreditCardDataController.CARD_REQUEST";
	/**
	 * Results for all five card codes enter one branch of onActivityResult, and only
	 * REQUEST_CODE_SCAN_CARD makes this class store the card itself.
	 */
	private static final int REQUEST_CODE_CREATE_CARD = 1;
	private static final int REQUEST_CODE_UPDATE_CARD = 2;
	private static final int REQUEST_CODE_PROVIDE_CARD = 3;
	/**
	 * After sign-in, PROFILE1 resumes chooseCreditCard and PROFILE2 resumes a scan.
	 */
	private static final int REQUEST_CODE_PROFILE1 = 4;
	private static final int REQUEST_CODE_PROFILE2 = 5;
	private static final int REQUEST_CODE_CREATE_CARD_3d = 6;
	private static final int REQUEST_CODE_SCAN_CARD = 7;

	/**
	 * Only the scan and add methods set it; chooseCreditCard leaves whatever value it already had.
	 */
	private CreditCardChoosenListener reloadListner;
	/**
	 * Set through setIsForUpdate and passed to the card entry screen by chooseCreditCard,
	 * scanCreditCard(listener) and the alert's positive button.
	 */
	private boolean mIsForUpddate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void chooseCreditCard() {
		Customer customer = getCustomerManager().getCustomer();
		if (customer.isGuest()) {
			ActivityNav.applyAnimAndStartActivityForResult(this, new Intent(
					getActivity(), SignInActivity.class),
					REQUEST_CODE_PROFILE1,
					ActivityNav.AnimType.SlideFromBottomToTop);
			return;
		}
		// The first masked card of the result is reported. Errors ERR100, ERR016 and ERR031
		// instead open an alert whose positive button reopens card entry. Other errors get the
		// handler's default reporting and then cancel.
		if (customer.hasCardInVaultFlag()) {
			getPaymentManager().getMaskedCardByCustomerId(customer.getId(),
					new RequestStateHandler<MaskedCard[]>(getActivity()) {
						@Override
						protected void onSuccess(MaskedCard[] result) {
							// Card data
							MaskedCard card = result[0];
							onCreditCardChosen(Utils.getCardMask(card));
						}

						@Override
						protected void onError(RequestContext rCtx,
								ResponseError error) {
							if (error instanceof ApiError) {
								ApiError apiException = (ApiError) error;
								if ("ERR100".equals(apiException.getCode())
										|| "ERR016".equals(apiException
												.getCode())
										|| "ERR031".equals(apiException
												.getCode())) {
									String errMsg = apiException.getMessage();
									AlertFragment
											.newInstance(errMsg)
											.setDisplayCloseIcon(false)
											.setTargetFragment(
													CreditCardDataController.this)
											.show(CreditCardDataController.this.getActivity()
													.getSupportFragmentManager(),
													FTAG_CARD_REQUEST);
									return;
								}
							}
							super.onError(rCtx, error);
							CreditCardDataController.this.onCancel();

						}
					}

			);
			return;
		}
		ActivityNav
				.gotoCreditCardScanner(
						this,
						REQUEST_CODE_CREATE_CARD,
						getBaseActivity().getTacitApp().getSettings()
								.getCardioToken(),
						mIsForUpddate);

	}

	public void scanCreditCard(CreditCardChoosenListener listner) {
		reloadListner = listner;
		Customer customer = getCustomerManager().getCustomer();
		if (customer.isGuest()) {
			ActivityNav.applyAnimAndStartActivityForResult(this, new Intent(
					getActivity(), SignInActivity.class),
					REQUEST_CODE_PROFILE2,
					ActivityNav.AnimType.SlideFromBottomToTop);
			return;
		}
		ActivityNav
				.gotoCreditCardScanner(
						this,
						REQUEST_CODE_CREATE_CARD,
						getBaseActivity().getTacitApp().getSettings()
								.getCardioToken(),
						mIsForUpddate);
	}

	public void scanCreditCard(CreditCardChoosenListener listner,
			boolean orderScanner) {
		reloadListner = listner;
		Customer customer = getCustomerManager().getCustomer();
		if (customer.isGuest()) {
			ActivityNav.applyAnimAndStartActivityForResult(this, new Intent(
					getActivity(), SignInActivity.class),
					REQUEST_CODE_PROFILE2,
					ActivityNav.AnimType.SlideFromBottomToTop);
			return;
		}
		// orderScanner picks REQUEST_CODE_CREATE_CARD_3d. Unlike the other overloads, this one
		// passes false rather than mIsForUpddate.
		int requestCode = orderScanner ? REQUEST_CODE_CREATE_CARD_3d
				: REQUEST_CODE_CREATE_CARD;
		ActivityNav.gotoCreditCardScanner(this, requestCode, getBaseActivity()
				.getTacitApp().getSettings().getCardioToken(), false);
	}
	
	/**
	 * Hands the work straight to the payment manager; the controller's own state and performAction
	 * are not touched.
	 */
	public void removeCard(Customer customer, CreditCardChoosenListener listner){
		getPaymentManager().removeCreditCard(customer, listner);
	}

	/**
	 * Opens the card.io scanner itself instead of the card entry screen. card.io stores nothing, so
	 * its result comes back under REQUEST_CODE_SCAN_CARD and is stored here.
	 */
	public void addCreditCard(CreditCardChoosenListener listner) {
		reloadListner = listner;
		Customer customer = getCustomerManager().getCustomer();
		if (customer.isGuest()) {
			ActivityNav.applyAnimAndStartActivityForResult(this, new Intent(
					getActivity(), SignInActivity.class),
					REQUEST_CODE_PROFILE2,
					ActivityNav.AnimType.SlideFromBottomToTop);
			return;
		}
		ActivityNav
				.gotoCreditCard(this, REQUEST_CODE_SCAN_CARD,
						getBaseActivity().getTacitApp().getSettings()
								.getCardioToken());
	}
	
	

	/**
	 * Both variants finish the controller, since DataControllerFragment.performAction removes it
	 * after dispatching.
	 */
	private void onCreditCardChosen(String mask) {
		Bundle extras = new Bundle();
		extras.putString(KEY_MASKED_CARD, mask);
		performAction(extras);
	}

	/**
	 * Adds the SecureCardResponse under its own key beside the mask.
	 */
	private void onCreditCardChosen(SecureCardResponse resonse, String mask) {
		Bundle extras = new Bundle();
		extras.putString(KEY_MASKED_CARD, mask);
		extras.putParcelable("KEY_MASKED_CARD_SecureCardResponse", resonse);
		performAction(extras);
	}

	/**
	 * Dispatches with null args and, like a successful choice, removes the controller.
	 */
	private void onCancel() {
		performAction(null);
	}

	@Override
	@SuppressWarnings("incomplete-switch")
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Customer customer = getCustomerManager().getCustomer();

		switch (requestCode) {
		case REQUEST_CODE_CREATE_CARD:
		case REQUEST_CODE_UPDATE_CARD:
		case REQUEST_CODE_PROVIDE_CARD:
		case REQUEST_CODE_CREATE_CARD_3d:
		case REQUEST_CODE_SCAN_CARD:
			// Without the intent or its scan extra the flow is cancelled.
			if (data == null
					|| !data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
				onCancel();
				break;
			}
			final CreditCard scanResult = (CreditCard) data
					.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

			// The expiry year becomes two digits, so 2027 - 2000 = 27, and the holder name joins
			// the customer's first and last names with a space.
			final Card card = new Card(scanResult.cardNumber,
					scanResult.expiryMonth, (scanResult.expiryYear - 2000),
					scanResult.cvv,
					customer.getFirst() + " " + customer.getLast(),
					scanResult.cvv, null, null, null, null, null,
					scanResult.postalCode, scanResult.cardholderName);

			final RequestStateHandler<Customer> listener = new RequestStateHandler<Customer>(
					getActivity()) {
				@Override
				protected void onSuccess(Customer result) {
					switch (requestCode) {
					case REQUEST_CODE_CREATE_CARD:
					case REQUEST_CODE_UPDATE_CARD:
					case REQUEST_CODE_PROVIDE_CARD:
					case REQUEST_CODE_SCAN_CARD:
						onCreditCardChosen(Utils
								.getCardMask(scanResult.cardNumber));
						break;
					}
				}

				@Override
				protected void onError(RequestContext rCtx, ResponseError error) {
					super.onError(rCtx, error);
					CreditCardDataController.this.onCancel();
				}
			};

			switch (requestCode) {
			case REQUEST_CODE_CREATE_CARD:
			case REQUEST_CODE_UPDATE_CARD:
			case REQUEST_CODE_PROVIDE_CARD:
			case REQUEST_CODE_CREATE_CARD_3d:
				// The card entry screen has stored the card, so the mask of the scanned number is
				// reported to the caller straight from the scan result, and the listener hears of
				// the stored card as the vault's answer tells it.
				if (data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT) != null) {
					final CreditCard scanResult_ = (CreditCard) data
							.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
					onCreditCardChosen(Utils
							.getCardMask(scanResult_.cardNumber));
					// reloadListner fires only if the customer already carries the vault flag at
					// this point.
					if (reloadListner != null && customer.hasCardInVaultFlag()) {
						reloadListner.onReload();
					}
				}
				break;
			case REQUEST_CODE_SCAN_CARD:
				// card.io answered directly and stored nothing; the mask is reported once stored.
				Integer sdkBrandId = getBaseActivity().getAppSettings().getSdkBrandId();
				// A brand id of 0 is sent as null and any other value as itself, so 0 gives null
				// and 5 gives 5. reloadListner is handed over together with the request listener.
				getPaymentManager().createNewCreditCard(customer.getId(), card,
						sdkBrandId == 0 ? null : sdkBrandId, listener, reloadListner);
				break;
			}
			
			break;
		case REQUEST_CODE_PROFILE1:
			// A successful sign-in retries chooseCreditCard; anything else cancels.
			if (resultCode == Activity.RESULT_OK && !customer.isGuest()) {
				chooseCreditCard();
			} else {
				onCancel();
			}
			break;
		case REQUEST_CODE_PROFILE2:
			// On success the scan restarts through scanCreditCard(null), which sets reloadListner
			// to null. A failed sign-in leaves the controller in place without dispatching.
			if (resultCode == Activity.RESULT_OK && !customer.isGuest()) {
				scanCreditCard(null);
			}
			break;
		}
	}

	@Override
	public void onClick(AlertFragment fragment, DialogInterface dialog,
			int which) {
		// Positive reopens card entry under REQUEST_CODE_PROVIDE_CARD, so its result continues in
		// onActivityResult. Any other button cancels.
		if (FTAG_CARD_REQUEST.equals(fragment.getTag())) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				ActivityNav
						.gotoCreditCardScanner(
								this,
								REQUEST_CODE_PROVIDE_CARD,
								getBaseActivity().getTacitApp().getSettings()
										.getCardioToken(),
								mIsForUpddate);

				return;
			}

			onCancel();
		}
	}

	private CustomerServiceManager getCustomerManager() {
		return getBaseActivity().getCustomerManager();
	}

	private PaymentServiceManager getPaymentManager() {
		return getBaseActivity().getPaymentManager();
	}

	public void setIsForUpdate(boolean mIsForUpddate) {
		this.mIsForUpddate = mIsForUpddate;
	}

}
