/*
 * Runs the restaurant landing screen: it loads restaurants page by page from a data source, groups
 * them into order-flow tabs by the menu types they support, and filters the list by postal code
 * when the delivery tab is current. onCreate builds the views and the data source, onResume
 * attaches mDataSourceHandler and may force a reload after preference changes, and onPause
 * detaches it again. Each data update replaces or extends mRestaurants, and showRestaurants then
 * rebuilds the tabs and refreshes the adapter. The postal code row is driven by the
 * "cancel"/"change" tag on mCancelPostalCode, by customerAddress and by the static postal state
 * kept in PostalCodeChooserFragment, which several handlers read and write in turn. The first
 * restaurant and the payment programs are kept in static fields so other classes can read them
 * through static getters.
 */
package com.lorlalin.core.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.signup.SignUpActivity;
import com.lorlalin.core.adapters.RestaurantsAdapterBonapp;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.GoogleAddressInfo;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.AppPreferences;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.app.Settings;
import com.lorlalin.core.fragments.LeftSlideFragment;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.fragments.dialogs.PostalCodeChooserFragment;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.datasource.CompassDataWrapper;
import com.lorlalin.core.managers.datasource.DataSourceV2;
import com.lorlalin.core.managers.datasource.RestaurantsDataSource;
import com.lorlalin.core.managers.errors.ApiError;
import com.lorlalin.core.managers.handlers.AllBrandsCallback;
import com.lorlalin.core.managers.handlers.OnCampusSelected;
import com.lorlalin.core.managers.preload.RestaurantsDataPreloader;
import com.lorlalin.core.ui.CustomTypefaceSpan;
import com.lorlalin.core.ui.FontFactory;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.ui.widgets.RestaurantListView;
import com.lorlalin.core.utils.DataSourceHandlerV2;
import com.lorlalin.core.utils.DbgUtils;
import com.lorlalin.core.utils.LocalPersistence;
import com.lorlalin.core.utils.NetworkUtil;
import com.lorlalin.core.utils.RestaurantUtils;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * The activity is its own listener for clicks, pull-to-refresh, address lookup responses, card and
 * brand callbacks, campus selection, tab and focus changes, the postal chooser dialog and the left
 * menu, so most of its state is shared between these callbacks.
 */
