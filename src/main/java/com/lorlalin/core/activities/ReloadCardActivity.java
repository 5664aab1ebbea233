/*
 * Reloads a customer's stored-value card once, or edits its automatic reload settings, depending
 * on an intent extra. onCreate reads the customer and card from the intent, works out the lowest
 * reload amount and a balance threshold, and starts an asynchronous lookup of the customer's saved
 * payment card before wiring the views. Preset taps, typed entries and the auto reload switch all
 * write into selectedAmount, minBalance and mAutoReloadSettings. The reload and save buttons then
 * hand these values to the customer manager. Results come back through the
 * OnUserCardsChangedListener callbacks, and one API error leads into a secure-page step whose
 * confirmation calls reloadCard again.
 */
package com.lorlalin.core.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.ellaza.asyncrequest.ExecutionStateListener;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Amount;
import com.lorlalin.core.api.model.AutoReloadSettingsBody;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.MaskedCard;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.SecureCardResponse;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.actions.BaseFragmentAction;
import com.lorlalin.core.fragments.controllers.CreditCardDataController;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.WebViewDialog;
import com.lorlalin.core.imageutils.ImageLoader;
import com.lorlalin.core.managers.errors.ApiError;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.ui.widgets.Button;
import com.lorlalin.core.ui.widgets.TextView;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the click listener for every tappable view and as the listener that receives the
 * customer manager's reload and settings outcomes.
 */
