/*
 * Abstract order-summary activity that turns the chosen payment type into a PaymentData and hands
 * it to a subclass's placeOrder. onCreate reads the table check, payment type and delivery charge
 * from the launching intent, stores the subclass subtotal, and restores the tip percentage. Both
 * confirmOrder overloads first send the user to ProfileActivity when profile fields are missing,
 * then build mPaymentData for the payment type and call placeOrder with a callback that opens the
 * receipt screen. Bitcoin instead runs two Coinbase requests and a dialog, and that dialog's
 * onOrderComplete places the order. The nested action classes route profile, card-scan and alert
 * results back into confirmOrder or payWithCache.
 */
package com.lorlalin.core.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.CoinbaseAccessToken;
import com.lorlalin.core.api.model.CoinbaseOrderInfo;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.LoyaltyCardBalance;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.PaymentData;
import com.lorlalin.core.api.model.PaymentUnitDouble;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.TableCheck;
import com.lorlalin.core.api.model.TableOrder;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.fragments.StartActivityForResultFragment;
import com.lorlalin.core.fragments.actions.BaseFragmentAction;
import com.lorlalin.core.fragments.controllers.CreditCardDataController;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.BitcoinPaymentFragment;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public abstract class BaseOrderSummaryActivity extends BaseOrderActivity implements Consts,
																					BitcoinPaymentFragment.Callback {
	/**
	 * Bundle key for the tip percentage; only the percentage is saved, and the tip amount is
	 * rebuilt from it.
	 */
	private static final String KEY_TIP_PERCENTAGE = "TIP_PERCENTAGE";

	/**
	 * Check read from the "TABLE_CHECK" extra; its taxes go into every PaymentData and its total
	 * is the amount charged.
	 */
	protected TableCheck mTableCheck;
	protected double     mSubtotal;
	protected PaymentData mPaymentData;
	protected Restaurant.PaymentType mPaymentType;
	/**
	 * Holds -1 when the launching intent carried no "DELIVERY_CHARGE" extra.
	 */
	protected double mDeliveryCharge;

	/**
	 * Percent value, so 15 means 15% and not 0.15; calcTips divides by 100.
	 */
	protected double mTipPercentage;
	protected double mTipAmount;
	protected double mTotalAmount;

	/**
	 * Reads its inputs from the intent, then restores the tip; a missing "paymentType" extra stops
	 * the activity with a RuntimeException.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mTableCheck = intent.getParcelableExtra("TABLE_CHECK");
		mPaymentType =  intent.getParcelableExtra("paymentType");
		if (mPaymentType == null) throw new RuntimeException();
		mDeliveryCharge = intent.getDoubleExtra("DELIVERY_CHARGE", -1);



		// Must run before the restore below, because calcTips multiplies by mSubtotal.
		mSubtotal = getSubtotal();

		if (savedInstanceState != null) {
			mTipPercentage = savedInstanceState.getDouble(KEY_TIP_PERCENTAGE);
			// Example: a saved 15 with a subtotal of 40.0 gives 15 * 40.0 / 100 = 6.0.
			mTipAmount = calcTips(mTipPercentage);
		}
	}
	/**
	 * Picks the first card whose program is a "Gift" card for the restaurant's gift program id or
	 * a "Loyalty" card for its loyalty program id. Returns null only when the customer has no
	 * cards; when cards exist but none match, it returns a newly constructed CustomerCard.
	 */
	private CustomerCard selectCurrentRestaurantSupportedCards() {

		final List<CustomerCard> customerCards = getCustomerManager().getCustomer().getCustomerCards();
		if(customerCards.size()==0) return null;
		CustomerCard customerCard = new CustomerCard();
		for (CustomerCard card : customerCards) {
			// Cards with no payment program are passed over; the gift test runs before the loyalty
			// test for each card.
			if(card.getPaymentCardProgram()!=null &&
					card.getPaymentCardProgram().getProgramType().equals("Gift") &&
					card.getPaymentCardProgram().getProgramId() == getRestaurant().getGiftProgram().getProgramId()) {
				customerCard= card;
				break;
			}

			if(card.getPaymentCardProgram()!=null &&
					card.getPaymentCardProgram().getProgramType().equals("Loyalty") &&
					card.getPaymentCardProgram().getProgramId() == getRestaurant().getLoyaltyProgram().getProgramId()) {
				customerCard= card;
				break;
			}
		}
		return customerCard;
	}
	/**
	 * Detects a credit card changed while this screen was paused, such as in another activity, by
	 * comparing the intent's mask with the customer's current one.
	 */
	@Override protected void onResume() {
		super.onResume();

		Intent intent = getIntent();
		String maskedCard = intent.getStringExtra("maskedCard");
		// Only screens launched with a "maskedCard" extra take part; without it no change is
		// reported.
		if (!TextUtils.isEmpty(maskedCard)) {
			Customer customer = getCustomerManager().getCustomer();
			String newMaskedCard = customer.getCreditCardMask();
			if (!TextUtils.isEmpty(newMaskedCard) && !newMaskedCard.equals(maskedCard)) {
				// Storing the new mask in the intent means the next resume compares against it, so
				// onCreditCardUpdated fires once per change.
				intent.putExtra("maskedCard", newMaskedCard);
				onCreditCardUpdated(newMaskedCard);
			}
		}
	}

	/**
	 * Empty hook for subclasses; receives the new masked card number.
	 */
	protected void onCreditCardUpdated(String maskedCard) {}


	/**
	 * Tip as a share of mSubtotal; for example 20% of 35.0 is 20 * 35.0 / 100 = 7.0.
	 */
	protected double calcTips(double tipPercentage) {
		return tipPercentage * mSubtotal / 100;
	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putDouble(KEY_TIP_PERCENTAGE, mTipPercentage);
	}

	/**
	 * Builds the tip label followed by the percent with no decimals, rounded half up in US format:
	 * 15 gives " (15%)" and 17.5 gives " (18%)".
	 */
	protected String formatTipName(double tip) {
		return getString(R.string.label_tip) + " (" + String.format(Locale.US, "%.0f", tip) + "%)";
	}


	/**
	 * Amount charged for the order; 0 when no table check was passed in.
	 */
	protected double getTotalAmount() {
		if (mTableCheck == null)
			return 0;
		return mTableCheck.getTotalAmount();
	}

	/**
	 * Runs when ProfileActivity returns; only RESULT_OK reruns the no-argument confirmOrder, and
	 * any other result leaves the order unplaced.
	 */
	@SuppressLint("ParcelCreator")
	public static final class ProfileCompletedAction extends StartActivityForResultFragment.ActivityResultAction<BaseOrderSummaryActivity> {
		@Override public void onActivityResult(BaseOrderSummaryActivity activity, Fragment targetFragment,
				StartActivityForResultFragment fragment, int reqCode, int resultCode, Intent data) {
			if (resultCode == RESULT_OK) {
				activity.confirmOrder();
			}
		}
	}

	/**
	 * Entry point for paying. Missing profile fields divert to ProfileActivity and return;
	 * otherwise each payment type sets mPaymentData and calls placeOrder, whose callback passes
	 * the created order and the payForOwnItems flag to the receipt screen along with the
	 * "CHECKED_ITEMS" extra. Only the two-argument overload below has a LoyaltyCard case.
	 */
	protected void confirmOrder() {
		Customer customer = getCustomerManager().getCustomer();
		// A non-null result names the missing profile fields; a delivery address counts only for
		// delivery menus.
		String requires = Utils.formatProfileRequirements(this, customer, true, getMenuType() == MENU_TYPE_DELIVERY);
		if (requires != null) {
			String msg = String.format(getString(R.string.dialog_you_need_to_specify), Utils.cropString(customer.getFirst(), MAX_FIRST_NAME_LEN), requires);
			// The profile screen is told why it opened and which fields are required;
			// ProfileCompletedAction reruns this method on success.
			StartActivityForResultFragment.newInstance(new Intent(this, ProfileActivity.class).putExtra("POPUP_INFO", msg).
					putExtra("PHONE_NUM_REQUIRED", true).
					putExtra("DELIVERY_ADDR_REQUIRED", getMenuType() == MENU_TYPE_DELIVERY),
			new ProfileCompletedAction()).setAnimType(ActivityNav.AnimType.SlideFromBottomToTop).start(this);
			return;
		}
		Log.e("payment type", mPaymentType+"");

		String externalPaymentId;
		switch (mPaymentType) {
			case CreditCard:
				// In kiosk mode the payment goes as a list with one "Credit" unit for the whole
				// total instead of a single payment name.
				if (mKioskMode) {
					final ArrayList<PaymentUnitDouble> payments = new ArrayList<>(Arrays.asList(new PaymentUnitDouble("Credit", getTotalAmount())));
					mPaymentData = new PaymentData(payments, "", mTipAmount, getTotalAmount(), mTableCheck.getTableCheckTaxes());
				} else {
					mPaymentData = new PaymentData("Credit", "", mTipAmount, getTotalAmount(), mTableCheck.getTableCheckTaxes());
				}
				placeOrder(new PlaceOrderCallback() {
					@Override public void onPlaceOrderCompleted(TableOrder tableOrder, boolean payForOwnItems) {
						ArrayList<OrderMenuItem> orderMenuItems = getIntent().getParcelableArrayListExtra("CHECKED_ITEMS");
						ActivityNav.gotoReceipt(BaseOrderSummaryActivity.this, getMenuType(), getRestaurant(), payForOwnItems,
								tableOrder, orderMenuItems, mPaymentType, mTableCheck, mTacitApp.getReceiptActivity());
					}
				});
				break;
			case Cash:
				// The cash payment name depends on how the order is served; any other menu type
				// returns without placing an order.
				switch (getMenuType()) {
					case MENU_TYPE_DELIVERY:
						mPaymentData = new PaymentData("PayOnDelivery", "", mTipAmount, getTotalAmount(), mTableCheck.getTableCheckTaxes());
						break;
					case MENU_TYPE_TAKE_OUT:
						mPaymentData = new PaymentData("PayOnPickUp", "", mTipAmount, getTotalAmount(), mTableCheck.getTableCheckTaxes());
						break;
					case MENU_TYPE_DINE_IN:
						mPaymentData = new PaymentData("PayWithCash", "", mTipAmount, getTotalAmount(), mTableCheck.getTableCheckTaxes());
						break;
					default:
						return;
				}
				placeOrder(new PlaceOrderCallback() {
					@Override public void onPlaceOrderCompleted(TableOrder tableOrder, boolean payForOwnItems) {
						ArrayList<OrderMenuItem> orderMenuItems = getIntent().getParcelableArrayListExtra("CHECKED_ITEMS");
						ActivityNav.gotoReceipt(BaseOrderSummaryActivity.this, getMenuType(), getRestaurant(), payForOwnItems,
								tableOrder, orderMenuItems, mPaymentType, mTableCheck, mTacitApp.getReceiptActivity());
					}
				});


				break;
			case PayPal:
				// The external payment id is the client metadata id supplied by the PayPal SDK.
				externalPaymentId = PayPalConfiguration.getClientMetadataId(this);
				mPaymentData = new PaymentData("PayPal", externalPaymentId, mTipAmount, getTotalAmount(), mTableCheck.getTableCheckTaxes());
				placeOrder(new PlaceOrderCallback() {
					@Override public void onPlaceOrderCompleted(TableOrder tableOrder, boolean payForOwnItems) {
						ArrayList<OrderMenuItem> orderMenuItems = getIntent().getParcelableArrayListExtra("CHECKED_ITEMS");
						ActivityNav.gotoReceipt(BaseOrderSummaryActivity.this, getMenuType(), getRestaurant(), payForOwnItems,
								tableOrder, orderMenuItems, mPaymentType, mTableCheck, mTacitApp.getReceiptActivity());
					}
				});

				break;
			case Bitcoin:
				// Two chained requests: a Coinbase access token for this restaurant, then a
				// Coinbase order for the total described by the restaurant name. Only a successful
				// order opens BitcoinPaymentFragment; placing the order waits for onOrderComplete.
				getPaymentManager().getCoinbaseAccessToken(getRestaurant().getId(),
						new RequestStateHandler<CoinbaseAccessToken>(this) {
							@Override protected void onSuccess(final CoinbaseAccessToken result) {
								final String accessToken = result.getToken();
								String desc = String.format("%s", getRestaurant().getName());
								getPaymentManager().createCoinbaseOrder(accessToken, desc, getTotalAmount(), new RequestStateHandler<CoinbaseOrderInfo>(BaseOrderSummaryActivity.this) {
									@Override protected void onSuccess(CoinbaseOrderInfo result) {
										if (result.success()) {
											BitcoinPaymentFragment.newInstance(accessToken, getRestaurant(), result).show(getSupportFragmentManager(),
													"BitcoinPayment");
										} else {
											showErrorAlert();
										}
									}
								});
							}
						});
				break;
			case GiftCard:
				// Stays "" when there is no customer or no card, and is sent that way.
				externalPaymentId = "";
				if (getCustomerManager().getCustomer() != null) {
					// This branch finds the card through the customer's own lookup, unlike the
					// Starbucs branch and the two-argument GiftCard branch, which use
					// selectCurrentRestaurantSupportedCards.
					final CustomerCard card = getCustomerManager().getCustomer().getCurrentRestaurantSupportedCard(getRestaurant());
					if (card != null)
						externalPaymentId = card.getCardId();
				}

				mPaymentData = new PaymentData("GiftCard", externalPaymentId, mTipAmount, getTotalAmount(), mTableCheck.getTableCheckTaxes());
				placeOrder(new PlaceOrderCallback() {
					@Override public void onPlaceOrderCompleted(TableOrder tableOrder, boolean payForOwnItems) {
						ArrayList<OrderMenuItem> orderMenuItems = getIntent().getParcelableArrayListExtra("CHECKED_ITEMS");
						ActivityNav.gotoReceipt(BaseOrderSummaryActivity.this, getMenuType(), getRestaurant(), payForOwnItems,
								tableOrder, orderMenuItems, mPaymentType, mTableCheck, mTacitApp.getReceiptActivity());
					}
				});
				break;
			case Starbucs:
				externalPaymentId = "";
				if (getCustomerManager().getCustomer() != null) {
					final CustomerCard card = selectCurrentRestaurantSupportedCards();
					if (card != null)
						externalPaymentId = card.getCardId();
				}

				// The Starbucs card is sent under the "GiftCard" payment name, with the id of the
				// gift or loyalty card matched by selectCurrentRestaurantSupportedCards.
				mPaymentData = new PaymentData("GiftCard", externalPaymentId, mTipAmount, getTotalAmount(), mTableCheck.getTableCheckTaxes());
				placeOrder(new PlaceOrderCallback() {
					@Override public void onPlaceOrderCompleted(TableOrder tableOrder, boolean payForOwnItems) {
						ArrayList<OrderMenuItem> orderMenuItems = getIntent().getParcelableArrayListExtra("CHECKED_ITEMS");
						ActivityNav.gotoReceipt(BaseOrderSummaryActivity.this, getMenuType(), getRestaurant(), payForOwnItems,
								tableOrder, orderMenuItems, mPaymentType, mTableCheck, mTacitApp.getReceiptActivity());
					}
				});
				break;
			case Membership:
			payWithMembershipNum();
				break;
		}
	}



	// Order confirmation that applies the given loyalty card amount.
	protected void confirmOrder( final String loyaltyUsedAmount,final LoyaltyCardBalance loyaltyCardBalance) {
		Customer customer = getCustomerManager().getCustomer();
		String requires = Utils.formatProfileRequirements(this, customer, true,
				                                                 getMenuType() == MENU_TYPE_DELIVERY);


		if (requires != null) {
			String msg = String.format(getString(R.string.dialog_you_need_to_specify),
					                          Utils.cropString(customer.getFirst(), MAX_FIRST_NAME_LEN), requires);
			// Same profile check as the other overload, but on success ProfileCompletedAction
			// calls the no-argument confirmOrder, so the loyalty amount and balance passed here
			// are not carried over.
			StartActivityForResultFragment.newInstance(new Intent(this, ProfileActivity.class)
					                                           .putExtra("POPUP_INFO", msg)
					                                           .putExtra("PHONE_NUM_REQUIRED", true)
					                                           .putExtra("DELIVERY_ADDR_REQUIRED",
							                                                     getMenuType() == MENU_TYPE_DELIVERY),
					new ProfileCompletedAction()).setAnimType(
					ActivityNav.AnimType.SlideFromBottomToTop).start(this);

			return;
		}

		String externalPaymentId;
		switch (mPaymentType) {
			case CreditCard:
				if (mKioskMode) {
					final ArrayList<PaymentUnitDouble>
							payments =
							new ArrayList<>(Arrays.asList(new PaymentUnitDouble("Credit", getTotalAmount())));
					mPaymentData =
							new PaymentData(payments, "", mTipAmount, getTotalAmount(),
									mTableCheck.getTableCheckTaxes());
				} else {
					mPaymentData =
							new PaymentData("Credit", "", mTipAmount, getTotalAmount(),
									mTableCheck.getTableCheckTaxes());
				}
				placeOrder(new BaseOrderSummaryActivity.PlaceOrderCallback() {
					@Override
					public void onPlaceOrderCompleted(TableOrder tableOrder, boolean payForOwnItems) {
						ArrayList<OrderMenuItem> orderMenuItems = getIntent().getParcelableArrayListExtra("CHECKED_ITEMS");
						ActivityNav.gotoReceipt(BaseOrderSummaryActivity.this, getMenuType(), getRestaurant(), payForOwnItems,
								tableOrder, orderMenuItems, mPaymentType, mTableCheck, mTacitApp.getReceiptActivity());
					}
				});
				break;
			case Cash:
				switch (getMenuType()) {
					case MENU_TYPE_DELIVERY:
						mPaymentData =
								new PaymentData("PayOnDelivery", "", mTipAmount, getTotalAmount(),
										mTableCheck.getTableCheckTaxes());
						break;
					case MENU_TYPE_TAKE_OUT:
						mPaymentData =
								new PaymentData("PayOnPickUp", "", mTipAmount, getTotalAmount(),
										mTableCheck.getTableCheckTaxes());
						break;
					case MENU_TYPE_DINE_IN:
						mPaymentData =
								new PaymentData("PayWithCash", "", mTipAmount, getTotalAmount(),
										mTableCheck.getTableCheckTaxes());
						break;
					default:
						return;
				}
				placeOrder(new BaseOrderSummaryActivity.PlaceOrderCallback() {
					@Override
					public void onPlaceOrderCompleted(TableOrder tableOrder, boolean payForOwnItems) {
						ArrayList<OrderMenuItem> orderMenuItems = getIntent().getParcelableArrayListExtra("CHECKED_ITEMS");
						ActivityNav.gotoReceipt(BaseOrderSummaryActivity.this, getMenuType(), getRestaurant(), payForOwnItems,
								tableOrder, orderMenuItems, mPaymentType, mTableCheck, mTacitApp.getReceiptActivity());
					}
				});
				break;
			case PayPal:
				// Unlike the no-argument overload, PayPal here also sends the loyalty amount in
				// the PaymentData.
				externalPaymentId = PayPalConfiguration.getClientMetadataId(this);
				mPaymentData =
						new PaymentData("PayPal", externalPaymentId, mTipAmount, getTotalAmount(),
								mTableCheck.getTableCheckTaxes(),loyaltyUsedAmount);
				placeOrder(new BaseOrderSummaryActivity.PlaceOrderCallback() {
					@Override
					public void onPlaceOrderCompleted(TableOrder tableOrder, boolean payForOwnItems) {
						ArrayList<OrderMenuItem> orderMenuItems = getIntent().getParcelableArrayListExtra("CHECKED_ITEMS");
						ActivityNav.gotoReceipt(BaseOrderSummaryActivity.this, getMenuType(), getRestaurant(), payForOwnItems,
								tableOrder, orderMenuItems, mPaymentType, mTableCheck, mTacitApp.getReceiptActivity());
					}
				});
				break;
			case Bitcoin:
				getPaymentManager()
						.getCoinbaseAccessToken(getRestaurant().getId(),
								new RequestStateHandler<CoinbaseAccessToken>(this) {
									@Override
									protected void onSuccess(final CoinbaseAccessToken result) {
										final String accessToken = result.getToken();
										String desc =
												String.format("%s", getRestaurant().getName());
										getPaymentManager().createCoinbaseOrder(accessToken, desc,
												getTotalAmount(), new RequestStateHandler<CoinbaseOrderInfo>(
														BaseOrderSummaryActivity.this
												) {
													@Override
													protected void onSuccess(CoinbaseOrderInfo result) {
														if (result.success()) {
															BitcoinPaymentFragment
																	.newInstance(accessToken,
																			getRestaurant(), result)
																	.show(
																			getSupportFragmentManager(),
																			"BitcoinPayment");
														} else {
															showErrorAlert();
														}
													}
												});
									}
								});
				break;
			case GiftCard:
				externalPaymentId = "";
				// Card chosen by selectCurrentRestaurantSupportedCards; with no customer the
				// external id stays "".
				if (getCustomerManager().getCustomer() != null) {
					final CustomerCard card =
							selectCurrentRestaurantSupportedCards();
					if (card != null)
						externalPaymentId = card.getCardId();
				}

				mPaymentData =
						new PaymentData("GiftCard", externalPaymentId, mTipAmount, getTotalAmount(),
								mTableCheck.getTableCheckTaxes());
				placeOrder(new BaseOrderSummaryActivity.PlaceOrderCallback() {
					@Override
					public void onPlaceOrderCompleted(TableOrder tableOrder, boolean payForOwnItems) {
						ArrayList<OrderMenuItem> orderMenuItems = getIntent().getParcelableArrayListExtra("CHECKED_ITEMS");
						// Refresh the card balances after paying with the card.
						getCustomerManager().getCustomerCardsBalance(getRestaurant(), null);
						ActivityNav.gotoReceipt(BaseOrderSummaryActivity.this, getMenuType(), getRestaurant(), payForOwnItems,
								tableOrder, orderMenuItems, mPaymentType, mTableCheck, mTacitApp.getReceiptActivity());
					}
				});
				break;
			case Starbucs:
				externalPaymentId = "";
				if (getCustomerManager().getCustomer() != null) {
					final CustomerCard card =
							selectCurrentRestaurantSupportedCards();
					if (card != null)
						externalPaymentId = card.getCardId();
				}

				mPaymentData =
						new PaymentData("GiftCard", externalPaymentId, mTipAmount, getTotalAmount(),
								mTableCheck.getTableCheckTaxes());
				placeOrder(new BaseOrderSummaryActivity.PlaceOrderCallback() {
					@Override
					public void onPlaceOrderCompleted(TableOrder tableOrder, boolean payForOwnItems) {
						ArrayList<OrderMenuItem> orderMenuItems = getIntent().getParcelableArrayListExtra("CHECKED_ITEMS");
						ActivityNav.gotoReceipt(BaseOrderSummaryActivity.this, getMenuType(), getRestaurant(), payForOwnItems,
								tableOrder, orderMenuItems, mPaymentType, mTableCheck, mTacitApp.getReceiptActivity());
					}
				});
				break;
			case Membership:
				payWithMembershipNum();
				break;
			case LoyaltyCard:

				// A loyalty amount below the total is paid together with a credit card.
				if (Double.valueOf(loyaltyUsedAmount) < getTotalAmount()) {
					mPaymentData = new PaymentData("Credit", "", mTipAmount, getTotalAmount(),
							mTableCheck.getTableCheckTaxes(),loyaltyUsedAmount);
				}else {
					// The card id is found by matching the balance's card number against the
					// customer's cards.
					externalPaymentId = getExternalPaymentId(loyaltyCardBalance);

					mPaymentData =
							new PaymentData("LoyaltyCard", externalPaymentId, mTipAmount, getTotalAmount(),
									mTableCheck.getTableCheckTaxes(),loyaltyUsedAmount);
				}

				placeOrder(new BaseOrderSummaryActivity.PlaceOrderCallback() {
					@Override
					public void onPlaceOrderCompleted(TableOrder tableOrder, boolean payForOwnItems) {

						ArrayList<OrderMenuItem> orderMenuItems = getIntent().getParcelableArrayListExtra("CHECKED_ITEMS");
                        // Besides the usual arguments, the receipt gets the used amount and the
                        // remaining balance; for example an available 30.0 with "5" used gives
                        // "25.0".
                        ActivityNav.gotoReceipt(BaseOrderSummaryActivity.this, getMenuType(),
								getRestaurant(), payForOwnItems,
								tableOrder,
								orderMenuItems, mPaymentType, mTableCheck,
								String.valueOf(loyaltyUsedAmount),
								String.valueOf(loyaltyCardBalance.getTotalAvailableAmount() - Double.valueOf(loyaltyUsedAmount)),
								mTacitApp.getReceiptActivity());
					}
				});

				break;
		}
	}

	/**
	 * Linear search over the customer's cards; returns the id of the first card whose number
	 * equals the balance's number, or "" when none does.
	 */
	private String getExternalPaymentId(LoyaltyCardBalance loyaltyCardBalance) {
		String externalPaymentId = "";
		List<CustomerCard> cards = getCustomerManager().getCustomer().getCustomerCards();
		for (CustomerCard card : cards) {
			if (card.getNumber()
					.equals(loyaltyCardBalance.getNumber())) {
				externalPaymentId = card.getCardId();
				break;
			}
		}
		return externalPaymentId;
	}


	/**
	 * Subclass hook chosen from the neutral button of the credit card error alert.
	 */
	protected abstract void payWithCache();


	/**
	 * The external id is the id of the customer's membership at the current restaurant, turned
	 * into a string.
	 */
	private void payWithMembershipNum() {
        String externalPaymentId = String.valueOf(getCustomerManager().
			getCustomer().getCurrentRestaurantCustomerMembership(getRestaurant()).getId());
        mPaymentData = new PaymentData("Membership", externalPaymentId, mTipAmount, getTotalAmount(),
                mTableCheck.getTableCheckTaxes());
        placeOrder(new PlaceOrderCallback() {
            @Override
            public void onPlaceOrderCompleted(TableOrder tableOrder, boolean payForOwnItems) {
                ArrayList<OrderMenuItem> orderMenuItems = getIntent().getParcelableArrayListExtra("CHECKED_ITEMS");
                ActivityNav.gotoReceipt(BaseOrderSummaryActivity.this, getMenuType(), getRestaurant(), payForOwnItems,
                        tableOrder, orderMenuItems, mPaymentType, mTableCheck, mTacitApp.getReceiptActivity());
            }
        });
	}

	/**
	 * BitcoinPaymentFragment callback after the Coinbase order completes; only now is the order
	 * placed, with the Coinbase order id as the external payment id.
	 */
	@Override public void onOrderComplete(BitcoinPaymentFragment fragment, CoinbaseOrderInfo orderInfo) {
		mPaymentData = new PaymentData("Bitcoin", orderInfo.getOrderId(), mTipAmount, getTotalAmount(), mTableCheck.getTableCheckTaxes());
		placeOrder(new PlaceOrderCallback() {
			@Override public void onPlaceOrderCompleted(TableOrder tableOrder, boolean payForOwnItems) {
				ArrayList<OrderMenuItem> orderMenuItems = getIntent().getParcelableArrayListExtra("CHECKED_ITEMS");
				ActivityNav.gotoReceipt(BaseOrderSummaryActivity.this, getMenuType(), getRestaurant(), payForOwnItems,
						tableOrder, orderMenuItems, mPaymentType, mTableCheck, mTacitApp.getReceiptActivity());
			}
		});
	}

	/**
	 * Cancelling the Bitcoin dialog places no order and leaves the summary screen as it is.
	 */
	@Override public void onCancel(BitcoinPaymentFragment fragment) {
	}

	/**
	 * Subclasses send mPaymentData and the order to their backend and call the callback with the
	 * result; every branch here assigns mPaymentData before calling it.
	 */
	protected abstract void placeOrder(PlaceOrderCallback callback);

	/**
	 * Called once the order exists; every callback in this class forwards both arguments to
	 * ActivityNav.gotoReceipt.
	 */
	public interface PlaceOrderCallback {
		void onPlaceOrderCompleted(TableOrder tableOrder, boolean payForOwnItems);
	}

	protected abstract ArrayList<OrderMenuItem> getOrderItems();

	/**
	 * Called once in onCreate; the value is cached in mSubtotal and used by calcTips.
	 */
	protected abstract double getSubtotal();

	/**
	 * Buttons of the credit card error alert: positive starts a new card scan, negative closes the
	 * activity, neutral calls payWithCache.
	 */
	@SuppressLint("ParcelCreator")
	public static final class CreditCardErrAction extends AlertFragment.ClickAction<BaseOrderSummaryActivity> {
		@Override public void onClick(BaseOrderSummaryActivity activity, AlertFragment fragment, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Retry credit card scanning.
					CreditCardDataController dataController = activity.createDataController(CreditCardDataController.class);
					dataController.setAction(new CreditCardChosenAction());
					dataController.scanCreditCard(null);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					activity.finish();
					break;
				case DialogInterface.BUTTON_NEUTRAL:
					activity.payWithCache();
					break;
			}
		}
	}

	/**
	 * Reached after a card scan; confirmOrder runs only when the controller delivered card data in
	 * args, and a null args places nothing.
	 */
	public static final class CreditCardChosenAction extends BaseFragmentAction<BaseOrderSummaryActivity, CreditCardDataController> {
		@Override public void onAction(BaseOrderSummaryActivity activity, Fragment targetFragment,
				CreditCardDataController fragment, Bundle args) {
			if (args != null) {
				activity.confirmOrder();
			}
		}
	}

	/** The restaurant's loyalty program name, or "" when it has none. */
	protected String loyaltyProgramName() {
		return getRestaurant().getLoyaltyProgram() != null ? getRestaurant().getLoyaltyProgram().getProgramName() : "";
	}
}
