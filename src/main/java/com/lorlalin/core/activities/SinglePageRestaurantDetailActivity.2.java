package com.lorlalin.core.activities;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.AvailabilitySchedule;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.fragments.CardFragment;
import com.lorlalin.core.fragments.DiscountFragment;
import com.lorlalin.core.fragments.EventFragment;
import com.lorlalin.core.fragments.LeftSlideFragment;
import com.lorlalin.core.fragments.controllers.BarcodeController;
import com.lorlalin.core.fragments.controllers.DataControllerFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragmentV2;
import com.lorlalin.core.fragments.dialogs.ShowEditCardDialog;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.datasource.RestaurantDetailDataSource;
import com.lorlalin.core.managers.handlers.CreditCardChoosenListener;
import com.lorlalin.core.managers.handlers.OnUserMembershipCardsChangedListener;
import com.lorlalin.core.managers.handlers.OnUserSignin;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.RestaurantUtils;
import com.lorlalin.core.utils.Utils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Restaurant detail screen with the order-type buttons, the gift card panel and the side drawer.
 * It also serves as the callback target for the dialogs and fragments it implements.
 */
public class SinglePageRestaurantDetailActivity extends BaseRestaurantActivity implements View.OnClickListener,
		DataControllerFragment.ActionHandler, EditTextDialogFragment.Callback, OnUserCardsChangedListener,
		OnUserSignin, CreditCardChoosenListener, OnUserMembershipCardsChangedListener,
		EditTextDialogFragmentV2.EditTextDialogFragment2Listener, EventFragment.EventFragmentLister,
		DiscountFragment.DiscountFragmentListener, CardFragment.CardFragmentListener,
		ShowEditCardDialog.ShowEditCardDialogEditListener,
		LeftSlideFragment.LeftSlideFragmentListener {

	private DisplayImageOptions mOptions;
	private Handler mHandler;
	private Runnable mRunnable;
	private boolean mIsRunning;

	private boolean mMenuShown;

	private RestaurantDetailDataSource mDataSource;

	private RelativeLayout mStarBucsLayout;
	private LinearLayout mStarBucsImage;
	private LinearLayout mNoStarbucsLayout;
	private ImageView starbucsCardView;
	private RelativeLayout cardImageGreen;
	private TextView mBalanceView;
	private CustomerCard mCurrentRestaurantSupportedCard;
	private LinearLayout mBalanceLay;

	private boolean mShowPayButton = true;

	public static boolean isActive = false;

	public void showHideSingleOrderFlowsButtons(List<Integer> menuTypes){
		findViewById(R.id.plus_control_icn).setVisibility(View.GONE);

		LinearLayout singleLay = (LinearLayout)findViewById(R.id.single_flow_lay);
		ImageView orderTypeTakeOutIcon = (ImageView)findViewById(R.id.take_out_image_single_flow);
		ImageView orderTypeDineInIcon = (ImageView)findViewById(R.id.dine_in_image_single_flow);
		ImageView orderTypeDeliveryIcon = (ImageView)findViewById(R.id.delivery_image_single_flow);
		ImageView orderTypePayIcon = (ImageView)findViewById(R.id.pay_icon_image_single_flow);
		LinearLayout dineIn = (LinearLayout)findViewById(R.id.dine_in_layout_single_flow);
		LinearLayout deliveryL = (LinearLayout)findViewById(R.id.delivery_layout_single_flow);
		LinearLayout takeOut = (LinearLayout)findViewById(R.id.take_out_layout_single_flow);
		RelativeLayout pay = (RelativeLayout) findViewById(R.id.layout_pay_button_single);

		// One Drawable instance becomes the background of all four buttons, so the single
		// brand-colour filter tints every one of them.
		Drawable drawable1 = getResources().getDrawable(R.drawable.order_button_round);
		drawable1.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));
		dineIn.setBackground(drawable1);
		deliveryL.setBackground(drawable1);
		takeOut.setBackground(drawable1);
		pay.setBackground(drawable1);
		dineIn.setOnClickListener(this);
		deliveryL.setOnClickListener(this);
		takeOut.setOnClickListener(this);
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BarcodeController barcodeController = createDataController(BarcodeController.class);
				barcodeController.showBarcode();
			}
		});


		// Sizes scale with display width and are truncated to int. For a 1080 px width, dine-in is
		// 1080/2.6 = 415 wide and 415.38/2.63 = 157 high.
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) dineIn.getLayoutParams();
		p.width = (int)(Utils.getDisplayWidth(this) / 2.6);
		p.height = (int)(Utils.getDisplayWidth(this) / 2.6 / 2.63);
		dineIn.setLayoutParams(p);

		// The other three buttons use a third of the width. For 1080 px that is 360 wide and
		// 360/2.63 = 136 high.
		LinearLayout.LayoutParams p12 = (LinearLayout.LayoutParams) pay.getLayoutParams();
		p12.width = (int)(Utils.getDisplayWidth(this) / 3.0);
		p12.height = (int)(Utils.getDisplayWidth(this) / 3.0 / 2.63);
		pay.setLayoutParams(p12);

		LinearLayout.LayoutParams p11 = (LinearLayout.LayoutParams) deliveryL.getLayoutParams();
		p11.width = (int)(Utils.getDisplayWidth(this) / 3.0);
		p11.height = (int)(Utils.getDisplayWidth(this) / 3.0 / 2.63);
		deliveryL.setLayoutParams(p11);

		p11 = (LinearLayout.LayoutParams) takeOut.getLayoutParams();
		p11.width = (int)(Utils.getDisplayWidth(this) / 3.0);
		p11.height = (int)(Utils.getDisplayWidth(this) / 3.0 / 2.63);
		takeOut.setLayoutParams(p11);

		// Icons get a third of the width divided by 4.83, then by 1.45 for height. For 1080 px
		// that is 74 x 51.
		LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) orderTypeTakeOutIcon.getLayoutParams();
		p1.width = (int)(Utils.getDisplayWidth(this) / 3.0 / 4.83);
		p1.height = (int)(Utils.getDisplayWidth(this) / 3.0 / 4.83 / 1.45);
		orderTypeTakeOutIcon.setLayoutParams(p1);

		p1 = (LinearLayout.LayoutParams) orderTypeDineInIcon.getLayoutParams();
		p1.width = (int)(Utils.getDisplayWidth(this) / 3.0 / 4.83);
		p1.height = (int)(Utils.getDisplayWidth(this) / 3.0 / 4.83 / 1.45);
		orderTypeDineInIcon.setLayoutParams(p1);

		p1 = (LinearLayout.LayoutParams) orderTypeDeliveryIcon.getLayoutParams();
		p1.width = (int)(Utils.getDisplayWidth(this) / 3.0 / 4.83);
		p1.height = (int)(Utils.getDisplayWidth(this) / 3.0 / 4.83 / 1.45);
		orderTypeDeliveryIcon.setLayoutParams(p1);


		TextView orderTypeDineinTxt = findTextView(R.id.dine_in_text_single_flow);
		TextView orderTypeTakeoutTxt = findTextView(R.id.take_out_text_single_flow);
		TextView orderTypeDeliveryTxt = findTextView(R.id.delivery_text_single_flow);
		TextView payTypeDeliveryTxt = findTextView(R.id.pay_button_text_single);

		assert orderTypeTakeOutIcon != null;
		assert orderTypeDineInIcon != null;
		assert orderTypeDeliveryIcon != null;
		if (getTacitApp().getSettings().getOrderFlowTextOnly()){
			orderTypeTakeOutIcon.setVisibility(View.GONE);
			orderTypeDineInIcon.setVisibility(View.GONE);
			orderTypeDeliveryIcon.setVisibility(View.GONE);
		}
		else{
			orderTypeTakeOutIcon.setVisibility(View.VISIBLE);
			orderTypeDineInIcon.setVisibility(View.VISIBLE);
			orderTypeDeliveryIcon.setVisibility(View.VISIBLE);

			orderTypeDineinTxt.setSingleLine();
			orderTypeTakeoutTxt.setSingleLine();
			orderTypeDeliveryTxt.setSingleLine();
			payTypeDeliveryTxt.setSingleLine();
		}

		View takeOutToggle = findViewById(R.id.take_out_layout_single_flow);
		View deliveryToggle = findViewById(R.id.delivery_layout_single_flow);
		View inRestaurantToggle = findViewById(R.id.dine_in_layout_single_flow);

		View takeOutToggleMain = findViewById(R.id.take_out_layout_main_single_flow);
		View deliveryToggleMain = findViewById(R.id.delivery_layout_main_single_flow);
		View inRestaurantToggleMain = findViewById(R.id.dine_in_layout_main_single_flow);
		View payToggleMain = findViewById(R.id.layout_pay_button_single);

		List<Menu> takeout = new ArrayList<>();
		List<Menu> delivery = new ArrayList<>();

		ImageView imageViewClockTakeOut = (ImageView)findViewById(R.id.take_out_clock_single_flow);
		ImageView imageViewClockDelivery = (ImageView)findViewById(R.id.delivery_prep_clock_single_flow);

		// Menu type 1 is take-out, 2 is delivery and 3 is in-restaurant or quick order. Other
		// values are ignored. Each toggle is shown only if the restaurant preference allows it.
		for (Integer menuType : menuTypes) {

			switch (menuType) {
				case 1:
					if (getRestaurant().getPreferences().getTakeOutFlag()) {
						takeOutToggle.setOnClickListener(this);
						takeOutToggle.setVisibility(View.VISIBLE);
						takeOutToggleMain.setVisibility(View.VISIBLE);
						takeout = RestaurantUtils.getFilteredMenus(getOrderManager(), getRestaurant(), menuType, false);
					}
					break;
				case 2:
					if (getRestaurant().getPreferences().getDeliveryFlag()) {
						deliveryToggle.setOnClickListener(this);
						deliveryToggle.setVisibility(View.VISIBLE);
						deliveryToggleMain.setVisibility(View.VISIBLE);
						delivery = RestaurantUtils.getFilteredMenus(getOrderManager(), getRestaurant(), menuType, false);
					}
					break;
				case 3:
					if (getRestaurant().getPreferences().getInRestaurantOrderFlag() || getRestaurant().getPreferences().getQuickOrderFlag()) {
						inRestaurantToggle.setOnClickListener(this);
						inRestaurantToggle.setVisibility(View.VISIBLE);
						inRestaurantToggleMain.setVisibility(View.VISIBLE);
					}


					// With quick order but no in-restaurant ordering, the dine-in label is
					// replaced by the quick-order type name, once full restaurant info is loaded.
					if (getRestaurant().isAllInfoLoaded() && !getRestaurant().getPreferences().getInRestaurantOrderFlag()) {
						((TextView)inRestaurantToggle.findViewById(R.id.dine_in_text_single_flow)).setText(getRestaurant().getQuickOrderType().toString());
					}
					break;
				default:
					break;
			}
		}

		// The pay button needs both the restaurant's pay-at-counter preference and mShowPayButton.
		if (getRestaurant().getPreferences().getPayAtCounterFlag() && mShowPayButton) {
			payToggleMain.setVisibility(View.VISIBLE);
			pay.setVisibility(View.VISIBLE);
		}

		// When a variable lead time is set for type 1, both prep-time labels are hidden, the
		// delivery one included.
		if(getRestaurant().getVarLeadTime(1))
		{
			View takeoutPrepTimeLbl = findViewById(R.id.take_out_prep_time_lbl);
			View deliveryPrepTimeLbl = findViewById(R.id.delivery_prep_time_lbl);
			takeoutPrepTimeLbl.setVisibility(View.GONE);
			deliveryPrepTimeLbl.setVisibility(View.GONE);
		}
		else {

			View takeoutPrepTimeLbl = findViewById(R.id.take_out_prep_time_lbl);
			takeoutPrepTimeLbl.getBackground().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));
			View deliveryPrepTimeLbl = findViewById(R.id.delivery_prep_time_lbl);
			deliveryPrepTimeLbl.getBackground().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));
			TextView takeoutPrepTimeLblTv = (TextView) findViewById(R.id.take_out_prep_time_lbl_tv);
			TextView deliveryPrepTimeLblTv = (TextView) findViewById(R.id.delivery_prep_time_lbl_tv);

			Date nearestAvailableTimeTakeOut = null;
			if (takeout!=null && !takeout.isEmpty()) {
				List<AvailabilitySchedule> availabilitySchedules = takeout.get(0).getAvailabilitySchedule();
				List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(getRestaurant(), availabilitySchedules);
				nearestAvailableTimeTakeOut = RestaurantUtils.getNearestAvailableTime(getRestaurant(), timeFrames);
			}

			for (Menu m : takeout) {
				List<AvailabilitySchedule> availabilitySchedules = m.getAvailabilitySchedule();
				List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(getRestaurant(), availabilitySchedules);
				Date nearestAvailableTime = RestaurantUtils.getNearestAvailableTime(getRestaurant(), timeFrames);

				// The first menu seeds the minimum and is compared again in the loop, which leaves
				// the result unchanged. The result is the earliest time across all take-out menus.
				// With an empty list it stays null and the label is hidden below.
				if (nearestAvailableTime.compareTo(nearestAvailableTimeTakeOut) < 0) {
					nearestAvailableTimeTakeOut = nearestAvailableTime;
				}
			}

			// A Date holds an instant, so the restaurant time zone here does not change the value
			// of now. Both comparisons below are between instants.
			Calendar c = new GregorianCalendar(getRestaurant().getTimeZone());
			Date now = c.getTime();

			if (nearestAvailableTimeTakeOut == null) {
				takeoutPrepTimeLbl.setVisibility(View.GONE);
			} else {

				// If now is past the earliest opening, the label shows the preparation increment.
				// If the menus open later, it shows that opening time and hides the clock icon.
				// When the two are exactly equal, the label keeps whatever visibility it had.
				if (now.compareTo(nearestAvailableTimeTakeOut) > 0) {
					takeoutPrepTimeLbl.setVisibility(View.VISIBLE);
					takeoutPrepTimeLblTv.setText(String.format(getResources().getString(R.string.takes), getRestaurant().getPickUpTimeIncrement(1)));
				} else if (now.compareTo(nearestAvailableTimeTakeOut) < 0) {
					takeoutPrepTimeLbl.setVisibility(View.VISIBLE);
					takeoutPrepTimeLblTv.setText(String.format(getResources().getString(R.string.after), Utils.formatHumanTime(getRestaurant().getTimeZone(), nearestAvailableTimeTakeOut)));
					imageViewClockTakeOut.setVisibility(View.GONE);
				}
			}

			Date nearestAvailableTime = null;
			if (delivery!=null && !delivery.isEmpty()) {
				List<AvailabilitySchedule> availabilitySchedules = delivery.get(0).getAvailabilitySchedule();
				List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(getRestaurant(), availabilitySchedules);
				nearestAvailableTime = RestaurantUtils.getNearestAvailableTime(getRestaurant(), timeFrames);
			}

			for (Menu m : delivery) {
				List<AvailabilitySchedule> availabilitySchedules = m.getAvailabilitySchedule();
				List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(getRestaurant(), availabilitySchedules);
				Date nearest = RestaurantUtils.getNearestAvailableTime(getRestaurant(), timeFrames);
				// Same earliest-time search as for take-out, over the delivery menus, using
				// increment type 2 instead of 1.
				if (nearest.compareTo(nearestAvailableTime) < 0) {
					nearestAvailableTime = nearest;
				}
			}

			if (nearestAvailableTime == null) {
				deliveryPrepTimeLbl.setVisibility(View.GONE);
			} else {
				if (now.compareTo(nearestAvailableTime) > 0) {
					deliveryPrepTimeLbl.setVisibility(View.VISIBLE);
					deliveryPrepTimeLblTv.setText(String.format(getResources().getString(R.string.takes), getRestaurant().getPickUpTimeIncrement(2)));
				} else if (now.compareTo(nearestAvailableTime) < 0) {
					deliveryPrepTimeLbl.setVisibility(View.VISIBLE);
					deliveryPrepTimeLblTv.setText(String.format(getResources().getString(R.string.after), Utils.formatHumanTime(getRestaurant().getTimeZone(), nearestAvailableTime)));
					imageViewClockDelivery.setVisibility(View.GONE);
				}
			}

		}
	}

	private void openEditDialog() {
		String defaultText = "";
		String mask = "";
		String title = getResources().getString(R.string.enter_starbucks_card_number);
		String positiveBtnText = getResources().getString(R.string.save);
		// A gift program restaurant id of -1 leaves the input mask empty.
		if (getRestaurant().getGiftProgram().getRestaurantId() != -1)
			mask = getRestaurant().getGiftProgram().getCardNumberFormat();

		// Prefills the dialog with the supported card's number, formatted, when the signed-in
		// customer has any cards.
		if(getCustomerManager().getCustomer() != null && getCustomerManager().getCustomer().getCustomerCards().size() != 0){
			CustomerCard card = selectCurrentRestaurantSupportedCards(getCustomerManager().getCustomer().getCustomerCards());
			if(card != null)
				defaultText = Utils.toCreditCardFormat(card.getNumber());
		}
		EditTextDialogFragment dialogFragment = EditTextDialogFragment.newInstance(title,
				defaultText,
				mask,
				positiveBtnText,
				"",
				false,
				true);
		dialogFragment.setDisplayCloseIcon(true);
		dialogFragment.show(this);
	}

	private void updateUserCards() {
		// The null check must come first, because getRestaurantId is called on the gift program
		// below.
		if(getRestaurant().getGiftProgram() == null || !getTacitApp().getName().equals("Tap2eat")){
			mStarBucsLayout.setVisibility(View.GONE);
			return;
		}

		if (getRestaurant().getGiftProgram().getRestaurantId() != -1) {
			CustomerServiceManager customerManager = getCustomerManager();
			if(customerManager.getCustomer() != null){
				mStarBucsLayout.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.pxToDp(this, 180), Utils.pxToDp(this, 115));
				cardImageGreen.setLayoutParams(lp);
				List<CustomerCard> cards = customerManager.getCustomer().getCustomerCards();
				if(cards == null || cards.size() == 0){
					mStarBucsImage.setVisibility(View.GONE);
					mNoStarbucsLayout.setVisibility(View.VISIBLE);
				}
				else {
					// Starts a balance request with this activity as listener. The balance shown
					// below is whatever the customer object already holds.
					getCustomerManager().getCustomerCardsBalance(getRestaurant(), this);
					RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) starbucsCardView.getLayoutParams();
					params1.width = Utils.pxToDp(this, 70);
					params1.height = Utils.pxToDp(this, 50);
					starbucsCardView.setLayoutParams(params1);
					ImageLoader.getInstance().displayImage(ImageUtils.getImageL2XFullPath(this, getRestaurant().getLogoDigitalAssets()), starbucsCardView, mOptions);
					mCurrentRestaurantSupportedCard = selectCurrentRestaurantSupportedCards(cards);
					PaymentCardBalance currentBalance = selectCurrentRestaurantCardBalance(customerManager.getCustomer().getCustomerCardsBalance());
					// The balance row shows only for a non-negative total amount, but the text
					// displays the available amount.
					if (currentBalance.getTotalAmount() >= 0) {
						mBalanceLay.setVisibility(View.VISIBLE);
						mBalanceView.setText("$" + String.valueOf(currentBalance.getTotalAvailableAmount()));
					}
					else {
						mBalanceLay.setVisibility(View.GONE);
					}
					mStarBucsImage.setVisibility(View.VISIBLE);
				}
			}
		} else {
			mStarBucsImage.setVisibility(View.GONE);
			mNoStarbucsLayout.setVisibility(View.VISIBLE);
		}
	}


	void setNavigationLayoutWidht(){
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		LinearLayout leftNavigationLayout = (LinearLayout)findViewById(R.id.nav_view);
		// The drawer takes 80 percent of the screen width and the full height. For 1080 px that is
		// 864 px.
		DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(
				(int) (width*0.8), height, Gravity.START);
		leftNavigationLayout.setLayoutParams(params);


	}
	DrawerLayout drawerLayout;


	@Override
	protected void onResume() {
		super.onResume();

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		LeftSlideFragment leftSlideMenu = new LeftSlideFragment();
		leftSlideMenu.setDrawerLayout(drawerLayout);
		drawerLayout.closeDrawers();

		findViewById(R.id.manage_flows).setVisibility(View.GONE);


		// The listener added here is removed in onPause, so it is registered only while the
		// activity is in the foreground.
		mDataSource.addListener(mDataSourceHandler);

		String accessCodeID = Utils.getAccessCodeID(this);

		// A stored access code id closes this screen with result 112211. It is cleared first, so
		// the next resume does not finish again.
		if(accessCodeID != null && !accessCodeID.isEmpty()){
			Utils.saveAccessCodeID(this, "");
			setResult(112211);
			finish();
		}


	}

	@Override
	protected void onPause() {
		// The slider callback is removed before pausing so it does not keep firing while hidden.
		// onRestart starts it again.
		if (mIsRunning) {
			mHandler.removeCallbacks(mRunnable);
			mIsRunning = false;
		}
		isActive = false;

		super.onPause();

		mDataSource.removeListener(mDataSourceHandler);

		// Restaurant data is cached only when the activity is really finishing and the restaurant
		// has at least one discount.
		if (isFinishing()) {
			Restaurant restaurant = getRestaurant();
			if (restaurant != null && !restaurant.getDiscounts().isEmpty()) {
				mDataSource.cacheData(restaurant);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Start the slider only if onPause actually stopped it, to avoid running two.
		if (!mIsRunning) {
			initImageSlider();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must stay in step with wherever this state is read back.
		outState.putBoolean("MENU_SHOWN", mMenuShown);
	}

}