public class ReloadCardActivity extends BaseActivity implements
		View.OnClickListener, OnUserCardsChangedListener {

	/**
	 * Intent extra key; when it is true, the screen opens in auto reload mode and, if the card has
	 * auto reload enabled, restores the card's saved amount and threshold.
	 */
	public static final String IS_AUTO_RELOAD = "isAutoReload";

	private static final String FTAG_PROGRESS = "PROGRESS";
	private static final String TAG = ReloadCardActivity.class.getSimpleName();

	/**
	 * Looked up in initView; the two preset rows further down are looked up in
	 * initSelectBalanceView and initSelectUnderBalanceView.
	 */
	private RelativeLayout myCardLayout;
	private RelativeLayout reloadLayout;
	private RelativeLayout autoReloadLayout;
	private LinearLayout selectReloadBalanceLayout;
	private LinearLayout selectUnderBalanceLayout;
	private RelativeLayout addNewCardLayout;
	private RelativeLayout payLayout;
	private LinearLayout contentLayout;
	private RelativeLayout payBalanceLayuot;

	private TextView cardView;
	private TextView cardNumber;

	private TextView setAutoReloadText;
	private TextView reloadAmountText;
	private TextView balance1, balance2, balance3, balance4;
	private TextView underbalance1, underbalance2, underbalance3, underbalance4;
	private TextView reloadbalanceText;
	private TextView minBalanceText;

	private EditText enterAmount;
	private EditText enterUnderBalance;

	private Button reloadBtn;
	private Button saveSettingsBtn;
	
	private Switch autoReloadSwitch;
	private View line;
	private boolean isAutoReloadState;
	/**
	 * Lowest reload amount in whole dollars. It is the first preset and the base of the +5, +10
	 * and +15 presets, and typed thresholds are checked against it as well.
	 */
	private int minAmount;
	
	/** Balance threshold used for the auto reload settings */
	private double minBalance;
	
	/** Reload amount, the amount that should be charged to the card **/ 
	private double selectedAmount;
	
	private Customer mCustomer;
	private CustomerCard mCustomerCard;
	/**
	 * First masked payment card returned for the customer; null until the lookup succeeds.
	 */
	private MaskedCard mCard;

	private AutoReloadSettingsBody mAutoReloadSettings;

	/**
	 * The "Other" entries of the two preset rows; tapping one opens the matching text field.
	 */
	private TextView otherBalance, otherBalanceUnder;
	private Restaurant mSampleRestaurant;
	private TextView mChangeCardTextBtn;

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to the foreground, so the tinted action bar background is set again
		// each time.
		setActionBarBg();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getSupportActionBar();
		// The up arrow is hidden but the home button stays clickable; onOptionsItemSelected closes
		// the activity when it is tapped.
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		
		isAutoReloadState = false;

		setContentView(R.layout.activity_reload_card);

		// Both extras must be present, because the lines below read mCustomerCard's program and
		// auto reload settings directly.
		mCustomer = getIntent().getParcelableExtra( "customer" );
		mCustomerCard = getIntent().getParcelableExtra( "customerCard" );
		
		/**
		 * Ensure the minimum amount is never zero.
		 */
		int amount = (int) mCustomerCard.getPaymentCardProgram().getMinAmount();
		// The cast drops any cents before the zero test, so a program minimum of 7.9 gives 7, and
		// one of 0.4 gives 0, which then becomes 5.
		minAmount = amount == 0 ? 5 : amount;
		// The default threshold is 5.0 whatever minAmount is.
		minBalance = 5.0;
		selectedAmount = minAmount;
		
		/**
		 * mAutoReloadSettings contain the settings that are set by this
		 * activity by user interaction. These are almost the same
		 * as the settings saved in the customer card.
		 */
		mAutoReloadSettings = new AutoReloadSettingsBody(0);
		// Only the threshold and the enabled flag are set here. The reload amount enters the
		// settings only when the user picks one or presses save, which writes both values again.
		mAutoReloadSettings.setBalanceThreshold(minBalance);
		mAutoReloadSettings.setAutoReloadEnabled( mCustomerCard.getAutoReloadSettings().isAutoReloadEnabled() );
		
		/**
		 * Parent activity determines if this activity is launched as an Auto
		 * Reload activity or as a Reload activity. If it is launched as an Auto
		 * Reload activity, then we want to restore the prior state of the auto
		 * reload settings for the selected customer card.
		 */
		if ( getIntent().getExtras().containsKey( IS_AUTO_RELOAD ) ) {
			// Restoring needs two things: the card's auto reload must be enabled and the extra
			// must be true. Otherwise the defaults above stay.
			if ( mCustomerCard.getAutoReloadSettings().isAutoReloadEnabled() && 
					getIntent().getExtras().getBoolean(IS_AUTO_RELOAD, false) ) {
				double reloadAmount = round(mCustomerCard.getAutoReloadSettings().getReloadAmount(),2);
				double balanceThreshold = mCustomerCard.getAutoReloadSettings().getBalanceThreshold();
				// Saved values can only raise the defaults. A saved threshold of 3 leaves
				// minBalance at 5.0, while a saved reload amount of 25.004 rounds to 25.0 and
				// replaces a selectedAmount of 5.
				minBalance = balanceThreshold > minBalance ? balanceThreshold : minBalance;
				selectedAmount = reloadAmount > selectedAmount ? reloadAmount : selectedAmount;
				Log.d(TAG, "onCreate: minBalance = " + minBalance + "  selectedAmount =" + selectedAmount);
			}
		}


		// Starts the payment card lookup. Its callbacks write to payLayout, cardNumber and
		// cardView, which initView looks up below.
		getMaskedCard(mCustomer);
		initView();
		// The reload preset row is always built. The threshold row and auto reload layout are set
		// up only in auto reload mode, or later when the switch is turned on.
		initSelectBalanceView();
		if (getIntent().getBooleanExtra(IS_AUTO_RELOAD, false)) {
			initOnAutoReloadView();
			initSelectUnderBalanceView();
		}
	}
	
	/**
	 * Rounds to the given number of decimal places by scaling with a power of ten: 12.3456 with
	 * places 2 becomes 1234.56, Math.round gives 1235, and dividing back gives 12.35. Negative
	 * places throw.
	 */
	public double round(double value, int places) {
	    if (places < 0) throw new IllegalArgumentException();

	    long factor = (long) Math.pow(10, places);
	    value = value * factor;
	    long tmp = Math.round(value);
	    return (double) tmp / factor;
	}

	/**
	 * Looks up the views used elsewhere, fills the card header, sets hints and tints, and
	 * registers listeners; any handler that touches these fields depends on it having run.
	 */
	private void initView() {		
		myCardLayout = findRelativeLayout(R.id.my_card_layout);
		reloadLayout = findRelativeLayout(R.id.reload_layout);
		autoReloadLayout = findRelativeLayout(R.id.auto_reload_layout);

		addNewCardLayout = findRelativeLayout(R.id.add_card_layout);
		selectReloadBalanceLayout = findLinearLayout(R.id.select_reload_balance_layout);
		selectUnderBalanceLayout = findLinearLayout(R.id.select_under_balance_layout);
		contentLayout = findLinearLayout(R.id.layout);
		payLayout = findRelativeLayout(R.id.pay_layout);
		line = findViewById(R.id.line);
		payBalanceLayuot = findRelativeLayout(R.id.reload_card_with_layout);

		
		reloadAmountText = (TextView) findTextView(R.id.reload_amount_text);
		setAutoReloadText = (TextView) findTextView(R.id.auto_reload_text);
		minBalanceText = (TextView) findTextView(R.id.reload_card_with_balance_text);
		// The threshold is shown as a raw double, so 5.0 appears as "$5.0", unlike the reload
		// amount, which goes through formatDouble.
		minBalanceText.setText("$" + minBalance);
		reloadBtn = (Button) findButton(R.id.reload_card_btn);
		mChangeCardTextBtn = (TextView) findTextView(R.id.change_card_text);
		mChangeCardTextBtn.setOnClickListener(this);
		saveSettingsBtn = (Button) findButton(R.id.save_auto_reload_settings_btn);
		enterAmount = findEditText(R.id.enter_amount);
		enterUnderBalance = findEditText(R.id.enter_under_balance);

		// Both fields use minAmount in their hint as the lowest accepted entry.
		enterUnderBalance.setHint(String.format(
				getString(R.string.reload_activity_enter_amount), "$"
						+ minAmount));
		enterAmount.setHint(String.format(
				getString(R.string.reload_activity_enter_amount), "$"
						+ minAmount));

		
		ImageView customerCardImage = findImageView(R.id.my_card_image_view);
		String imageUrl = ImageUtils.getImage2XFullPath(this, mCustomerCard.getPaymentCardProgram().getImageLink(), Locale.getDefault().getLanguage());
		
		// An empty image URL gets the local holder image; otherwise ImageLoader is given the URL
		// together with a placeholder resource.
		if ( TextUtils.isEmpty(imageUrl) ) {
			customerCardImage.setImageResource(R.drawable.loyalty_holder);
		} else {	
			ImageLoader loader = new ImageLoader(this, R.drawable.loyalty_placeholder);
			loader.DisplayImage( imageUrl, customerCardImage);
		}
		
		TextView myCardText = (TextView) findTextView(R.id.my_card_text);
		myCardText.setText( String.format(getString(R.string.reload_activity_my_card), 
				Utils.getCardMask( mCustomerCard.getNumber() ) ) );

		
		TextView updateTimeText = (TextView) findTextView(R.id.card_update_time_text);
		// The header shows the card balance in the shared amount format, followed by the time of
		// the last balance update.
		updateTimeText.setText( "$" + Utils.getAmountDecimalFormat().format( mCustomerCard.getPaymentCardBalance().getTotalAmount() ) + " -"
				+ String.format( getString(R.string.reload_activity_as_of),
				Utils.getLastCardBalanceUpdateTime(this) ) );


		reloadbalanceText = (TextView) findTextView(R.id.reload_balance_text);

		cardView = (TextView) findTextView(R.id.pay_credit_card_text);
		cardNumber = (TextView) findTextView(R.id.credit_card_number);
		autoReloadSwitch = (Switch) findViewById(R.id.auto_reload_switch);
		
		// The saved state is applied before the checked-change listener is attached further down,
		// so this initial setChecked does not fire that listener.
		autoReloadSwitch.setChecked(mCustomerCard.getAutoReloadSettings().isAutoReloadEnabled());

		// Only the keyboard's done action commits the typed amount; any other action returns false
		// and gets the default handling.
		enterAmount.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(android.widget.TextView v, int actionId,
					KeyEvent event) {
				if (TextUtils.isEmpty(String.valueOf(actionId))) {
					actionId = EditorInfo.IME_ACTION_DONE;
				}
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					setOtherAmount(v);
					return true;
				}
				return false;
			}
		});

		// Same commit rule for the threshold field, which goes to setOtherUnderBalance.
		enterUnderBalance
				.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(android.widget.TextView v, int actionId,
							KeyEvent event) {
						if (TextUtils.isEmpty(String.valueOf(actionId))) {
							actionId = EditorInfo.IME_ACTION_DONE;
						}
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							setOtherUnderBalance(v);
							return true;
						}
						return false;
					}
				});

		// Tints the field background in the accent colour; SRC_IN keeps the drawable's shape and
		// replaces its colour.
		enterAmount
				.getBackground()
				.setColorFilter(
						new PorterDuffColorFilter(getResources().getColor(
								R.color.mgn_accent), PorterDuff.Mode.SRC_IN));

		enterUnderBalance
				.getBackground()
				.setColorFilter(
						new PorterDuffColorFilter(getResources().getColor(
								R.color.mgn_accent), PorterDuff.Mode.SRC_IN));

		addNewCardLayout.setOnClickListener(this);
		reloadbalanceText.setOnClickListener(this);
		reloadBtn.setOnClickListener(this);
		saveSettingsBtn.setOnClickListener(this);
		autoReloadSwitch.setOnClickListener(this);
		minBalanceText.setOnClickListener(this);

		autoReloadSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Turning the switch on builds the threshold presets and enters auto
						// reload mode. Turning it off still calls initOnAutoReloadView, so the
						// layout stays in auto reload mode and only the enabled flag in the
						// settings changes.
						if (isChecked) {
							initSelectUnderBalanceView();
							initOnAutoReloadView();
						} else {
							initOnAutoReloadView();
						}
						mAutoReloadSettings.setAutoReloadEnabled( isChecked );
					}
				});
	}

	/**
	 * Commits a typed reload amount. Empty or unparsable text keeps the current selectedAmount,
	 * which already meets the minimum, so the field simply closes.
	 */
	private void setOtherAmount(android.widget.TextView view) {
		double amount = selectedAmount;
		if (!TextUtils.isEmpty(view.getText().toString())) {
			try {
				// Parsed as a float and then rounded to cents, so "12.345" becomes 12.35.
				amount = round(Float.valueOf(view.getText().toString()), 2);
			} catch (NumberFormatException e) {
				Log.d(TAG, "setOtherAmount: " + e.getMessage());
			}
		}
		// An amount below the minimum shakes the field and leaves it open; with minAmount 5, an
		// entry of 3 is refused.
		if ( amount < minAmount ) {
			Animation shakeAnim = AnimationUtils.loadAnimation(this,
					R.anim.shake);
			enterAmount.startAnimation(shakeAnim);
		} else {
			selectedAmount = amount;
			// An accepted amount slides the field out and the summary row in, re-anchors the pay
			// row, and copies the amount into the auto reload settings.
			reloadbalanceText.setText("$" + formatDouble(selectedAmount));
			enterAmount.setAnimation(outToRightAnimation());
			enterAmount.startAnimation(outToRightAnimation());
			reloadLayout.startAnimation(inFromLeftAnimation());
			reloadLayout.setVisibility(View.VISIBLE);
			enterAmount.setVisibility(View.GONE);
			setPayLayoutView();
		
			mAutoReloadSettings.setReloadAmount(selectedAmount);
			Utils.hideKeyboard(this, view);
		}
		// Whether the entry is accepted or refused, the text is cleared and the hint is reset.
		enterAmount
				.setHint(String.format(
						getString(R.string.reload_activity_enter_amount), "$"
								+ minAmount));
		enterAmount.setText("");
	}
	
	/**
	 * Whole values lose their fractional part, and other values keep Double's own text: 10.0 gives
	 * "10" and 12.5 gives "12.5".
	 */
	private String formatDouble(double amount) {
		String val = String.valueOf(amount);
		if ( amount%1  == 0 ) {
			DecimalFormat decimalFormat = new DecimalFormat("#.#");
			val = decimalFormat.format(amount);
		}
		return val;
	}

	/**
	 * Commits a typed threshold in the same way, but parses it as a double without rounding; empty
	 * or unparsable text keeps minBalance.
	 */
	private void setOtherUnderBalance(android.widget.TextView view) {
		double balance = minBalance;
		if (!TextUtils.isEmpty(view.getText().toString())) {
			try {
				balance = Double.valueOf(view.getText().toString());
			} catch (NumberFormatException e) {
				Log.d(TAG, "setOtherUnderBalance: " + e.getMessage());
			}
		}
		// A threshold below minAmount is refused with a shake; with minAmount 5, an entry of 2
		// stays open.
		if ( balance < minAmount ) {
			Animation shakeAnim = AnimationUtils.loadAnimation(this,
					R.anim.shake);
			enterUnderBalance.startAnimation(shakeAnim);
		} else {
			minBalance = balance;
			minBalanceText.setText("$" + minBalance);
			enterUnderBalance.setAnimation(outToRightAnimation());
			enterUnderBalance.startAnimation(outToRightAnimation());
			payBalanceLayuot.startAnimation(inFromLeftAnimation());
			payBalanceLayuot.setVisibility(View.VISIBLE);
			enterUnderBalance.setVisibility(View.GONE);
			setPayLayoutView();
		
			mAutoReloadSettings.setBalanceThreshold( minBalance );
			Utils.hideKeyboard(this, view);
		}
		// Afterwards the hint shows the current threshold rather than minAmount.
		enterUnderBalance.setHint(String.format(
				getString(R.string.reload_activity_enter_amount), "$"
						+ minBalance));

		enterUnderBalance.setText("");
	}

	/**
	 * Puts the screen into auto reload mode. It sets the auto reload title and label and shows the
	 * save button and both summary rows. It hides the divider, the amount field and the reload
	 * preset row. A second call repeats the same settings.
	 */
	private void initOnAutoReloadView() {
		setTitle(getResources().getString(R.string.manage_card_auto_reload));
		isAutoReloadState = true;
		setAutoReloadText.setText(getString(R.string.reload_activity_auto_reload));

		saveSettingsBtn.setVisibility(View.VISIBLE);
		payBalanceLayuot.setVisibility(View.VISIBLE);
		reloadLayout.setVisibility(View.VISIBLE);
		line.setVisibility(View.GONE);
		enterAmount.setVisibility(View.GONE);
		selectReloadBalanceLayout.setVisibility(View.GONE);

		reloadAmountText
				.setText(getString(R.string.reload_activity_reload_my_card_with));
		
		/** 
		 * Place the content below the Auto Reload Layout, and the Auto Reload
		 * Layout below the card layout
		 */
		RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout
				.getLayoutParams();
		// addRule replaces any earlier BELOW rule on the same params, and setLayoutParams asks for
		// a new layout pass.
		contentParams.addRule(RelativeLayout.BELOW, R.id.auto_reload_layout);
		contentLayout.setLayoutParams(contentParams);

		RelativeLayout.LayoutParams autoReloadParams = (RelativeLayout.LayoutParams) autoReloadLayout
				.getLayoutParams();
		autoReloadParams.addRule(RelativeLayout.BELOW, R.id.my_card_layout);
		autoReloadLayout.setLayoutParams(autoReloadParams);
	}

	/**
	 * Fills the reload preset row with minAmount, +5, +10 and +15 and highlights the entry that
	 * matches selectedAmount. With minAmount 5, a restored 15.0 highlights the third entry and
	 * 22.5 highlights Other.
	 */
	private void initSelectBalanceView() {
		selectReloadBalanceLayout.getBackground().setColorFilter(
				new PorterDuffColorFilter(getResources()
						.getColor(R.color.mgn_accent), PorterDuff.Mode.SRC_IN));
		balance1 = (TextView) findTextView(R.id.balace_1);
		balance2 = (TextView) findTextView(R.id.balace_2);
		balance3 = (TextView) findTextView(R.id.balace_3);
		balance4 = (TextView) findTextView(R.id.balace_4);

		balance1.setText("$" + minAmount);
		balance2.setText("$" + (minAmount + 5));
		balance3.setText("$" + (minAmount + 10));
		balance4.setText("$" + (minAmount + 15));

		otherBalance = (TextView) findTextView(R.id.other_balance_text);

		balance1.setOnClickListener(this);
		balance2.setOnClickListener(this);
		balance3.setOnClickListener(this);
		balance4.setOnClickListener(this);
		otherBalance.setOnClickListener(this);

		// setSelectedAmount also collapses the row into the summary and stores the amount in the
		// settings. If nothing matches and selectedAmount is not above minAmount, the row is left
		// as it is.
		if (minAmount == selectedAmount) {
			setSelectedAmount(balance1);
		} else {
			if (minAmount + 5 == selectedAmount) {
				setSelectedAmount(balance2);
			} else {
				if (minAmount + 10 == selectedAmount) {
					setSelectedAmount(balance3);
				} else {
					if (minAmount + 15 == selectedAmount) {
						setSelectedAmount(balance4);
					} else {
						if (selectedAmount > minAmount) {
							setSelectedAmount(otherBalance);
						}
					}
				}
			}
		}

	}

	/**
	 * Fills the threshold row with the same four values and highlights the one that matches
	 * minBalance. With minAmount 5, the default threshold of 5.0 matches the first entry.
	 */
	private void initSelectUnderBalanceView() {
		selectUnderBalanceLayout.getBackground().setColorFilter(
				new PorterDuffColorFilter(getResources()
						.getColor(R.color.mgn_accent), PorterDuff.Mode.SRC_IN));
		underbalance1 = (TextView) findTextView(R.id.under_balace_1);
		underbalance2 = (TextView) findTextView(R.id.under_balace_2);
		underbalance3 = (TextView) findTextView(R.id.under_balace_3);
		underbalance4 = (TextView) findTextView(R.id.under_balace_4);

		underbalance1.setText("$" + minAmount);
		underbalance2.setText("$" + (minAmount + 5));
		underbalance3.setText("$" + (minAmount + 10));
		underbalance4.setText("$" + (minAmount + 15));

		otherBalanceUnder = (TextView) findTextView(R.id.other_under_balance_text);

		underbalance1.setOnClickListener(this);
		underbalance2.setOnClickListener(this);
		underbalance3.setOnClickListener(this);
		underbalance4.setOnClickListener(this);
		otherBalanceUnder.setOnClickListener(this);

		if (minBalance == minAmount) {
			setSelectUnderBalance(underbalance1);
		} else {
			if (minAmount + 5 == minBalance) {
				setSelectUnderBalance(underbalance2);
			} else {
				if (minAmount + 10 == minBalance) {
					setSelectUnderBalance(underbalance3);
				} else {
					if ( minAmount + 15 == minBalance) {
						setSelectUnderBalance(underbalance4);
					} else {
						if ( minBalance > minAmount ) {
							setSelectUnderBalance(otherBalanceUnder);
						}
					}
				}
			}
		}
	}

	/**
	 * Opens the card scanner through a CreditCardDataController; CreditCardChosenAction receives
	 * the outcome.
	 */
	private void scanCreditCard() {
		CreditCardDataController dataController = this.createDataController(CreditCardDataController.class);
		dataController.setAction(new CreditCardChosenAction());
		dataController.scanCreditCard(null);
	}

	
	/**
	 * Fetches the customer's saved masked cards and shows the first one. Certain API errors switch
	 * the screen to the add-card row instead.
	 */
	private void getMaskedCard(Customer customer) {
		getPaymentManager().getMaskedCardByCustomerId(customer.getId(), new RequestStateHandler<MaskedCard[]>(this) {
			@Override
			protected void onSuccess(MaskedCard[] result) {
				// Only the first card is used, so the array must hold at least one entry.
				mCard = result[0];
				payLayout.setVisibility(View.VISIBLE);
				addNewCardLayout.setVisibility(View.GONE);
				mChangeCardTextBtn.setVisibility(View.VISIBLE);
				
				cardNumber.setText(Utils.getCardMask(mCard));
				cardView.setText(String.format(
						getString(R.string.reload_activity_pay_with),
						mCard.getCardType()));

				// setCompoundDrawables draws using the drawable's bounds, so they are set to its
				// intrinsic size first.
				Drawable image = Utils.getCardImage(getResources(), mCard);
				if (image != null) {
					image.setBounds(0, 0, image.getIntrinsicWidth(),
							image.getIntrinsicHeight());
					cardView.setCompoundDrawables(null, null, image, null);
				}
			}
			
			@Override
			protected void onError(RequestContext rCtx, ResponseError error) {
				ApiError apiException;
				// Three specific API error codes hide the pay row (INVISIBLE keeps its space) and
				// show the add-card row. Every other error goes to the handler's default onError.
				if (error instanceof ApiError
						&& ("ERR100".equals((apiException = (ApiError) error).getCode()) || "ERR016".equals(
								apiException.getCode()) || "ERR031".equals(
								apiException.getCode()))) {
					payLayout.setVisibility(View.INVISIBLE);
					addNewCardLayout.setVisibility(View.VISIBLE);
					mChangeCardTextBtn.setVisibility(View.INVISIBLE);
				} else {
					super.onError(rCtx, error);
				}
				
				if (getCustomerManager().getCustomer() != null
						&& !getCustomerManager().getCustomer().isGuest()
						&& getCustomerManager().getCustomer().hasPayPalInVault()) {
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // Matches the clickable home button enabled in onCreate and closes the screen.
	        case android.R.id.home:
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}	

	/**
	 * Tints the navigation background drawable with the primary colour using SRC_IN and sets it as
	 * the action bar background.
	 */
	private void setActionBarBg() {
		Drawable dr = getResources().getDrawable(
				R.drawable.ic_main_nav_bg_red_2x);

		dr.setColorFilter(new PorterDuffColorFilter(getResources().getColor(
				R.color.mgn_primary), PorterDuff.Mode.SRC_IN));

		getSupportActionBar().setBackgroundDrawable(dr);
	}
	
	/**
	 * Moves a view in from the right
	 * @return
	 */
    private Animation inFromRightAnimation() {
        // RELATIVE_TO_PARENT deltas are fractions of the parent's size: +1.0 starts one full
        // parent width to the right, and 0.0 is the view's own place. Each call builds a new 500
        // ms animation with an accelerating curve, and the other three helpers differ only in
        // their start and end fractions.
        Animation inFromRight = new TranslateAnimation(
            Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
            Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        inFromRight.setDuration(500);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    /**
     * Moves a view off to the left
     * @return
     */
    private Animation outToLeftAnimation() {
        Animation outtoLeft = new TranslateAnimation(
            Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
            Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
        );
        outtoLeft.setDuration(500);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    /**
     * Moves a view in from the left
     * @return
     */
    private Animation inFromLeftAnimation() {
        Animation inFromLeft = new TranslateAnimation(
            Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
            Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        inFromLeft.setDuration(500);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    /**
     * Moves a view off to the right
     * @return
     */
    private Animation outToRightAnimation() {
        Animation outtoRight = new TranslateAnimation(
            Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
            Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        outtoRight.setDuration(500);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }

	
	@Override
	public String getTrackableName() {
		return "ReloadCard";
	}

	/**
	 * Dispatches on the view id. Each preset branch clears the backgrounds of its sibling entries
	 * before the chosen entry receives the selected background.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Tapping the reload summary swaps it back for the preset row.
		if (id == R.id.reload_balance_text) {
			reloadLayout.startAnimation(outToLeftAnimation());
			reloadLayout.setVisibility(View.GONE);
			selectReloadBalanceLayout.startAnimation(inFromRightAnimation());
			selectReloadBalanceLayout.setVisibility(View.VISIBLE);
			setPayLayoutView();

		} else if (id == R.id.change_card_text) {
			ActivityNav.gotoPaymentForResult( this );
		
		} else if (id == R.id.reload_card_with_balance_text) {
			payBalanceLayuot.setAnimation(outToLeftAnimation());
			payBalanceLayuot.setVisibility(View.GONE);
			selectUnderBalanceLayout.setAnimation(inFromRightAnimation());
			selectUnderBalanceLayout.setVisibility(View.VISIBLE);
		
		} else if (id == R.id.add_card_layout) {
			scanCreditCard();
		
		} else if (id == R.id.other_balance_text) {
			selectReloadBalanceLayout.setAnimation(outToLeftAnimation());
			enterAmount.setAnimation(inFromRightAnimation());
			enterAmount.setVisibility(View.VISIBLE);
			enterAmount.requestFocus();
			selectReloadBalanceLayout.setVisibility(View.GONE);
			Utils.showKeyboard(this, enterAmount);
			setPayLayoutView();
		
		} else if (id == R.id.reload_card_btn) {
			// If a customer is in session without the saved-card flag, the card scanner opens and
			// no reload starts. In every other case, reloadCard runs.
			if (getCustomerManager().getCustomer() != null
					&& !getCustomerManager().getCustomer().hasCardInVaultFlag()) {

				scanCreditCard();
				return;
			}
			reloadCard();
		
		} else if (id == R.id.save_auto_reload_settings_btn) {
			showProgressDialog();
			
			// Both values are copied again so the request carries the amount and threshold
			// restored in onCreate even if the user changed nothing, because those restored values
			// were never written into the settings.
			mAutoReloadSettings.setReloadAmount(selectedAmount);
			mAutoReloadSettings.setBalanceThreshold(minBalance);
			getCustomerManager().autoReloadCustomerCard( Utils.getSampleRestaurant(this),  mCustomerCard, mAutoReloadSettings, this);
		
		} else if (id == R.id.balace_1) {
			balance2.setBackground(null);
			balance3.setBackground(null);
			balance4.setBackground(null);
			otherBalance.setBackground(null);
			setSelectedAmount(balance1);
		
		} else if (id == R.id.balace_2) {
			balance3.setBackground(null);
			balance1.setBackground(null);
			balance4.setBackground(null);
			otherBalance.setBackground(null);
			setSelectedAmount(balance2);
		
		} else if (id == R.id.balace_3) {
			balance2.setBackground(null);
			balance1.setBackground(null);
			balance4.setBackground(null);
			otherBalance.setBackground(null);
			setSelectedAmount(balance3);
		
		} else if (id == R.id.balace_4) {
			balance2.setBackground(null);
			balance1.setBackground(null);
			balance3.setBackground(null);
			otherBalance.setBackground(null);
			setSelectedAmount(balance4);
		
		} else if (id == R.id.under_balace_1) {
			underbalance2.setBackground(null);
			underbalance3.setBackground(null);
			underbalance4.setBackground(null);
			otherBalanceUnder.setBackground(null);
			// The threshold presets pass the tapped view itself to setSelectUnderBalance.
			setSelectUnderBalance((TextView) view);
		
		} else if (id == R.id.under_balace_2) {
			underbalance1.setBackground(null);
			underbalance3.setBackground(null);
			underbalance4.setBackground(null);
			otherBalanceUnder.setBackground(null);
			setSelectUnderBalance((TextView) view);
		
		} else if (id == R.id.under_balace_3) {
			underbalance2.setBackground(null);
			underbalance1.setBackground(null);
			underbalance4.setBackground(null);
			otherBalanceUnder.setBackground(null);
			setSelectUnderBalance((TextView) view);
		
		} else if (id == R.id.under_balace_4) {
			underbalance2.setBackground(null);
			underbalance3.setBackground(null);
			underbalance1.setBackground(null);
			otherBalanceUnder.setBackground(null);
			setSelectUnderBalance((TextView) view);

		} else if (id == R.id.other_under_balance_text) {
			underbalance2.setBackground(null);
			underbalance3.setBackground(null);
			underbalance4.setBackground(null);
			underbalance1.setBackground(null);
			Utils.showKeyboard(this, enterUnderBalance);
			selectUnderBalanceLayout.setAnimation(outToLeftAnimation());
			enterUnderBalance.setAnimation(inFromRightAnimation());
			enterUnderBalance.setVisibility(View.VISIBLE);
			enterUnderBalance.requestFocus();
			selectUnderBalanceLayout.setVisibility(View.GONE);
			setPayLayoutView();
		}

	}

	/**
	 * Charges selectedAmount to the card through the customer manager, with this activity
	 * receiving the outcome. If there is no card, nothing happens and no progress dialog appears.
	 */
	protected void reloadCard() {
		if (mCustomerCard != null) {
			showProgressDialog();

			mSampleRestaurant = Utils.getSampleRestaurant(this);
			getCustomerManager().reloadCustomerCard(mSampleRestaurant, mCustomerCard,
					new Amount(selectedAmount), this);
		
		}
	}

	/**
	 * Marks a preset as selected and, unless it is Other, parses the text after the leading
	 * currency sign, so "$15" gives 15.0. For Other, the current selectedAmount stays. The row
	 * then collapses into the summary and the amount goes into the settings.
	 */
	private void setSelectedAmount(TextView view) {
		view.setBackground(getResources().getDrawable(
				R.drawable.selected_bg_balance));
		if (!view.getText().toString().equals(
				getString(R.string.reload_activity_other))) {
			selectedAmount = Double.valueOf(view.getText().toString()
					.substring(1));
		}

		reloadbalanceText.setText("$" + formatDouble(selectedAmount));
		reloadLayout.setAnimation(inFromLeftAnimation());
		selectReloadBalanceLayout.setAnimation(outToRightAnimation());
		reloadLayout.setVisibility(View.VISIBLE);
		selectReloadBalanceLayout.setVisibility(View.GONE);

		
		mAutoReloadSettings.setReloadAmount(selectedAmount);
		setPayLayoutView();

	}

	private void setSelectUnderBalance(TextView view) {
		view.setBackground(getResources().getDrawable(
				R.drawable.selected_bg_balance));

		if (!view.getText().toString().equals(
				getString(R.string.reload_activity_other))) {
			// Parsed as an int, so the preset texts must be whole numbers; they are, because
			// minAmount is an int.
			minBalance = Integer.valueOf(view.getText().toString().substring(1));
		}

		minBalanceText.setText("$" + minBalance);
		payBalanceLayuot.setVisibility(View.VISIBLE);
		selectUnderBalanceLayout.setVisibility(View.GONE);

		mAutoReloadSettings.setBalanceThreshold(minBalance);
		setPayLayoutView();
	}

	/**
	 * Keeps the pay row anchored below the content block, whose height changes as rows are swapped
	 * in and out.
	 */
	private void setPayLayoutView() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) payLayout
				.getLayoutParams();
		params.addRule(RelativeLayout.BELOW, R.id.layout);
		payLayout.setLayoutParams(params);

	}

	private void showProgressDialog() {
		Utils.showProgressDialog(this);
	}

	private void hideProgressDialog() {
		Utils.hideProgressDialog(this);
	}

	/**
	 * This callback and the card-updated and card-removed callbacks below only dismiss the
	 * progress dialog; onUserCardsAdded is the one that finishes with a result.
	 */
	@Override
	public void onUserCardsChanged(Customer customer) {
		hideProgressDialog();
	}

	@Override
	public void onUserBalanceChanged(PaymentCardBalance result) {
	}

	@Override
	public void onError(ResponseError error) {
		// Every error dismisses the dialog first.
		hideProgressDialog();

        // One specific API code, with a customer in session, starts the secure-page step instead
        // of an alert. A null error shows nothing.
        if (error instanceof ApiError && "ERR137".equalsIgnoreCase(((ApiError) error).getCode())
                && getCustomerManager().getCustomer() != null) {
            secure();
            return;
        }

		if (error != null) {
			AlertFragment.newInstance(error.getLocalizedMessage()).show(this);
		}
	}

    /**
     * Requests a secure page for the customer, the card program and selectedAmount. If the
     * response allows payment without a form, the reload is retried at once. If it carries an HTML
     * form, WebViewDialog shows it and onActivityResult retries after confirmation. A missing form
     * brings up an alert, and a null response does nothing.
     */
    private void secure() {
		int programId = mCustomerCard.getPaymentCardProgram().getProgramId();
		getOrderManager().getSecurePageByProgram(getCustomerManager().getCustomer().getId(), programId, selectedAmount, new ExecutionStateListener<>(new RequestStateHandler<SecureCardResponse>(ReloadCardActivity.this) {
			@Override
			protected void onSuccess(SecureCardResponse result) {
				if (result != null) {
					if(!result.isProceedPaymentWithoutForm()){
						String html = result.getHtmlForm();
						if (html != null) {
							Intent intent = new Intent(ReloadCardActivity.this, WebViewDialog.class);
							intent.putExtra("html", html);
							startActivityForResult(intent, 2300);
						} else {
							AlertFragment.newInstance("3-D Secure Protocol is not supported for your credit card.").show(ReloadCardActivity.this);
						}
					} else {
						reloadCard();
					}
				}
			}

			@Override
			protected void onError(RequestContext rCtx, ResponseError error) {
				if (error != null) {
					AlertFragment.newInstance(error.getLocalizedMessage()).show(ReloadCardActivity.this);
				}
			}
		}));
	}

	@Override
	public void onUserCardUpdated(CustomerCard card, PaymentCardBalance result) {
		hideProgressDialog();
	}

	@Override
	public void onUserCardRemoved(CustomerCard card, PaymentCardBalance result,
			List<CustomerCard> newCardList) {
		hideProgressDialog();
	}

	/**
	 * A payment-method change fetches the masked card again. For any other request, a
	 * RESULT_SECURE_CONFIRMED result retries the reload, because that branch checks only the
	 * result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PAYMENT_CHANGE) {
			/**
			 * A new payment method was selected, so we retrieve the masked card
			 * from the PaymentManager and continue processing.
			 */
			getMaskedCard(mCustomer);
		
		} else if (resultCode == WebViewDialog.RESULT_SECURE_CONFIRMED) {
            reloadCard();
        }
	}
	
	/**
	 * Static action handed to the card scanner; it receives the activity as a parameter. Null args
	 * mean no card came back, and the customer is warned only if they still have no saved card.
	 * Otherwise the masked card is fetched again for the session customer.
	 */
	public static final class CreditCardChosenAction extends
			BaseFragmentAction<ReloadCardActivity, CreditCardDataController> {

		@Override
		public void onAction(ReloadCardActivity activity, Fragment targetFragment, CreditCardDataController fragment, Bundle args) {
			if (args == null) {
				Customer customer = activity.getCustomerManager().getCustomer();

				if (!customer.hasCardInVaultFlag()) {
					AlertFragment.newInstance(
							activity.getResources().getString(
									R.string.enter_valid_card)).show(
							activity);

				}
			} else {
				activity.getMaskedCard(activity.getCustomerManager()
						.getCustomer());
			}
		}

	}

	/**
	 * Receives the updated card. It refreshes the session customer's copy, carries the enabled
	 * flag over to mCustomerCard, returns RESULT_OK with the new balance and closes the screen.
	 * The hideProgressDialog call after finish still runs, since finish only schedules the close.
	 */
	@Override
	public void onUserCardsAdded(Customer customer, CustomerCard paymentCard) {
		Intent returnIntent = new Intent();
		
		/** Update the card on the Customer object that is in the local session. */	
		getCustomerManager().getCustomer().updateCustomerCard(paymentCard);
		
		/** Set the new Auto Reload Setting values */
		mCustomerCard.getAutoReloadSettings().setAutoReloadEnabled(paymentCard.getAutoReloadSettings().isAutoReloadEnabled());
		
		/**
		 * Set result of the activity with the updated card balance.
		 */
		returnIntent.putExtra("result11", "reload");
		// The cast requires PaymentCardBalance to implement Parcelable.
		returnIntent.putExtra("transfered_balance", (Parcelable) paymentCard.getPaymentCardBalance());

		setResult(RESULT_OK, returnIntent);
		finish();
		hideProgressDialog();
	}
	
}