public class LandingActivityMaegan extends BaseActivity
		implements View.OnClickListener,
			PullToRefreshAttacher.OnRefreshListener,
			ResponseListener<GoogleAddressInfo>,
			OnUserCardsChangedListener,
			AllBrandsCallback, OnCampusSelected, TabHost.OnTabChangeListener,
			View.OnFocusChangeListener,
			EditTextDialogFragment.Callback,
			LeftSlideFragment.LeftSlideFragmentListener
{
	/**
	 * Posted through postAction after every list refresh, by both showRestaurants and
	 * showRestaurants2.
	 */
	public static final String ACTION_RESTAURANTS_LOADED	= "LandingActivityV2.ACTION_RESTAURANTS_LOADED";

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate when the activity is
	 * recreated.
	 */
	private static final String KEY_RESTAURANTS				= "RESTAURANTS";
	private static final String KEY_CUR_ORDER_FLOW			= "CUR_ORDER_FLOW";
	/**
	 * Parameter key handed to the postal chooser dialog; the value passed with it is always an
	 * empty string.
	 */
	private static final String KEY_REQUEST_ACTION = "OrderDataController.REQUEST_ACTION";
	public static boolean onCampusesOpened=false;
	/**
	 * Static, so the value outlives this instance; onAllBrandsReceived sets it to true each time
	 * brands arrive.
	 */
	public static boolean noCampusesOnLocationEnabled=false;

	private static boolean mLoadRestaurants = false;
	/**
	 * Static copy of the first restaurant from the last non-empty list rebuild; it stays null
	 * until a list with at least one restaurant has been shown.
	 */
	private static Restaurant mSampleRestaurant;
	/**
	 * Filled by onProgramsReceived; getPaymentPrograms returns an empty list while this is still
	 * null.
	 */
	private static List<PaymentCardProgram> mPaymentCardPrograms;
	boolean userSelectsSignin = false;

	/**
	 * 0 selects the first "all places" tab; any other value is a menu type that also appears in
	 * mTabs. It is saved across recreation and reset to 0 when no listed restaurant supports it
	 * any more.
	 */
	private int						mCurOrderFlow;

	private RelativeLayout mLoyalityCardImageView;
	private  ListView                        mListView;
	private ImageView								mLandingBlurred;


	/**
	 * Snapshot of the location preference and the radius taken in onCreate; onResume compares the
	 * live preferences with these to decide whether to force a reload.
	 */
	private  boolean                         mUseLocToFindRestaurants;
	private  int                             mRadiusInKm;

	private PullToRefreshAttacher			mPullToRefreshAttacher;

	private RestaurantsAdapterBonapp		mRestaurantsAdapter;
	/**
	 * List behind the adapter. A data update replaces it or appends to it, campus filtering
	 * narrows it in place, and restored state can replace it entirely.
	 */
	private ArrayList<Restaurant> mRestaurants = new ArrayList<Restaurant>(0);

	private RestaurantsDataSource			mRestaurantsDataSource;
	private RestaurantsDataPreloader		mRestaurantsPreloader;
	private Customer currentCustomer;

	private LinearLayout mEnterPostalCodeLay;
	private EditText mEnterPostalCode;
	private TextView mCancelPostalCode;
	private ImageButton mPostalLocation;

	private Location mLocation;

	private boolean mFromUpdate = false;

	/**
	 * First visible list position from the previous scroll callback, compared against the new one
	 * to work out the scroll direction.
	 */
	private int mLastFirstVisibleItem;
	private  boolean                       mIsScrollingUp;
	private  LayoutInflater                mLayoutInflater;

	private LinearLayout 					mViewCampuses;
	private  List<CompanyBrand>              mCampuses;
	private  List<CompanyBrand>              mSelectedCampuses;
	private  TextView                        mViewCampusesText;
	private CompanyBrand                 mNearestCompus;
	private boolean						mOpenCardsScreen;

	private  View                            mSigninView ;
	private  RelativeLayout                  mMainLay;
	private  ImageView                       mSplash;
	/**
	 * Read in onCreate before the stored flag is cleared, so during a first launch onUpdateStarted
	 * does not show the refresh spinner.
	 */
	private boolean firstTimeSetting;
	private TabHost mTabHost;
	/**
	 * Menu types of the tabs that follow the "all places" tab, in tab order, so tab index i (i >
	 * 0) maps to mTabs.get(i - 1).
	 */
	private ArrayList<Integer> mTabs;
	/**
	 * Address whose first line is shown in the postal field; whenever the field text equals that
	 * line, filterRestaurants filters by the address's postal code instead of by the text.
	 */
	private Address customerAddress;

	private String customerPostalCode;


	private TextView mTextNoMatchingRestaurants;
	private RelativeLayout mPostalCodeEditLay;
	/**
	 * Field text captured when a restaurant is opened, so onResume can put it back when the user
	 * returns.
	 */
	private String mEnteredPostalCode;
	/**
	 * Set on sign-out and cleared by the next data update, which uses it once to reset the postal
	 * row.
	 */
	private boolean mUserSignout =false;




	/**
	 * Paging offset for the data source: 0 requests the first page and replaces the list, a
	 * positive value appends a further page. Refresh and account changes reset it to 0.
	 */
	private int mOffset = 0;
	/**
	 * Kept so the previous watcher can be removed before a new one is added, since every rebuild
	 * of the delivery tab installs the listeners again.
	 */
	private TextWatcher mPostalCodeWatcher;
	private ProgressBar mProgressBarViewMoreRestaurants;

	/**
	 * Registered in onResume and removed in onPause, so data updates reach the screen only while
	 * it is resumed.
	 */
	private final DataSourceHandlerV2<Restaurant[]> mDataSourceHandler = new DataSourceHandlerV2<Restaurant[]>(this, false)
	{
		@Override
		public void onUpdateStarted(DataSourceV2<Restaurant[]> dataSource)
		{
			// Shows the spinner unless this is the first launch, and sends favorites before the
			// reload goes ahead.
			super.onUpdateStarted(dataSource);
			if (!firstTimeSetting)
				mPullToRefreshAttacher.setRefreshing(true);
			LandingActivityMaegan.this.sendFavorites();
			mFromUpdate = true;
		}

		@Override
		public void onDataUpdated(DataSourceV2<Restaurant[]> dataSource)
		{
			if (mProgressBarViewMoreRestaurants != null)
				mProgressBarViewMoreRestaurants.setVisibility(View.GONE);
			// Merges the newly loaded restaurants into mRestaurants, hides the keyboard, may reset
			// the postal row, then rebuilds the tabs and the list.
			Restaurant[] restaurants = dataSource.getData();
			// A positive offset means a further page was loaded: append the new restaurants
			if (mOffset > 0) {
				// Only restaurants not already in the list are appended, using Restaurant
				// equality. With a list of [A, B] and a page of [B, C], the result is [A, B, C];
				// if a page brings nothing new, the footer visibility stays as it was.
				if (mRestaurants != null && !mRestaurants.isEmpty()) {
					for (int i = 0; i<restaurants.length; i++) {
						if (!mRestaurants.contains(restaurants[i])) {
							mRestaurants.add(restaurants[i]);
							mViewCampuses.setVisibility(View.VISIBLE);
						}
					}
				}
				else {
					// An empty or null current list simply takes the page as it is.
					mRestaurants = new ArrayList<Restaurant>(Arrays.asList(restaurants));
				}
			}
			else {
				mRestaurants = new ArrayList<Restaurant>(Arrays.asList(restaurants));
				mViewCampuses.setVisibility(View.VISIBLE);
			}

			mPullToRefreshAttacher.setRefreshing(false);

			if (mEnterPostalCode != null) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(LandingActivityMaegan.this.mEnterPostalCode.getWindowToken(), 0);
				mEnterPostalCode.setCursorVisible(false);
			}
			CustomerServiceManager customerManager = getCustomerManager();
			Customer customer = customerManager.getCustomer();

			// With no customer, or a customer whose address list is null, the method returns here,
			// so showRestaurants is not called for this update.
			if (customer == null)
			return;
			if (customer.getDeliveryAddresses() == null)
				return;
				// A customer with no saved addresses and an empty field gets the prompt hint back,
				// plus the location button when location is enabled.
				if (customer.getDeliveryAddresses().isEmpty() && mEnterPostalCode.getText().toString().isEmpty()) {
					mEnterPostalCode.setText("");
					mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
					if (Utils.isLocationEnabled(LandingActivityMaegan.this)) {
						mPostalLocation.setVisibility(View.VISIBLE);
						mCancelPostalCode.setVisibility(View.GONE);
					}
				}
			// Consumed once: after a sign-out the field is cleared, and the row offers either the
			// location button or a Cancel label depending on whether location is enabled.
			if (mUserSignout) {
				mUserSignout =false;
				mEnterPostalCode.setText("");
				mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
				if (Utils.isLocationEnabled(LandingActivityMaegan.this)) {
					mPostalLocation.setVisibility(View.VISIBLE);
					mCancelPostalCode.setVisibility(View.GONE);
				}
				else {
					mPostalLocation.setVisibility(View.GONE);
					mCancelPostalCode.setText("Cancel");
					mCancelPostalCode.setTag("cancel");
					mCancelPostalCode.setVisibility(View.VISIBLE);
				}
			}


			// Rebuilds tabs and adapter from the merged list, then removes the blurred overlay
			// that covers the screen until data has arrived.
			showRestaurants();
			mLandingBlurred.setVisibility(View.GONE);
		}
	};
	private CoordinatorLayout coordinatorLayout;
	private Toolbar mtoolbar;
	private DrawerLayout drawerLayout;
	private BaseActivity.CustomDrawerToggle drawerToggle;

	public static Restaurant getFirstRestaurant()
	{
		return mSampleRestaurant;
	}


	/**
	 * Shows the message in an alert with an empty title on the given activity's fragment manager.
	 */
	public static void showProcessingMessage(AppCompatActivity activity, String message) {
		AlertFragment
				.newInstance("", message).show(activity.getSupportFragmentManager());
	}

	/**
	 * Never returns null: it returns a new empty list until programs arrive, and the stored list
	 * itself after that.
	 */
	public static List<PaymentCardProgram> getPaymentPrograms() {
		if(mPaymentCardPrograms != null) {
			return mPaymentCardPrograms;
		}

		return new ArrayList<PaymentCardProgram>();
	}


	/**
	 * The search button opens the search screen only when the network is available and shows a
	 * toast otherwise. The background set here is replaced by the tinted one from setActionBarBg
	 * in onResume.
	 */
	public void setCustomActionBarStyle() {
		findViewById(R.id.button_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtil.isNetworkAvailable(LandingActivityMaegan.this)) {
					startActivity(new Intent(LandingActivityMaegan.this, mTacitApp.getSearchRestaurantsActivityClass()));
				}
				else
					showToast(getString(R.string.label_no_network));
			}
		});
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_icon);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Sizes the navigation panel to 80% of the screen width and the full screen height, anchored
	 * at the start edge; on a 1080 px wide screen the panel is 864 px wide.
	 */
	void setNavigationLayoutWidht()
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		LinearLayout leftNavigationLayout=(LinearLayout)findViewById(R.id.nav_view);
		DrawerLayout.LayoutParams params =new DrawerLayout.LayoutParams((int)(width*0.8),height, Gravity.START);
		leftNavigationLayout.setLayoutParams(params);



	}



	/**
	 * Hooks the drawer toggle up as a drawer listener and puts a new left menu fragment into
	 * nav_view. The scrim is set to 0 and then to transparent, so the drawer never dims the
	 * content behind it.
	 */
	public void initDrawerLayout(){

		drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		drawerToggle = new CustomDrawerToggle(this, drawerLayout, null, R.string.button_open_browser, R.string.close);
		drawerLayout.addDrawerListener(drawerToggle);
		drawerLayout.setScrimColor(0);
		LeftSlideFragment leftSlideMenu = new LeftSlideFragment();
			leftSlideMenu.setDrawerLayout(drawerLayout);
			drawerLayout.setScrimColor( ContextCompat.getColor(this.getApplicationContext(), android.R.color.transparent));
		final FragmentManager fragmentManager = getSupportFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.nav_view, leftSlideMenu);
		fragmentTransaction.commit();
	}

	/**
	 * Views are looked up before anything that uses them: the toolbar must be the support action
	 * bar before setCustomActionBarStyle calls getSupportActionBar, and the postal views must
	 * exist before showRestaurants runs at the end.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_landing_maegan);
			mtoolbar = (Toolbar) findViewById(R.id.toolbar);

			setSupportActionBar(mtoolbar);
			setCustomActionBarStyle();

		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.root_content);

		mSigninView = findViewById(R.id.sign_in);
		mSplash = (ImageView) findViewById(R.id.splash);

			mLoyalityCardImageView = (RelativeLayout) findViewById(R.id.landing_qr);
		mMainLay = (RelativeLayout) findViewById(R.id.main_lay_list);
		// Read here, before it is cleared further down, so the data handler sees the first-launch
		// value for the rest of this instance.
		firstTimeSetting = Utils.getFirstTimeSetting(this);

		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
			mTabHost.setOnTabChangedListener(this);
			// TabHost.setup must run before any tab is added in showRestaurants.
			mTabHost.setup();

		initDrawerLayout();
		setNavigationLayoutWidht();

		// Cards with balances are fetched only for a customer who is not a guest and has a
		// non-empty token.
		if (getCustomerManager().getCustomer() != null) {
			if (getCustomerManager().getCustomer().isGuest() || TextUtils.isEmpty(getCustomerManager().getCustomer().getToken()))
				;
			else
				getCustomerManager().getCustomerCardsWithBalance(this, getCustomerManager().getCustomer());
		}
		register();

			// The sign-in overlay and splash are hidden and the list is shown unconditionally,
			// after which the first-launch flag is cleared for later launches.
			getSupportActionBar().show();
			mSigninView.setVisibility(View.GONE);
		mTabHost.setVisibility(View.VISIBLE);
			mSplash.setVisibility(View.GONE);
		mMainLay.setVisibility(View.VISIBLE);
			Utils.setFirstTimeSetting(this, false);
			Settings settings = getAppSettings();

			if(settings.isConfigSwapAllowed())
			{
				DbgUtils.addDebugMsg((FrameLayout)findViewById(R.id.landing_frame));
			}



			// Restores the list and the selected order flow that onSaveInstanceState wrote.
			if(savedInstanceState != null)
			{
			mRestaurants = savedInstanceState.getParcelableArrayList(KEY_RESTAURANTS);
				mCurOrderFlow = savedInstanceState.getInt(KEY_CUR_ORDER_FLOW);
			}


				// Selected campuses are persisted in "campuses.txt"; when nothing was read,
				// mSelectedCampuses keeps its current value.
				CompassDataWrapper selected = LocalPersistence.readObjectFromFile(LandingActivityMaegan.this, "campuses.txt");
				if (selected != null){
					mSelectedCampuses = selected.getCompuses();
				}
			initSigninView();

			// The data source is created with the selected campuses and an offset that is still 0
			// at this point, so its first load is the first page.
			mRestaurantsDataSource = getDataManager().getRestaurantsDataSource(mSelectedCampuses, mOffset);

			mRestaurantsPreloader = new RestaurantsDataPreloader(mTacitApp, null);
			AppPreferences appPreferences = getAppPreferences();
			mUseLocToFindRestaurants = getAppPreferences().isUseLocToFindRestaurantsOn();
			// When radius search is off, the fixed value 20000 is used, and onResume computes the
			// same fallback to compare against.
			mRadiusInKm = appPreferences.isFindRestaurantsInRadiusEnabled() ? appPreferences.getFindRestaurantsRadius() : 20000;

			mListView = (ListView) findViewById(R.id.list);
			// Scanning the loyalty QR code requires the network; without it only a toast is shown.
			mLoyalityCardImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (NetworkUtil.isNetworkAvailable(LandingActivityMaegan.this)) {
							scanQRCode();
					}
					else
						showToast(getString(R.string.label_no_network));
				}
			});
			mLandingBlurred = (ImageView) findViewById(R.id.landing_blurred);



			mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// The footer carries the "view more" row and its progress bar, and it is added before
			// the adapter is set further down.
			View mFooter = mLayoutInflater.inflate(R.layout.footer_view_v2, null);
			mListView.addFooterView(mFooter);
			mViewCampuses = (LinearLayout) mFooter.findViewById(R.id.text_view_campuses);
			mViewCampusesText = (TextView) mFooter.findViewById(R.id.view_more_campus_text);
			mProgressBarViewMoreRestaurants = (ProgressBar) mFooter.findViewById(R.id.progress_bar_view_more);

			// Load the next page of restaurants
			mViewCampuses.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
						// Each tap advances the offset by one page size, so two taps give twice
						// LANDING_RESTAURANTS_COUNT. The new page then arrives through
						// onDataUpdated, which appends it.
						mOffset = mOffset + LANDING_RESTAURANTS_COUNT;
					mProgressBarViewMoreRestaurants.setVisibility(View.VISIBLE);
						mRestaurantsDataSource.setOffset(mOffset);
						mRestaurantsDataSource.reloadData();
		}
			});



			// Pull-to-refresh reports to onRefreshStarted on this activity.
			mPullToRefreshAttacher = PullToRefreshAttacher.get(this);
			PullToRefreshLayout ptrLayout = (PullToRefreshLayout)findViewById(R.id.pull_to_refresh_frame_layout);
			ptrLayout.setPullToRefreshAttacher(mPullToRefreshAttacher, this);

			mRestaurantsAdapter = new RestaurantsAdapterBonapp(this, mRestaurantsPreloader, new RestaurantsAdapterBonapp.Callback()
			{
				@Override
				public void onItemClick(RestaurantsAdapterBonapp adapter, Restaurant restaurant, ImageView image, View v) {

					// Remembers the field text so onResume can restore it after the detail screen
					// closes.
					mEnteredPostalCode = mEnterPostalCode.getText().toString();
					// The pay flag is set only when more than one restaurant is listed.
					if (mRestaurants.size() > 1) {
					Utils.setShowPayFlag(LandingActivityMaegan.this, true);
					}
					// Runs a shared-element transition using the row's frame, named "tNameHolder",
					// and the status bar background, then passes the restaurant, a menu type of 0
					// and its favorite flag to the detail screen.
					final View detailes = v.findViewById(R.id.frame);
					List<Pair<View, String>> pairs = new ArrayList<>();
					Pair<View, String> imagePair = Pair.create(detailes, "tNameHolder");
					final View statusBar = findViewById(android.R.id.statusBarBackground);
					pairs.add(imagePair);
					pairs.add(Pair.create(statusBar, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME));

					ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(LandingActivityMaegan.this, pairs.toArray(new Pair[pairs.size()]));
					Intent intent = new Intent(LandingActivityMaegan.this, RestaurantDetailActivity.class);
					intent.putExtra("menuType", 0);
					intent.putExtra("restaurant", (Parcelable) restaurant);
					intent.putExtra("favorite_flag", restaurant.isFavoriteFlag());
					ActivityCompat.startActivity(LandingActivityMaegan.this, intent, options.toBundle());
				}
			});


		mEnterPostalCodeLay = (LinearLayout) findViewById(R.id.postal_code_lay);
		mTextNoMatchingRestaurants = (TextView) findViewById(R.id.no_matching_restaurants);
		// The no-match message is rendered in the main text font by spanning the whole string.
		SpannableStringBuilder sDescription = new SpannableStringBuilder(getString(R.string.delivery_not_supported));
		sDescription.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT)), 0, sDescription.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		mTextNoMatchingRestaurants.setText(sDescription);
		mPostalCodeEditLay = (RelativeLayout) findViewById(R.id.enter_postal_code);
		mEnterPostalCode = (EditText) findViewById(R.id.enter_postal_code_edit_text);
		// Text input with every character capitalised, suited to postal codes.
		mEnterPostalCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		mPostalLocation = (ImageButton) findViewById(R.id.postal_location);
		mCancelPostalCode = (TextView) findViewById(R.id.postal_cancel_tv);
		// The tag is the state of the row's button: "cancel" and "change" lead to different
		// branches in onClick, and the initial state is "cancel".
		mCancelPostalCode.setTag("cancel");
		mCancelPostalCode.setOnClickListener(this);
		mPostalLocation.setOnClickListener(this);


		mEnterPostalCode.setOnClickListener(this);
		mEnterPostalCode.setOnFocusChangeListener(this);
			mListView.setAdapter(mRestaurantsAdapter);


			mListView.setOnScrollListener(new AbsListView.OnScrollListener()
			{
				int mScrollOffset;
				boolean mScrollUp, mIdle;

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{
					// Any change in scroll state stops the refresh spinner and takes focus away
					// from the postal field.
					mPullToRefreshAttacher.setRefreshing(false);
					mIdle = scrollState == SCROLL_STATE_IDLE;
					mEnterPostalCode.clearFocus();
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
				{
					// Compares list offsets only while the list is moving; the scroll counts as
					// upward when the offset shrank from a non-zero previous value.
					if (visibleItemCount > 0 && !mIdle)
					{
						int verticalScrollOffset = ((RestaurantListView)view).getVerticalScrollOffset();
						mScrollUp = mScrollOffset != 0 && verticalScrollOffset < mScrollOffset;
						mScrollOffset = verticalScrollOffset;

						mPullToRefreshAttacher.setRefreshing(false);
					}

					if (view.getId() == mListView.getId()) {
						final int currentFirstVisibleItem = mListView.getFirstVisiblePosition();

						// Direction comes from the first visible position: higher means scrolling
						// down, lower means up, and an equal position keeps the last direction.
						if (currentFirstVisibleItem > mLastFirstVisibleItem) {
							mIsScrollingUp = false;
						} else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
							mIsScrollingUp = true;
						}

						mLastFirstVisibleItem = currentFirstVisibleItem;
					}
					if (mIsScrollingUp) {
						mPullToRefreshAttacher.setRefreshing(false);
					}
				}
			});


		CustomerServiceManager customerManager = getCustomerManager();
		Customer customer = customerManager.getCustomer();
		// A customer still loading gets a service-error toast only when the network is up and the
		// manager is not initializing, and a no-network toast otherwise; a loaded customer is
		// checked for a required password reset.
		if(customer.isLoading())
		{
			if(NetworkUtil.isNetworkAvailable(this))
			{
				if(!customerManager.isInitializing())
					showToast(Utils.formatWithAppName(this, getString(R.string.label_service_error)));
			}
			else
				showToast(getString(R.string.label_no_network));
		}
		else
			checkResetPasswordRequiredFlag(null);
		if (customer != null) {
			if (customer.isGuest()) {

			} else {
			initZendesk(customer);
			}
		}
		// First render, from the restored list or the initial empty list, before any data update
		// arrives.
		showRestaurants();
	}

	/**
	 * Returns the default display's height in pixels, as reported by getSize.
	 */
	private int getDisplayHeight() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		return size.y;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

			// Closes any open drawer so the screen always comes back with the menu shut.
			drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		LeftSlideFragment leftSlideMenu = new LeftSlideFragment();
		leftSlideMenu.setDrawerLayout(drawerLayout);
		drawerLayout.closeDrawers();

		// Resets the saved brand color and the bar colors to 0 for this screen.
		Utils.saveSelectedBrandActiveColor(LandingActivityMaegan.this, 0);
		Utils.setBrandActiveColor(0, LandingActivityMaegan.this);
		Utils.setBarColor(0, LandingActivityMaegan.this);

		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));
		mRestaurantsPreloader.resume();

		// Reattaches the data handler removed in onPause, and shows the spinner while the source
		// has not yet retrieved its data.
		mRestaurantsDataSource.addListener(mDataSourceHandler);

			mPullToRefreshAttacher.setRefreshing(!mRestaurantsDataSource.getState().isDataRetrieved());

		AppPreferences appPreferences = getAppPreferences();
		boolean reload = false;
		// Forces a reload when either search preference changed while the screen was away. For
		// example, with radius search off the stored value is 20000; enabling it with a radius of
		// 5 makes the two differ, so the list reloads.
		boolean useLocToFindRestaurantsOn = appPreferences.isUseLocToFindRestaurantsOn();
		if (mUseLocToFindRestaurants != useLocToFindRestaurantsOn) {
			mUseLocToFindRestaurants = useLocToFindRestaurantsOn;
			reload = true;
		}
		int curRadius = appPreferences.isFindRestaurantsInRadiusEnabled() ? appPreferences.getFindRestaurantsRadius() : 20000;
		if (mRadiusInKm != curRadius) {
			mRadiusInKm = curRadius;
			reload = true;
		}
		if (reload)
			mRestaurantsDataSource.reloadData(true, true);

		if(!NetworkUtil.isNetworkAvailable(this))
			showToast(getString(R.string.label_no_network));


		// Refreshes cards for a non-guest customer with a token and records that customer as
		// currentCustomer.
		Customer customer = getCustomerManager().getCustomer();
		if (customer != null) {
			if (getCustomerManager().getCustomer() != null) {
				if (getCustomerManager().getCustomer().isGuest() || TextUtils.isEmpty(getCustomerManager().getCustomer().getToken()))
					;
				else {
					currentCustomer = customer;
					getCustomerManager().getCustomerCardsWithBalance(this, customer);
				}
			}

		}

		// Restores the text captured when a restaurant was opened. The first delivery address
		// replaces it only when currentCustomer is a non-guest whose id differs from the manager's
		// customer.
		if (mEnteredPostalCode != null && !mEnteredPostalCode.isEmpty()) {
			mEnterPostalCode.setText(mEnteredPostalCode);
			if (currentCustomer != null) {
				if (!currentCustomer.isGuest()) {
					if (currentCustomer.getId() != getCustomerManager().getCustomer().getId()) {


						if (getCustomerManager().getCustomer().getDeliveryAddresses() != null) {
							if (getCustomerManager().getCustomer().getDeliveryAddresses().size() != 0) {
								customerAddress = getCustomerManager().getCustomer().getDeliveryAddresses().get(0);
								if (customerAddress != null) {
										mEnterPostalCode.setText(customerAddress.getAddressLine1());
									customerPostalCode = customerAddress.getPostalCode();
									PostalCodeChooserFragment.setPostalCode(customerAddress, customerAddress.getPostalCode());
								} else {
									defaultPostalCode();
								}
							} else {
								defaultPostalCode();
							}
						} else {
							defaultPostalCode();
						}
					}
				}
			}
		}
		else if (getCustomerManager().getCustomer() != null) {
			if (getCustomerManager().getCustomer().getDeliveryAddresses() != null) {
				if (getCustomerManager().getCustomer().getDeliveryAddresses().size() != 0) {
					customerAddress = getCustomerManager().getCustomer().getDeliveryAddresses().get(0);
					if (customerAddress != null) {
						mEnterPostalCode.setText(customerAddress.getAddressLine1());
						customerPostalCode = customerAddress.getPostalCode();
						PostalCodeChooserFragment.setPostalCode(customerAddress, customerAddress.getPostalCode());
					} else {
						defaultPostalCode();
					}
				} else {
					defaultPostalCode();
				}
			} else {
				defaultPostalCode();
			}
		}
		else
			defaultPostalCode();
		setActionBarBg();

	}

	/**
	 * Resets the postal row to empty. Each null check returns before anything changes, so the row
	 * is reset completely or not at all. With an empty field, filterRestaurants shows the full
	 * list for the current order flow.
	 */
	private void defaultPostalCode() {

		if (mCancelPostalCode == null) return;
		if (mPostalLocation == null) return;
		if (mEnterPostalCode == null) return;
		if (mTextNoMatchingRestaurants == null) return;

		if (Utils.isLocationEnabled(this))
			mPostalLocation.setVisibility(View.VISIBLE);
		else
			mPostalLocation.setVisibility(View.GONE);
		mEnterPostalCode.setText("");
		final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
		mEnterPostalCode.setCursorVisible(false);
		filterRestaurants();
		mTextNoMatchingRestaurants.setVisibility(View.GONE);
		mCancelPostalCode.setVisibility(View.GONE);

	}

	/**
	 * Tints the navigation background with the primary color using SRC_IN, which keeps the
	 * drawable's shape but replaces its colors.
	 */
	private void setActionBarBg() {
		Drawable dr = getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x);
		dr.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.mgn_primary), PorterDuff.Mode.SRC_IN));
		getSupportActionBar().setBackgroundDrawable(dr);
	}


	/**
	 * Stops preloading and detaches the handler so no data update touches the screen while it is
	 * paused, then sends favorites.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		mRestaurantsPreloader.suspend();

		mRestaurantsDataSource.removeListener(mDataSourceHandler);
		sendFavorites();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

			outState.putParcelableArrayList(KEY_RESTAURANTS,mRestaurants);
			outState.putInt(KEY_CUR_ORDER_FLOW, mCurOrderFlow);
		}



	/**
	 * Rebuilds the list screen: applies the persisted campus filter, collects the menu types of
	 * all restaurants, recreates the tabs, restores the tab selection and refreshes the adapter.
	 */
	private void showRestaurants()
{
	Set<Integer> orderFlows = new HashSet<Integer>();
	getOrderManager();
	if (mRestaurants == null) {
		return;
	}
	// The campus file is read again on every rebuild, and a non-empty selection narrows
	// mRestaurants itself, not only the displayed rows.
	CompassDataWrapper selected = LocalPersistence.readObjectFromFile(LandingActivityMaegan.this, "campuses.txt");
	if (selected != null) {
		mSelectedCampuses = selected.getCompuses();
	}
	if (mSelectedCampuses != null && !mSelectedCampuses.isEmpty())
		mRestaurants = RestaurantUtils.filterBySelectedCampuses(mSelectedCampuses, mRestaurants);

	for (Restaurant restaurant: mRestaurants) {
		List<Integer> menuTypes = RestaurantUtils.getSupportedMenuTypes(restaurant);
		orderFlows.addAll(menuTypes);
		// Stops scanning early once every known menu type has been seen, since more restaurants
		// cannot add a type.
		if (orderFlows.size() == Consts.MENU_TYPES.size())
			break;
	}


	// Tab order is fixed as take-out, delivery, dine-in, whatever order the types were found in.
	// If restaurants support {delivery} and {dine-in, take-out}, the tabs are all places,
	// take-out, delivery, dine-in.
	mTabs = new ArrayList<Integer>(orderFlows.size());
	if (orderFlows.contains(MENU_TYPE_TAKE_OUT))
		mTabs.add(MENU_TYPE_TAKE_OUT);
	if (orderFlows.contains(MENU_TYPE_DELIVERY))
		mTabs.add(MENU_TYPE_DELIVERY);
	if (orderFlows.contains(MENU_TYPE_DINE_IN))
		mTabs.add(MENU_TYPE_DINE_IN);

	if (mCurOrderFlow != 0 && !orderFlows.contains(mCurOrderFlow)) {
		mCurOrderFlow = 0;
	}


	// The listener is detached while tabs are cleared, added and selected, so the rebuild does not
	// run onTabChanged; it is attached again once curTab has been set.
	mTabHost.setOnTabChangedListener(null);
	mTabHost.clearAllTabs();
	int curTab = 0;

	// The tab bar is shown only with two or more menu types and the sign-in overlay gone; with one
	// type or none, both the tab bar and the postal row are hidden.
	if (orderFlows.size() > 1) {
		if (mSigninView != null && mSigninView.getVisibility() == View.GONE)
			mTabHost.setVisibility(View.VISIBLE);
		else
			mTabHost.setVisibility(View.GONE);
	} else {
		mTabHost.setVisibility(View.GONE);
		mEnterPostalCodeLay.setVisibility(View.GONE);
	}
		if (mRestaurants != null && !mRestaurants.isEmpty()) {
			mSampleRestaurant = mRestaurants.get(0);
		}

		// Starts at 1 because index 0 is the "all places" tab. With mTabs of [take-out, delivery]
		// and delivery current, curTab ends up as 2.
		int index = 1;
	SpannableStringBuilder sDescription = new SpannableStringBuilder(getString(R.string.lbl_all_places));
	sDescription.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT)), 0, sDescription.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
	addTab(mTabHost, mTabHost.newTabSpec(getString(R.string.lbl_all_places)), sDescription, 0);

	for (Integer tab : mTabs) {
		if (tab == mCurOrderFlow)
			curTab = index;
		String tabName;
		switch (tab) {
			case MENU_TYPE_TAKE_OUT:
				tabName = getString(R.string.lbl_take_out);	break;
			case MENU_TYPE_DELIVERY:
				tabName = getString(R.string.lbl_delivery);	break;
			case MENU_TYPE_DINE_IN:
				tabName = getString(R.string.lbl_dine_in);	break;
			default:
				// mTabs only receives the three handled menu types, so every tab matches one of
				// the cases above.
				throw new RuntimeException();
		}
		final SpannableStringBuilder ssb = new SpannableStringBuilder(tabName);
		ssb.setSpan(new CustomTypefaceSpan("",FontFactory.getInstance().getTypeface(this,FontFactory.FONT_MAIN_TEXT)),0,ssb.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		// Adding the delivery tab also installs the postal field listeners, through addTab.
		addTab(mTabHost, mTabHost.newTabSpec(tabName),ssb, tab);
		index++;
	}


	mTabHost.setCurrentTab(curTab);
	mTabHost.setOnTabChangedListener(this);

	mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);

	postAction(ACTION_RESTAURANTS_LOADED, null);


	// The delivery postal row is refreshed only when the delivery order flow (2) is current after
	// the rebuild.
	if (mCurOrderFlow == MENU_TYPE_DELIVERY)
	{
		updateDeliveryTab();

	}
		// A 1 dp top margin is applied to the list whenever it holds more than one restaurant.
		if (mRestaurants != null && !mRestaurants.isEmpty() && mRestaurants.size() > 1) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mListView.getLayoutParams();
			layoutParams.setMargins(0, Utils.dpToPx(this, 1), 0, 0);
			mListView.setLayoutParams(layoutParams);

		}
	}

	/**
	 * Builds a text indicator whose color follows the selected state, white when selected and
	 * ti_white otherwise, and pairs it with an empty content view from TabFactory. Adding the
	 * delivery tab also sets up the postal field.
	 */
	private void addTab(TabHost tabHost, TabHost.TabSpec tabSpec, final CharSequence title, int position)
	{
		final int _7dp = Utils.dpToPx(this, 7);

		final int selColor_ = getResources().getColor(R.color.white);
		final int unselColor = getResources().getColor(R.color.ti_white);


		TextView tabTitle = new TextView(this);
		tabTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tabTitle.setId(android.R.id.title);
		tabTitle.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		tabTitle.setTypeface(FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT));
		tabTitle.setTextSize(16.0f);
		tabTitle.setGravity(Gravity.CENTER);
		tabTitle.setText(title);

		tabTitle.setBackgroundResource(R.drawable.tab_bar_selector);
			tabTitle.setPadding(_7dp, 0, _7dp, 0);
			tabTitle.setKeyListener(null);

		// A negative attribute in a state set means "not in that state", so the second entry
		// covers unselected tabs.
		tabTitle.setTextColor(new ColorStateList(new int[][]	{ new int[]{android.R.attr.state_selected}, new int[]{-android.R.attr.state_selected} }, new int[]	{ selColor_, unselColor }));


		tabSpec.setIndicator(tabTitle);
		tabSpec.setContent(new TabFactory(this));
		tabHost.addTab(tabSpec);
		if (MENU_TYPE_DELIVERY == position){

			onPostalCodeEnteredListener();

		}
	}




	/**
	 * Lighter refresh that updates the sample restaurant, the adapter and the broadcast without
	 * rebuilding tabs; campus selection paths use it.
	 */
	private void showRestaurants2()
	{
		Set<Integer> orderFlows = new HashSet<Integer>();

		getOrderManager();
		if (mRestaurants == null) {
			return;
		}


		for (Restaurant restaurant: mRestaurants) {
			List<Integer> menuTypes = RestaurantUtils.getSupportedMenuTypes(restaurant);
			orderFlows.addAll(menuTypes);
			if (orderFlows.size() == Consts.MENU_TYPES.size())
				break;
		}



		if (mRestaurants != null && !mRestaurants.isEmpty()) {
			mSampleRestaurant = mRestaurants.get(0);
		}

		mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);

		postAction(ACTION_RESTAURANTS_LOADED, null);

	}



	/**
	 * After a non-guest sign-in, the customer's cards are fetched again; a sign-out sets the flag
	 * the next data update uses to reset the postal row. In both cases the adapter gets the
	 * current customer and the first page is reloaded.
	 */
	@Override
	protected void onUserAccountChanged(Customer customerProfile, boolean signedIn, boolean signedOut)
	{
		super.onUserAccountChanged(customerProfile, signedIn, signedOut);

		if(signedIn && (customerProfile != null && !customerProfile.isGuest()))
		{
			mUserSignout =false;
			userSelectsSignin = true;
			if (getCustomerManager().getCustomer() != null) {
				if (getCustomerManager().getCustomer().isGuest() || TextUtils.isEmpty(getCustomerManager().getCustomer().getToken()))
					;
				else
					getCustomerManager().getCustomerCardsWithBalance(this, getCustomerManager().getCustomer());
			}

			if(getCustomerManager().getCustomer() != null && getCustomerManager().getCustomer().getId()!=0)
			{

			}
		}
		if (signedOut) {
			mUserSignout =true;
		}
		currentCustomer = getCustomerManager().getCustomer();
		if (currentCustomer != null) {
			if (currentCustomer.isGuest()) {

			} else {
				initZendesk(currentCustomer);
			}
		}

		mRestaurantsAdapter.setCurrentCustomer(currentCustomer);


		checkResetPasswordRequiredFlag(null);

		mOffset = 0;
		mRestaurantsDataSource.setOffset(mOffset);
		mRestaurantsDataSource.reloadData();
	}



	/**
	 * Dispatches on view id: restaurant rows, the location button, the cancel/change button and
	 * the postal field itself.
	 */
	@Override
	public void onClick(View view)
{
	int id = view.getId();
	if (id == R.id.landing_row) {
		showRestaurantDetail((Restaurant) view.getTag());

	} else if (id == R.id.postal_location) {
		mEnterPostalCode.setText("");
		mEnterPostalCode.setHint(getString(R.string.retrieving_postal_code));
		mLocation = Utils.getSavedLocation(this);
		if (mLocation != null) {
			getGoogleApiManager().getAddress(mLocation.getLatitude(), mLocation.getLongitude(), this);
		} else {
			mEnterPostalCode.setText("");
		}
		mCancelPostalCode.setVisibility(View.GONE);

		mPostalLocation.setVisibility(View.VISIBLE);
		final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
		mEnterPostalCode.setCursorVisible(false);

	} else if (id == R.id.postal_cancel_tv) {
		CustomerServiceManager customerManager = getCustomerManager();
		Customer customer = customerManager.getCustomer();

		if (customer == null)
			return;
		if (customer.getDeliveryAddresses() == null)
			return;
		// With no saved addresses and nothing typed, there is nothing to cancel: the button is
		// hidden and the location button comes back if location is enabled.
		if (customer.getDeliveryAddresses().isEmpty() && mEnterPostalCode.getText().toString().isEmpty()) {
			mCancelPostalCode.setVisibility(View.GONE);
			if (Utils.isLocationEnabled(this))
				mPostalLocation.setVisibility(View.VISIBLE);
			return;
		}

		// A tag other than "cancel", which means "change": with at most one saved address the row
		// is cleared and slid in again; with several addresses the chooser dialog opens, and its
		// result returns in onPositiveChosen.
		if (!mCancelPostalCode.getTag().toString().equals("cancel")) {
			String requestAction = "";
			if (customer.getDeliveryAddresses().size() <= 1) {

				mEnterPostalCode.setText("");
				mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
				mTextNoMatchingRestaurants.setVisibility(View.GONE);
				final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
				animate();
				mCancelPostalCode.setTag("cancel");
				mCancelPostalCode.setText("Cancel");
			} else {
				PostalCodeChooserFragment.newInstance(this, "", getResources()).setTargetFragment(null).setParam(KEY_REQUEST_ACTION, requestAction).show(this, "POSTAL_CODE");
			}
		} else {
			// In the "cancel" state, a customer with no addresses gets a cleared field and the
			// full list.
			if (customer.getDeliveryAddresses().size() == 0) {
				mEnterPostalCode.setText("");
				mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
				final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
				mEnterPostalCode.setCursorVisible(false);
			                        if (Utils.isLocationEnabled(this))
				mPostalLocation.setVisibility(View.VISIBLE);
			    else
				mPostalLocation.setVisibility(View.GONE);
				mTextNoMatchingRestaurants.setVisibility(View.GONE);
				mCancelPostalCode.setVisibility(View.GONE);

				filterRestaurants();
				return;
			} else if (!customer.getDeliveryAddresses().isEmpty()) {
				customerAddress = customer.getDeliveryAddresses().get(0);
				if (customerAddress == null) {
					return;
				}

				customerPostalCode = customerAddress.getPostalCode();
				mEnterPostalCode.setText(customerAddress.getAddressLine1());
				mCancelPostalCode.setText("Change");
				mCancelPostalCode.setTag("change");
				filterRestaurants();

				final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
				mEnterPostalCode.setCursorVisible(false);
			} else {
				mTextNoMatchingRestaurants.setVisibility(View.GONE);
				                    mCancelPostalCode.setVisibility(View.GONE);
														mEnterPostalCode.setText("");
				final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
				mEnterPostalCode.setCursorVisible(false);
				mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
			}
			// The location button returns only when no postal code is stored, location is enabled
			// and the cancel button is hidden; otherwise it is hidden and the prompt hint is
			// restored.
			if (customerPostalCode.isEmpty() && Utils.isLocationEnabled(this) && (mCancelPostalCode.getVisibility()!= View.VISIBLE))
				mPostalLocation.setVisibility(View.VISIBLE);

			else {
				mPostalLocation.setVisibility(View.GONE);
				mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));

			}


		}
	} else if (id == R.id.enter_postal_code_edit_text) {
		// Tapping an empty field enables it and forces the keyboard open. In the "change" state,
		// tapping also clears the field and slides the row in. The two checks are independent, so
		// both can run on one tap.
		if (mEnterPostalCode.getText().toString().isEmpty()) {
			mEnterPostalCode.setEnabled(true);
			mEnterPostalCode.setCursorVisible(true);
			mEnterPostalCode.setText("");
			mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
		if (mCancelPostalCode.getTag().equals("change")) {
			mEnterPostalCode.setCursorVisible(false);
			mTextNoMatchingRestaurants.setVisibility(View.GONE);
			mEnterPostalCode.setText("");
			final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
			animate();
			mCancelPostalCode.setTag("cancel");
			mCancelPostalCode.setText("Cancel");
		}
	}
}



	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId()){
			case android.R.id.home:
				// The home button opens the left drawer instead of navigating up.
				drawerLayout.openDrawer(Gravity.LEFT);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public void onRefreshStarted(View view)
	{
		// A pull while the data source is already retrieving is ignored.
		if(mRestaurantsDataSource.getState().isDataRetrieving())
			return;

		CustomerServiceManager customerManager = getCustomerManager();
		// While the customer is still loading, the spinner is stopped at once, and either a
		// profile message is shown or the initializer is started; no reload happens.
		if(customerManager.getCustomer().isLoading())
		{
			mPullToRefreshAttacher.setRefreshing(false);
			if(NetworkUtil.isNetworkAvailable(this))
			{
				if(customerManager.isInitializing())
					showToast(getString(R.string.msg_retrieving_profile_info));
				else
					customerManager.getInitializer().init();
			}
			else showToast(getString(R.string.label_no_network));
		}
		else {
			// A refresh always starts again from the first page, so onDataUpdated replaces the
			// list instead of appending to it.
			mOffset = 0;
			mRestaurantsDataSource.setOffset(mOffset);
			mRestaurantsDataSource.reloadData(false, false);
		}
	}
	public ArrayList<Restaurant> getRestaurants()
	{
		return mRestaurants;
	}

	@Override
	protected boolean displayTopShadow()
	{
		return false;
	}

	@Override
	public String getTrackableName()
	{
		return "Landing";
	}

	/**
	 * Fills the field with the looked-up postal code; an empty code, a missing result or a non-OK
	 * status restores the prompt hint instead.
	 */
	@Override
	public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<GoogleAddressInfo> response) {

			if (response.hasResult() && response.getResult().hasOKStatus()) {
				final String postalCode = response.getResult().getPostalCode();
				if (!TextUtils.isEmpty(postalCode) ) {
					mEnterPostalCode.setText(postalCode);
				} else {
					mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
					mEnterPostalCode.setText("");
				}


			} else {

				mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
				mEnterPostalCode.setText("");

			}
	}

	/**
	 * Reads the choice from the chooser's static state: a chosen address shows its first line,
	 * while a bare postal code shows the code and clears customerAddress. Then the list is
	 * filtered and the button becomes "Change".
	 */
	@Override
	public void onPositiveChosen(EditTextDialogFragment editTextDialogFragment)
	{
		customerAddress = PostalCodeChooserFragment.getAddress();
		if (customerAddress != null) {

			mEnterPostalCode.setText(PostalCodeChooserFragment.getAddress().getAddressLine1());

		}
		else {
			mEnterPostalCode.setText(PostalCodeChooserFragment.getPostalCode());
			customerAddress = null;
		}

		mCancelPostalCode.setText("Change");
		mCancelPostalCode.setTag("change");
		filterRestaurants();
	}

	@Override
	public void onCancel(EditTextDialogFragment fragment)
	{
	}

	@Override
	public void onUserCardsChanged(Customer user)
	{
		// Keeps the customer reported with updated cards as the current one.
		currentCustomer = user;
	}

	@Override
	public void onUserBalanceChanged(PaymentCardBalance balance)
	{
	}
	@Override
	public void onError(ResponseError error) {


		// Only ApiError values whose code starts with "ERR", including the code tested first, show
		// an alert with the localized message and no close icon; all other errors are ignored.
		if (error instanceof ApiError) {

			if (((ApiError) error).getCode().equals("ERR076")) {

				String errorMessage = error.getLocalizedMessage();

				AlertFragment.newInstance("", errorMessage).setDisplayCloseIcon(false).show(this);
			}
			else if (((ApiError) error).getCode().startsWith("ERR")) {


				String errorMessage = error.getLocalizedMessage();


				 AlertFragment.newInstance("", errorMessage).setDisplayCloseIcon(false).show(this);

			}

			}
	}

	@Override
	public void onUserCardUpdated(CustomerCard card, PaymentCardBalance balance) {

	}
	@Override
	public void onUserCardRemoved(CustomerCard card, PaymentCardBalance balance, List<CustomerCard> cards) {

	}


	@Override
	public void onUserCardsAdded(Customer user, CustomerCard card) {

		}


	/**
	 * Shows the "your campus" text when every campus or none is selected, and "view more"
	 * otherwise; with 3 campuses, 3 or 0 selected gives "your", 1 selected gives "more". Nothing
	 * happens until both lists and the text view exist.
	 */
	public void updateViewCampusesText()
	{
		if ( mSelectedCampuses!= null &&  mCampuses != null && mViewCampusesText != null) {
			String text = getString(R.string.view_more_campus);
			if ( mSelectedCampuses.size() ==  mCampuses.size() ||  mSelectedCampuses.size() == 0)
				text = getString(R.string.view_your_campus);
			mViewCampusesText.setText(text);
		}
	}

	/**
	 * Wires the sign-in overlay: close returns to the list, and the two buttons open the sign-in
	 * and sign-up screens.
	 */
	private void initSigninView()
	{
		ImageView closeBtn = (ImageView) mSigninView.findViewById(R.id.btn_close);
		closeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showRestaurantsView();
			}
		});

		Button signUp = (Button) mSigninView.findViewById(R.id.btn_sign_up);
		Button signIn = (Button) mSigninView.findViewById(R.id.btn_sign_in);

		signIn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(LandingActivityMaegan.this, SigninActivityFirstScreen.class);
				startActivity(intent);
			}
		});

		signUp.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(LandingActivityMaegan.this, SignUpActivity.class);
				startActivity(intent);
			}
		});
	}

	private void showRestaurantsView()
	{
		mSigninView.setVisibility(View.GONE);
		// The tab bar comes back only when there are two or more order-flow tabs besides "all
		// places".
		if (mTabs != null && mTabs.size() > 1)
			mTabHost.setVisibility(View.VISIBLE);
		getSupportActionBar().show();
		mMainLay.setVisibility(View.VISIBLE);
	}



	/**
	 * Stores all brands, and only when no campus is selected yet tries the persisted selection. If
	 * that is still empty and exactly one brand is enabled, that brand is selected. The list is
	 * then narrowed and lightly refreshed.
	 */
	@Override
	public void onAllBrandsReceived(List<CompanyBrand> brands)
	{
		mCampuses = brands;
		if(mSelectedCampuses == null || mSelectedCampuses.isEmpty())
		{
				mSelectedCampuses = new ArrayList<CompanyBrand>();
			CompassDataWrapper selected = LocalPersistence.readObjectFromFile(LandingActivityMaegan.this, "campuses.txt");
			if (selected != null){
				mSelectedCampuses = selected.getCompuses();
			}
			if (mSelectedCampuses == null)
					mSelectedCampuses = new ArrayList<CompanyBrand>();


				if (mCampuses != null && mSelectedCampuses.isEmpty()) {

					if (getEnabledBrands(mCampuses).size() == 1) {
						mSelectedCampuses = getEnabledBrands(mCampuses);
					}
				}
			if (mSelectedCampuses != null && !mSelectedCampuses.isEmpty() ) {

				mRestaurants = RestaurantUtils.filterBySelectedCampuses(mSelectedCampuses, mRestaurants);
				showRestaurants2();
			}

		}
		noCampusesOnLocationEnabled = true;
		updateViewCampusesText();
	}

	@Override
	public void onProgramsReceived(List<PaymentCardProgram> programs) {
		// Keeps the programs for getPaymentPrograms and hands them to the current customer when
		// there is one.
		mPaymentCardPrograms = programs;
		if(getCustomerManager().getCustomer() != null)
			getCustomerManager().getCustomer().setAllPaymentPrograms(programs);
	}

	@Override
	public void onCampusSelected(List<CompanyBrand> selected)
	{
		// Ignores a null or empty selection and a null or empty list. Otherwise the list is
		// filtered right away and the data source reloads with the new brands.
		if(selected == null)
			return;
		if(selected.isEmpty())
			return;
		if(mRestaurants == null)
			return;
		if(mRestaurants.isEmpty())
			return;
		mRestaurants = RestaurantUtils.filterBySelectedCampuses(selected, mRestaurants);
		if(mRestaurantsDataSource != null)
				{
			mRestaurantsDataSource.updateSelectedBrands(selected);
			mRestaurantsDataSource.reloadData();
		}
		showRestaurants2();
	}

	/**
	 * Returns a new list holding the enabled brands in their original order; the input list is not
	 * changed.
	 */
	private List<CompanyBrand> getEnabledBrands(List<CompanyBrand> brands)
	{
		List<CompanyBrand> enabledBrands = new ArrayList<CompanyBrand>();
		for(CompanyBrand b: brands)
		{
			if(b.isEnabled())
				enabledBrands.add(b);
		}
		return enabledBrands;
	}


	@Override
	public void onTabChanged(String tabId)
	{
		// Index 0 maps to the "all places" flow 0; index i maps to mTabs.get(i - 1), the same
		// order showRestaurants used to add the tabs.
		int tab = mTabHost.getCurrentTab();


		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
		mEnterPostalCode.setCursorVisible(false);

		if (tab == 0)
			mCurOrderFlow = 0;
		else
	{
			mCurOrderFlow = mTabs.get(tab-1);
		}
		mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
		// Only the delivery order flow (2) shows the postal code row. Every other tab hides it.
		if (MENU_TYPE_DELIVERY==mCurOrderFlow)
		{

			mEnterPostalCodeLay.setVisibility(View.VISIBLE);
			updatePostalCodeFields();
			updateDeliveryTab();

		}
		else
		{
			mEnterPostalCodeLay.setVisibility(View.GONE);

		}
	}

	/**
	 * Sets the row's buttons from the field's contents: empty with no addresses and location
	 * enabled shows the location button; empty otherwise hides both buttons; any text shows
	 * "Cancel" and hides the location button.
	 */
	private void updatePostalCodeFields() {
		CustomerServiceManager customerManager = getCustomerManager();
		Customer customer = customerManager.getCustomer();
			if (customer == null)
			return;
		if (customer.getDeliveryAddresses() == null)
			return;
		if (customer.getDeliveryAddresses().isEmpty() && Utils.isLocationEnabled(LandingActivityMaegan.this) & TextUtils.isEmpty(mEnterPostalCode.getText())){
			mPostalLocation.setVisibility(View.VISIBLE);
			mCancelPostalCode.setVisibility(View.GONE);
		}
		else if(TextUtils.isEmpty(mEnterPostalCode.getText()))
		{
			mPostalLocation.setVisibility(View.GONE);
			mCancelPostalCode.setVisibility(View.GONE);
		}
		else
		{
			if (mPostalLocation != null) {
				if (mPostalLocation.getVisibility() == View.VISIBLE)
					mPostalLocation.setVisibility(View.GONE);
			}
			mCancelPostalCode.setVisibility(View.VISIBLE);
			mCancelPostalCode.setText("Cancel");
			mCancelPostalCode.setTag("cancel");

		}
	}


	/**
	 * Shows the postal row. With text present it filters by it and sets the button label. With an
	 * empty field it fills in the first saved address, or clears the row and shows the full list
	 * when there is none.
	 */
	private void updateDeliveryTab()
	{
		mEnterPostalCodeLay.setVisibility(View.VISIBLE);

			CustomerServiceManager customerManager = getCustomerManager();
		Customer customer = customerManager.getCustomer();

		if (customer == null)
			return;
		if (customer.getDeliveryAddresses() == null)
			return;
		if (!mEnterPostalCode.getText().toString().isEmpty()) {
			filterRestaurants();

			if (!customer.getDeliveryAddresses().isEmpty() && !isDefaultAddress()) {
				mCancelPostalCode.setVisibility(View.VISIBLE);
				mCancelPostalCode.setText("Cancel");
				mCancelPostalCode.setTag("cancel");
				mPostalLocation.setVisibility(View.GONE);
			}
			else if (!customer.getDeliveryAddresses().isEmpty() && isDefaultAddress()) {
				mCancelPostalCode.setVisibility(View.VISIBLE);
				mCancelPostalCode.setText("Change");
				mCancelPostalCode.setTag("change");
				mPostalLocation.setVisibility(View.GONE);
			}
			else if (customer.getDeliveryAddresses().isEmpty()) {
				mCancelPostalCode.setVisibility(View.VISIBLE);
				mCancelPostalCode.setText("Cancel");
				mCancelPostalCode.setTag("cancel");
				mPostalLocation.setVisibility(View.GONE);
			}
			// This final check decides the label: "Change" when the text equals the first address
			// line, "Cancel" otherwise, whatever the branches above set.
			if (!customer.getDeliveryAddresses().isEmpty()) {
				if (customer.getDeliveryAddresses().get(0).getAddressLine1().equals(mEnterPostalCode.getText().toString())) {
					mCancelPostalCode.setText("Change");
					mCancelPostalCode.setTag("change");
				} else {
					mCancelPostalCode.setText("Cancel");
					mCancelPostalCode.setTag("cancel");
				}
			}
		}
		else {

			if (!customer.getDeliveryAddresses().isEmpty()) {
				customerAddress = customer.getDeliveryAddresses().get(0);
				mEnterPostalCode.setText(customerAddress.getAddressLine1());
				customerPostalCode = customerAddress.getPostalCode();
				PostalCodeChooserFragment.setPostalCode(customerAddress, customerAddress.getPostalCode());
				mCancelPostalCode.setVisibility(View.VISIBLE);
				mPostalLocation.setVisibility(View.GONE);
				mCancelPostalCode.setText("Change");
				mCancelPostalCode.setTag("change");
				filterRestaurants();
			}
			else {

				customerPostalCode = "";

				mEnterPostalCode.setText("");
				mTextNoMatchingRestaurants.setVisibility(View.GONE);
				mCancelPostalCode.setVisibility(View.GONE);
				if (Utils.isLocationEnabled(this))
					mPostalLocation.setVisibility(View.VISIBLE);
				mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);

			}
		}
	}

	/**
	 * Sets up the postal field for the delivery tab. A customer without an address list returns
	 * before the watcher and editor listeners are installed.
	 */
	private void onPostalCodeEnteredListener() {
		mEnterPostalCode.setSingleLine();
		mEnterPostalCode.setImeOptions(EditorInfo.IME_ACTION_DONE);

		CustomerServiceManager customerManager = getCustomerManager();
		Customer customer = customerManager.getCustomer();
		if (customer == null)
			return;
		if (customer.getDeliveryAddresses() == null)
			return;
		if (customer != null) {
			List<Address> deliveryAddresses = customer.getDeliveryAddresses();

			// When several addresses carry the default flag, the last one's postal code wins.
			for (Address address : deliveryAddresses) {
				if (address.getDefaultDeliveryAddressFlag()) {
					customerPostalCode = address.getPostalCode();
				}
			}
			// Fills the field from the first address only when no address has been chosen yet, so
			// a choice made earlier survives tab rebuilds.
			if (customerAddress == null && deliveryAddresses.size() != 0) {
				customerAddress = deliveryAddresses.get(0);
				mEnterPostalCode.setText(customerAddress.getAddressLine1());
			}
			mCancelPostalCode.setText("Change");
			mCancelPostalCode.setTag("change");
			filterRestaurants();
		}
		// The old watcher is removed first, because this method runs on every rebuild of the
		// delivery tab and watchers would otherwise pile up.
		if (mPostalCodeWatcher != null)
			mEnterPostalCode.removeTextChangedListener(mPostalCodeWatcher);
		mPostalCodeWatcher = new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Any edit while the delivery order flow (2) is current switches the button to "cancel"
			// and hides the location button.
			public void afterTextChanged(Editable s) {
				int tab = mTabHost.getCurrentTab();
				if (mCurOrderFlow == MENU_TYPE_DELIVERY) {
					mPostalLocation.setVisibility(View.GONE);
					mCancelPostalCode.setVisibility(View.VISIBLE);
					mCancelPostalCode.setText("Cancel");
					mCancelPostalCode.setTag("cancel");


				}
			}
		};
		mEnterPostalCode.addTextChangedListener(mPostalCodeWatcher);

		mEnterPostalCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Enter or Done stores the trimmed text in the chooser as a bare code with no
				// address and filters. Every action is consumed by returning true, and any other
				// key just shows the cursor.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
					mEnterPostalCode.clearFocus();
					PostalCodeChooserFragment.setPostalCode(null, mEnterPostalCode.getText().toString().trim());
					filterRestaurants();

				} else {

					mEnterPostalCode.setCursorVisible(true);
				}
				return true;
			}
		});

	}

	/**
	 * Filters the list by the effective postal code and stores it, lowercased, in the chooser's
	 * static state.
	 */
	private void filterRestaurants() {
		String enteredPostal = mEnterPostalCode.getText().toString().trim();

		// When the field shows the chosen address's first line, that address's postal code is used
		// instead, lowercased and trimmed. Typed text such as " ab1 " is trimmed to "ab1".
		if (customerAddress != null && mEnterPostalCode.getText().toString().equals(customerAddress.getAddressLine1()))
			enteredPostal = customerAddress.getPostalCode().toLowerCase().toString().trim();

		if (!enteredPostal.isEmpty()) {
			mRestaurantsAdapter.updateBasedOnPostal(mRestaurants, enteredPostal);
			// No matching restaurant hides the "view more" footer and shows the no-match message;
			// any match reverses both.
			if (mRestaurantsAdapter.getCount() == 0) {
				mViewCampuses.setVisibility(View.GONE);
				mTextNoMatchingRestaurants.setVisibility(View.VISIBLE);
			} else {
				mTextNoMatchingRestaurants.setVisibility(View.GONE);
				mViewCampuses.setVisibility(View.VISIBLE);
			}
		} else {
			// An empty code shows the full list for the current order flow.
			mTextNoMatchingRestaurants.setVisibility(View.GONE);
			mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
			mViewCampuses.setVisibility(View.VISIBLE);
		}

		PostalCodeChooserFragment.setPostalCode(customerAddress, enteredPostal.trim().toLowerCase());
	}

	/**
	 * True only when the chooser's current address has the same first line as the customer's first
	 * saved address.
	 */
	private boolean isDefaultAddress()
	{
		CustomerServiceManager customerManager = getCustomerManager();
		Customer customer = customerManager.getCustomer();

		if (customer == null)
			return false;
		if (customer.getDeliveryAddresses() == null)
			return false;
			if (!customer.getDeliveryAddresses().isEmpty()){

				Address addr = PostalCodeChooserFragment.getAddress();

				if (addr != null)
					if (customer.getDeliveryAddresses().get(0).getAddressLine1().equals(addr.getAddressLine1()))
						return true;

			}
		return false;
	}




	@Override
	public void onFocusChange(View view, boolean hasFocus)
	{
		// Gaining focus in the "change" state clears the field, slides the row in and switches to
		// "cancel". Losing focus hides the cursor and the keyboard.
		if (hasFocus) {
			if (mCancelPostalCode.getTag().equals("change")) {
				mTextNoMatchingRestaurants.setVisibility(View.GONE);
				final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
				mEnterPostalCode.setText("");
				animate();
				mCancelPostalCode.setTag("cancel");
				mCancelPostalCode.setText("Cancel");
			}
			mEnterPostalCode.setCursorVisible(true);
		}
		else {
			mEnterPostalCode.setCursorVisible(false);
			final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
		}
	}

	/**
	 * Returns the default display's width in pixels, which animate uses as the slide start.
	 */
	private int getDisplayWidht() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		return width;
	}

	/**
	 * Slides the postal row in from the right edge over 500 ms and keeps it in the end position.
	 * When the slide ends, the field is cleared, the hint restored, the full list shown and focus
	 * dropped.
	 */
	private void animate() {
		TranslateAnimation animate = new TranslateAnimation(getDisplayWidht(), 0, 0, 0);
		animate.setDuration(500);
		animate.setFillAfter(true);
		mEnterPostalCodeLay.startAnimation(animate);
		mEnterPostalCodeLay.setVisibility(View.VISIBLE);

		animate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mEnterPostalCode.setText("");
				mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
				mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
				mEnterPostalCode.clearFocus();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	/**
	 * Supplies empty, zero-size tab content views, because the list lives outside the tab host and
	 * the tabs only act as selectors.
	 */
	private static final class TabFactory implements TabHost.TabContentFactory
{
	private final Context mContext;

	public TabFactory(Context context)
{
	mContext = context;
}

	public View createTabContent(String tag)
{
	View v = new View(mContext);
	v.setMinimumWidth(0);
	v.setMinimumHeight(0);
	return v;
}

}

	/**
	 * The left menu's selection, loyalty and logout callbacks have no effect on this screen.
	 */
	@Override
	public void onSelectLeftMenu(View menu) {

	}

	@Override
	public void onLoyaltySelect() {

	}

	@Override
	public void onLogout() {

	}

}
