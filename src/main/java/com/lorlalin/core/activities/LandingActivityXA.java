/*
 * Shows a pull-to-refresh list of restaurants that is loaded page by page from a restaurants data
 * source. Above the list sit an all-places tab and one tab for each order flow (take-out,
 * delivery, dine-in) that some loaded restaurant offers, and the delivery tab adds a postal-code
 * field that narrows the list. mDataSourceHandler merges each arriving page into mRestaurants and
 * calls showRestaurants, which filters by the campuses stored in campuses.txt, rebuilds the tabs
 * and hands the list to the adapter; tab changes, postal-code entry and the location button then
 * re-filter that same list through the adapter. The handler is attached in onResume and detached
 * in onPause, so updates are applied only while the screen is resumed. The tag on
 * mCancelPostalCode, either "cancel" or "change", is shared state that decides what a tap on that
 * label, a tap on the field or focus on the field does.
 */
package com.lorlalin.core.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import android.widget.TabHost.OnTabChangeListener;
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
import com.lorlalin.core.api.model.PendingTransition;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.AppPreferences;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.app.Settings;
import com.lorlalin.core.fragments.controllers.BarcodeController;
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
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/*
 * Landing screen of the application. 
 * Displays the list of restaurants with menu type tabs at the top.
*/
public class LandingActivityXA extends BaseActivity implements 
    OnClickListener, OnRefreshListener, ResponseListener<GoogleAddressInfo>, OnUserCardsChangedListener, AllBrandsCallback, OnCampusSelected, OnTabChangeListener, OnFocusChangeListener, EditTextDialogFragment.Callback {
	
    /**
     * Bundle keys under which onSaveInstanceState stores the restaurant list and the selected
     * order flow; onCreate reads both back when it gets a saved state.
     */
    private static final String KEY_RESTAURANTS = "RESTAURANTS";
    private static final String KEY_CUR_ORDER_FLOW = "CUR_ORDER_FLOW";
    /**
     * Parameter key handed to PostalCodeChooserFragment, with an empty request action, when a
     * customer with more than one delivery address taps Change.
     */
    private static final String KEY_REQUEST_ACTION = "OrderDataController.REQUEST_ACTION";
	/**
	 * Action posted through postAction every time showRestaurants or showRestaurants2 pushes a
	 * list into the adapter.
	 */
	public static final String ACTION_RESTAURANTS_LOADED = "LandingActivityV2.ACTION_RESTAURANTS_LOADED";

    /**
     * Menu type of the selected tab, or 0 for the all-places tab; showRestaurants puts it back to
     * 0 when no loaded restaurant still offers that flow.
     */
    private int mCurOrderFlow;
	private ListView mListView;
	private ImageView mLandingBlurred;
	private CompanyBrand mNearestCompus;
    private static boolean mLoadRestaurants = false;
	private RelativeLayout mLoyalityCardImageView;

    /**
     * Snapshots of the location and radius preferences taken in onCreate; onResume compares them
     * with the current preferences and forces a full reload when either differs.
     */
    private boolean mUseLocToFindRestaurants;
    private int mRadiusInKm;
    private PullToRefreshAttacher mPullToRefreshAttacher;
    private RestaurantsAdapterBonapp mRestaurantsAdapter;
    /**
     * The list every filter starts from. A page at offset 0 replaces it, later pages are appended,
     * and campus selection replaces it with a narrowed copy, which stays narrowed until a reload
     * replaces it again.
     */
    private ArrayList<Restaurant> mRestaurants = new ArrayList<Restaurant>(0);
    private RestaurantsDataSource mRestaurantsDataSource;
    private RestaurantsDataPreloader mRestaurantsPreloader;
    /**
     * Set when a non-guest signs in; onResume then calls showRestaurantsView to hide the sign-in
     * panel and show the list.
     */
    boolean userSelectsSignin =false;
    /**
     * Customer last reported by onUserAccountChanged or onUserCardsChanged; onResume compares its
     * id with the current customer to detect that a different account is now signed in.
     */
    private Customer currentCustomer;
	public static boolean onCampusesOpened=false;
	private LinearLayout mEnterPostalCodeLay;
	private EditText mEnterPostalCode;
	private TextView mCancelPostalCode;
	private ImageButton mPostalLocation;
	private Location mLocation;
	private LinearLayout XABtns;
	/**
	 * Public static flag that onAllBrandsReceived sets to true each time the brand list arrives.
	 */
	public static boolean noCampusesOnLocationEnabled =false;
	private boolean mShowPayButton = true;
    private boolean mFromUpdate=false;
    /**
     * Raised by a sign-out so that the next data update empties the postal-code field exactly
     * once, then lowered again by that update.
     */
    private boolean mUserSignout=false;

	/**
	 * Receives restaurant data-source events. It is added as a listener in onResume and removed in
	 * onPause, so pages that arrive while the screen is paused are not merged here.
	 */
	private final DataSourceHandlerV2<Restaurant[]> mDataSourceHandler = new DataSourceHandlerV2<Restaurant[]>(this, false) {

        @Override
        public void onUpdateStarted(DataSourceV2<Restaurant[]> dataSource) {
            super.onUpdateStarted(dataSource);
            // Outside the very first run, a refresh also shows the spinner and refetches payment
            // programs and favorites alongside the restaurant load.
            if(!firstTimeSetting) {
                mPullToRefreshAttacher.setRefreshing(true);
                getRestaurantManager().getAllPaymentPrograms(getTacitApp().getName(), (AllBrandsCallback) LandingActivityXA.this);
                sendFavorites();
            }
            mFromUpdate = true;

        }

        @Override
        public void onDataUpdated(DataSourceV2<Restaurant[]> dataSource) {
			if (mProgressBarViewMoreRestaurants != null)
				mProgressBarViewMoreRestaurants.setVisibility(View.GONE);
			Restaurant[] restaurants = dataSource.getData();
			// A positive offset means the user tapped view more, so the new page is appended.
			// Restaurants already present are skipped through contains, which relies on Restaurant
			// equality; for example with 50 listed and a page of 50 where 3 are already present,
			// 47 are added.
			if (mOffset > 0) {
				if (mRestaurants != null && !mRestaurants.isEmpty()) {
					for (int i = 0; i < restaurants.length; i++) {
						if(!mRestaurants.contains(restaurants[i])){
							mRestaurants.add(restaurants[i]);
							mViewCampuses.setVisibility(View.VISIBLE);

						}
					}
				} else {
					// Nothing listed yet to append to, so the page becomes the whole list.
					mRestaurants = new ArrayList<Restaurant>(Arrays.asList(restaurants));
				}
			} else {
				// Offset 0 comes from the first load, a pull-to-refresh or an account change, and
				// replaces the whole list.
				mRestaurants = new ArrayList<Restaurant>(Arrays.asList(restaurants));
				mViewCampuses.setVisibility(View.VISIBLE);

			}
			mPullToRefreshAttacher.setRefreshing(false);

            // A finished load hides the keyboard and cursor in case the user was typing a postal
            // code when the data arrived.
            if(mEnterPostalCode != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
                mEnterPostalCode.setCursorVisible(false);
			}

			CustomerServiceManager customerManager = getCustomerManager();
			Customer customer = customerManager.getCustomer();


			// Without a customer or an address list the handler returns before showRestaurants, so
			// neither the adapter nor the blurred cover image is changed by this update.
			if (customer==null){
				return;
			}

			if(customer.getDeliveryAddresses() == null){
				return;
			}

			// A customer with no saved addresses and an empty field gets the enter-postal-code
			// hint, plus the location button when location services are on.
			if(customer.getDeliveryAddresses().isEmpty()){
				if( mEnterPostalCode.getText().toString().isEmpty()) {
					mEnterPostalCode.setText("");
					mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
					if(Utils.isLocationEnabled(LandingActivityXA.this)) {
						mPostalLocation.setVisibility(View.VISIBLE);
						mCancelPostalCode.setVisibility(View.GONE);
					}
				}
			}
			// After a sign-out the field is cleared once; with location services off the Cancel
			// label takes the place of the location button.
			if(mUserSignout) {
				mUserSignout=false;
				mEnterPostalCode.setText("");
				mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
				if(Utils.isLocationEnabled(LandingActivityXA.this)) {
					mPostalLocation.setVisibility(View.VISIBLE);
					mCancelPostalCode.setVisibility(View.GONE);
				}else {
					mPostalLocation.setVisibility(View.GONE);
					mCancelPostalCode.setText("Cancel");
					mCancelPostalCode.setTag("cancel");
					mCancelPostalCode.setVisibility(View.VISIBLE);
				}
			}
			// Rebuild tabs and adapter contents from the merged list before removing the blurred
			// cover image that hides the list until data arrives.
			showRestaurants();

		
			mLandingBlurred.setVisibility(View.GONE);
		}
	};

    private LayoutInflater mLayoutInflater;
    private LinearLayout mViewCampuses;
    private List<CompanyBrand> mCampuses;
    private List<CompanyBrand> mSelectedCampuses;
    private TextView mViewCampusesText;
		private static Restaurant mSampleRestaurant;

    private boolean mOpenCardsScreen;
    private View mSigninView;
    private RelativeLayout mMainLay;
    private ImageView mSplash;
	private boolean firstTimeSetting;
	private int mLastFirstVisibleItem;
	private boolean mIsScrollingUp;
	private static List<PaymentCardProgram> mPaymentCardPrograms;
    private TabHost mTabHost;
    private ArrayList<Integer> mTabs;
	private Address customerAddress;
	private String customerPostalCode;
	private TextView mTextNoMatchingRestaurants;
	private RelativeLayout mPostalCodeEditLay;
	private String mEnteredPostalCode;
	private int mOffset =0;
	private ProgressBar mProgressBarViewMoreRestaurants;
	private Button mXaFlowsBtn;
	private Button mPayBtn;
	private TextWatcher mPostalCodeWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden while the layout is set up and shown again a few steps later.
        getSupportActionBar().hide();
		getSupportActionBar().setElevation(0f);
        setContentView(R.layout.activity_landing_maegan);
        register();
		mSigninView = findViewById(R.id.sign_in);
        mSplash = (ImageView) findViewById(R.id.splash);
		mLoyalityCardImageView = (RelativeLayout) findViewById(R.id.landing_qr);
		mMainLay = (RelativeLayout)findViewById(R.id.main_lay_list);
		// Read before it is cleared below, so on the first run it stays true for the whole life of
		// this instance; while it is true the preloader is not resumed and updates skip the
		// spinner, program and favorite fetches.
		firstTimeSetting = Utils.getFirstTimeSetting(this);
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setOnTabChangedListener(this);
        // TabHost.setup must run before any tab is added, since this host is not owned by a
        // TabActivity.
        mTabHost.setup();
		// Requests the current customer's cards with balances; the answers arrive through the
		// OnUserCardsChangedListener methods of this class.
		getCustomerManager().getCustomerCardsWithBalance(this, getCustomerManager().getCustomer());
		getSupportActionBar().show();
		mSigninView.setVisibility(View.GONE);
		mTabHost.setVisibility(View.VISIBLE);
		mSplash.setVisibility(View.GONE);
		mMainLay.setVisibility(View.VISIBLE);
        Utils.setFirstTimeSetting(this, false);


		Settings settings = getAppSettings();
        // This is just for developers
        if (settings.isConfigSwapAllowed()) {
            DbgUtils.addDebugMsg((FrameLayout) findViewById(R.id.landing_frame));
        }

		// A recreated activity gets back the raw list and selected flow, so showRestaurants at the
		// end of onCreate can draw them before new data arrives.
		if (savedInstanceState != null) {
			mRestaurants = savedInstanceState.getParcelableArrayList(KEY_RESTAURANTS);
			mCurOrderFlow = savedInstanceState.getInt(KEY_CUR_ORDER_FLOW);
		}

		// Campuses chosen earlier are read from local storage so the very first data-source
		// request already uses them; the selection may still be null here.
		CompassDataWrapper selected = LocalPersistence.readObjectFromFile(this, "campuses.txt");
		if (selected != null) {
			mSelectedCampuses = selected.getCompuses();
		}

		initSigninView();

        // The data source starts at offset 0; view more, refresh and account changes later move
        // the offset through setOffset.
        mRestaurantsDataSource = getDataManager().getRestaurantsDataSource(mSelectedCampuses, mOffset);
        mRestaurantsPreloader = new RestaurantsDataPreloader(mTacitApp, null);

        AppPreferences appPreferences = getAppPreferences();
        mUseLocToFindRestaurants = getAppPreferences().isUseLocToFindRestaurantsOn();

        // When radius search is off the radius falls back to 20000; onResume uses the same rule so
        // that the two values compare equal.
        mRadiusInKm = appPreferences.isFindRestaurantsInRadiusEnabled() ?
                appPreferences.getFindRestaurantsRadius() : 20000;

		mListView = (ListView) findViewById(R.id.list);

        // Scanning the QR code needs a network connection; without one only a toast is shown.
        mLoyalityCardImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {                
				if (NetworkUtil.isNetworkAvailable(LandingActivityXA.this)) {                    
					scanQRCode();
                } else {
                    showToast(getString(R.string.label_no_network));
                }
			}
		});

		mLandingBlurred   = (ImageView)findViewById(R.id.landing_blurred);

		mLayoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        // The footer holds the view-more row and its progress bar; both are used by the data
        // handler and by the view-more tap.
        View mFooter = mLayoutInflater.inflate(R.layout.footer_view_v2, null);

		mViewCampuses = (LinearLayout)mFooter.findViewById(R.id.text_view_campuses);

		mViewCampusesText = (TextView)mFooter.findViewById(R.id.view_more_campus_text);

		mProgressBarViewMoreRestaurants = (ProgressBar)mFooter.findViewById(R.id.progress_bar_view_more);

		mViewCampuses.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap asks for the next page of 50: the first tap gives offset 50, the second
				// 100. A refresh or an account change sets it back to 0.
				mOffset+=LANDING_RESTAURANTS_COUNT;
				mProgressBarViewMoreRestaurants.setVisibility(View.VISIBLE);
				mRestaurantsDataSource.setOffset(mOffset);
				mRestaurantsDataSource.reloadData();
			}
		});

		// Pull-to-refresh gestures on this layout call onRefreshStarted.
		mPullToRefreshAttacher = PullToRefreshAttacher.get(this);

		PullToRefreshLayout ptrLayout =
				(PullToRefreshLayout) findViewById(R.id.pull_to_refresh_frame_layout);
		ptrLayout.setPullToRefreshAttacher(mPullToRefreshAttacher, this);

        // Tapping a row saves the field text for onResume to restore, then opens the detail screen
        // with a shared-element transition on the row image and the status bar background. The
        // pay-icon extra and the show-pay flag are set only when more than one restaurant is
        // listed.
        mRestaurantsAdapter = new RestaurantsAdapterBonapp(LandingActivityXA.this, mRestaurantsPreloader, new RestaurantsAdapterBonapp.Callback() {
            @Override
            public void onItemClick(RestaurantsAdapterBonapp adapter, Restaurant restaurant, ImageView image, View v){
				mEnteredPostalCode = mEnterPostalCode.getText().toString();
				View detailes = v.findViewById(R.id.imm);

				List<Pair<View, String>> pairs = new ArrayList<Pair<View, String>>();
				Pair<View, String> imagePair = Pair.create(detailes, "tNameHolder");
				View statusBar = findViewById(android.R.id.statusBarBackground);
				pairs.add(imagePair);
                pairs.add(Pair.create(statusBar, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME));
				ActivityOptionsCompat options =
						ActivityOptionsCompat.makeSceneTransitionAnimation(LandingActivityXA.this,
								pairs.toArray(new Pair[pairs.size()]));
				Intent intent = new Intent(LandingActivityXA.this, RestaurantDetailActivity.class);
				intent.putExtra("menuType", 0);
				intent.putExtra("restaurant", (Parcelable) restaurant);
				if(mRestaurants != null) intent.putExtra("EXTRA_SHOW_PAY_ICON", mRestaurants.size() > 1);
				ActivityCompat.startActivity(LandingActivityXA.this, intent, options.toBundle());

				if(mRestaurants.size() > 1) Utils.setShowPayFlag(LandingActivityXA.this, true);
            }
        });

		mEnterPostalCodeLay = (LinearLayout)findViewById(R.id.postal_code_lay);
		mTextNoMatchingRestaurants = (TextView)findViewById(R.id.no_matching_restaurants);
		// Applies the main-text font across the whole no-match message.
		final SpannableStringBuilder sDescription = new SpannableStringBuilder(getString(R.string.delivery_not_supported));
		sDescription.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT)), 0, sDescription.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mTextNoMatchingRestaurants.setText(sDescription);
		mPostalCodeEditLay = (RelativeLayout)findViewById(R.id.enter_postal_code);
        mEnterPostalCode = (EditText)findViewById(R.id.enter_postal_code_edit_text);
		// Postal codes are typed in capitals through the keyboard's caps flag.
		mEnterPostalCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		mPostalLocation = (ImageButton)findViewById(R.id.postal_location);
		mCancelPostalCode = (TextView)findViewById(R.id.postal_cancel_tv);
		// The tag starts as cancel; onClick, onFocusChange, the text watcher and updateDeliveryTab
		// read or rewrite it to choose between clearing the field and opening the address chooser.
		mCancelPostalCode.setTag("cancel");
		mCancelPostalCode.setOnClickListener(this);
		mPostalLocation.setOnClickListener(this);
		mEnterPostalCode.setOnClickListener(this);
		mEnterPostalCode.setOnFocusChangeListener(this);

        mListView.setAdapter(mRestaurantsAdapter);

        // Any scroll state change stops the refresh spinner and drops focus from the postal-code
        // field, which also hides the keyboard through onFocusChange.
        mListView.setOnScrollListener(new OnScrollListener() {
            int mScrollOffset;
            boolean mIdle;
            boolean mScrollUp;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mPullToRefreshAttacher.setRefreshing(false);
				mIdle = (scrollState == SCROLL_STATE_IDLE);
				mEnterPostalCode.clearFocus();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (visibleItemCount > 0 && !mIdle) {
                    // While the list is moving, the vertical offset is compared with the last one
                    // seen; a drop from a non-zero value, such as 300 to 250, marks an upward
                    // scroll.
                    int verticalScrollOffset = ((RestaurantListView) view).getVerticalScrollOffset();
                    mScrollUp = mScrollOffset != 0 && verticalScrollOffset < mScrollOffset;
                    mScrollOffset = verticalScrollOffset;
                    mPullToRefreshAttacher.setRefreshing(false);
                }
				if (view.getId() == mListView.getId()) {
					final int currentFirstVisibleItem = mListView.getFirstVisiblePosition();

					// Compares the first visible position with the last one seen: going from item
					// 5 to 3 marks scrolling up, 3 to 5 down, and an equal position keeps the
					// previous direction.
					if (currentFirstVisibleItem > mLastFirstVisibleItem) {
						mIsScrollingUp = false;
					} else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
						mIsScrollingUp = true;
					}

					mLastFirstVisibleItem = currentFirstVisibleItem;
				}
				if(mIsScrollingUp)
				mPullToRefreshAttacher.setRefreshing(false);
            }
        });

        CustomerServiceManager customerManager = getCustomerManager();
        Customer customer = customerManager.getCustomer();

		// A profile that is still loading means initialization is under way or failed: with
		// network a service-error toast shows unless the manager is still initializing, without
		// network a no-network toast shows. A loaded profile goes on to the reset-password check.
		if (customer.isLoading()) {

              if (NetworkUtil.isNetworkAvailable(this)) {
                  if (!customerManager.isInitializing()) {
                      showToast(Utils.formatWithAppName(this, getString(R.string.label_service_error), false));
                  }
              } else {
                  showToast(getString(R.string.label_no_network));
              }

        } else {
            checkResetPasswordRequiredFlag(null);
        }

		// Button row shown instead of the tabs when exactly one restaurant is listed: one button
		// opens that restaurant, the other shows the barcode.
		XABtns = (LinearLayout)findViewById(R.id.btns_XA);
		mXaFlowsBtn = findButton(R.id.flows_btn);
		mPayBtn = findButton(R.id.scan_pay);
		mXaFlowsBtn.setOnClickListener(this);
		mPayBtn.setOnClickListener(this);

		// Draws whatever was restored from the saved state; a fresh start has an empty list until
		// the data handler delivers the first page.
		showRestaurants();
    }

	/**
	 * Screen height in pixels from the default display.
	 */
	private int getDisplayHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        int width = size.x;
		return size.y;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each return to this screen resets the saved brand colour, the active brand colour and
        // the bar colour to 0.
        Utils.saveSelectedBrandActiveColor(this, 0);
        Utils.setBrandActiveColor(0, this);
        Utils.setBarColor(0, this);

			// Brands and payment programs are refetched on every resume; the answers arrive in
			// onAllBrandsReceived and onProgramsReceived.
			getRestaurantManager().getAllBrands(getTacitApp().getName(), LandingActivityXA.this);
			getRestaurantManager().getAllPaymentPrograms(getTacitApp().getName(), (AllBrandsCallback) LandingActivityXA.this);
        
		if (!firstTimeSetting ) {
	        mRestaurantsPreloader.resume();
		}
	    
		if(userSelectsSignin == true) {
			showRestaurantsView();
		}
        // Attach the handler before reading the state so the spinner matches it: shown while data
        // is not yet retrieved, hidden once it is.
        mRestaurantsDataSource.addListener(mDataSourceHandler);
        mPullToRefreshAttacher.setRefreshing(!mRestaurantsDataSource.getState().isDataRetrieved());

            boolean reload = false;
            AppPreferences appPreferences = getAppPreferences();
            boolean useLocToFindRestaurantsOn = appPreferences.isUseLocToFindRestaurantsOn();
            // A preference changed since the last check forces a full reload; for example a stored
            // radius of 5 and a current radius of 10 sets reload.
            if (mUseLocToFindRestaurants != useLocToFindRestaurantsOn) {
                mUseLocToFindRestaurants = useLocToFindRestaurantsOn;
                reload = true;
            }
            int curRadius = appPreferences.isFindRestaurantsInRadiusEnabled() ?
                    appPreferences.getFindRestaurantsRadius() : 20000;
            if (mRadiusInKm != curRadius) {
                mRadiusInKm = curRadius;
                reload = true;
            }
            if (reload) {
                mRestaurantsDataSource.reloadData(true, true);
            }

        if (!NetworkUtil.isNetworkAvailable(this)) {
            showToast(getString(R.string.label_no_network));
        }

		// Restores the field text saved when a row was tapped. If a different non-guest customer
		// is now signed in, that customer's first delivery address replaces it, or the field is
		// reset when there is none.
		if(mEnteredPostalCode != null && !mEnteredPostalCode.isEmpty()){
			mEnterPostalCode.setText(mEnteredPostalCode);
			if (currentCustomer != null && !currentCustomer.isGuest() && currentCustomer.getId() != getCustomerManager().getCustomer().getId()) {
				if(getCustomerManager().getCustomer().getDeliveryAddresses() != null && getCustomerManager().getCustomer().getDeliveryAddresses().size() != 0) {
					customerAddress = getCustomerManager().getCustomer().getDeliveryAddresses().get(0);
					if (customerAddress != null) {
						mEnterPostalCode.setText(customerAddress.getAddressLine1());
						customerPostalCode = customerAddress.getPostalCode();
						PostalCodeChooserFragment.setPostalCode(customerAddress, customerAddress.getPostalCode());
					} else {
						defaultPostalCode();
					}
				}else{
					defaultPostalCode();
				}
			}
		}else if(getCustomerManager().getCustomer() != null){
			if (getCustomerManager().getCustomer().getDeliveryAddresses() != null && getCustomerManager().getCustomer().getDeliveryAddresses().size() != 0) {
				customerAddress = getCustomerManager().getCustomer().getDeliveryAddresses().get(0);
				if (customerAddress != null) {
					mEnterPostalCode.setText(customerAddress.getAddressLine1());
					customerPostalCode = customerAddress.getPostalCode();
					PostalCodeChooserFragment.setPostalCode(customerAddress, customerAddress.getPostalCode());
				} else {
					defaultPostalCode();
				}
			}else{
				defaultPostalCode();
			}
		}else{
			defaultPostalCode();
		}

		setActionBarBg();
	}

	/**
	 * Resets the postal-code UI: empties the field, shows the location button only when location
	 * services are on, hides keyboard, cursor, no-match message and Cancel label, then filters on
	 * the emptied field. It returns early while any of these views is still unbound.
	 */
	private void defaultPostalCode(){
		if (mCancelPostalCode == null) return;
		if (mPostalLocation == null) return;
		if (mEnterPostalCode == null) return;
		if (mTextNoMatchingRestaurants == null) return;
		if(Utils.isLocationEnabled(this)) {
			mPostalLocation.setVisibility(View.VISIBLE);
		}else{
			mPostalLocation.setVisibility(View.GONE);
		}
		mEnterPostalCode.setText("");
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
		mEnterPostalCode.setCursorVisible(false);
		filterRestaurants();
		mTextNoMatchingRestaurants.setVisibility(View.GONE);
		mCancelPostalCode.setVisibility(View.GONE);
	}

	/**
	 * Tints the bar drawable with the primary colour using SRC_IN, which keeps the drawable's
	 * shape and replaces its colours.
	 */
	private void setActionBarBg() {
		Drawable dr = getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x);
		dr.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.mgn_primary), PorterDuff.Mode.SRC_IN));
		getSupportActionBar().setBackgroundDrawable(dr);
	}

	@Override
    protected void onPause() {
        super.onPause();
        
        mRestaurantsPreloader.suspend();
        
        mRestaurantsDataSource.removeListener(mDataSourceHandler);
		sendFavorites();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		outState.putParcelableArrayList(KEY_RESTAURANTS, mRestaurants);
        outState.putInt(KEY_CUR_ORDER_FLOW, mCurOrderFlow);
    }

	/**
	 * Rebuilds the whole landing state from mRestaurants: the stored campus filter, the set of
	 * offered order flows, the tabs and the selected tab, the single-restaurant button row and the
	 * adapter contents.
	 */
	private void showRestaurants() {
		
		Set<Integer> orderFlows = new HashSet<Integer>();

		getOrderManager();

		if (mRestaurants == null) {
			return;
		}

		// Exactly one restaurant swaps the tabs for the button row; the row is hidden again
		// further down only for more than one, so an empty list leaves it as it was.
		if(mRestaurants.size()==1){
			XABtns.setVisibility(View.VISIBLE);
			mTabHost.setVisibility(View.GONE);
		}


		// Campuses are read again from storage on each rebuild, so a selection saved elsewhere
		// takes effect the next time data arrives.
		CompassDataWrapper selected = LocalPersistence.readObjectFromFile(this,"campuses.txt");
		if(selected != null) {
			mSelectedCampuses = selected.getCompuses();
		}

		if(mSelectedCampuses != null && !mSelectedCampuses.isEmpty()){
			mRestaurants = RestaurantUtils.filterBySelectedCampuses(mSelectedCampuses, mRestaurants);
		}

		// Collects the menu types offered by any restaurant, stopping early once every type in
		// Consts.MENU_TYPES has been found.
		for (Restaurant restaurant : mRestaurants) {
			List<Integer> menuTypes = RestaurantUtils.getSupportedMenuTypes(restaurant);
			orderFlows.addAll(menuTypes);
			if (orderFlows.size() == Consts.MENU_TYPES.size()) {
				break;
			}
		}

        // Tabs follow the fixed order take-out, delivery, dine-in, whatever order the restaurants
        // list their menu types in.
        mTabs = new ArrayList<Integer>(orderFlows.size());
        if (orderFlows.contains(MENU_TYPE_TAKE_OUT)) {
            mTabs.add(MENU_TYPE_TAKE_OUT);
        }
        if (orderFlows.contains(MENU_TYPE_DELIVERY)) {
            mTabs.add(MENU_TYPE_DELIVERY);
        }
        if (orderFlows.contains(MENU_TYPE_DINE_IN)) {
            mTabs.add(MENU_TYPE_DINE_IN);
        }

		// A selected flow that no restaurant offers any more falls back to the all-places tab.
		if (mCurOrderFlow != 0 && !orderFlows.contains(mCurOrderFlow)) {
			mCurOrderFlow = 0;
        }

        // The listener is detached while tabs are cleared and re-added and the current tab is set,
        // so onTabChanged does not fire for these steps.
        mTabHost.setOnTabChangedListener(null);
        mTabHost.clearAllTabs();

        // Tabs are shown only with more than one flow, more than one restaurant and the sign-in
        // panel gone; in the other case the postal-code row is hidden together with them.
        if (orderFlows.size() > 1 && mRestaurants != null && mRestaurants.size() != 1) {
            if (mSigninView != null && mSigninView.getVisibility() == View.GONE){
                mTabHost.setVisibility(View.VISIBLE);
			}else {
                mTabHost.setVisibility(View.GONE);
			}
        } else {
            mTabHost.setVisibility(View.GONE);
			mEnterPostalCodeLay.setVisibility(View.GONE);
        }

		if(mRestaurants != null && !mRestaurants.isEmpty())
		mSampleRestaurant =  mRestaurants.get(0);

		// Tab 0 is always all places, so flow tabs start at index 1. With take-out and delivery
		// offered and delivery selected, the tabs are all, take-out, delivery and curTab becomes
		// 2.
		int index = 1;
        int curTab = 0;

		final SpannableStringBuilder sDescription = new SpannableStringBuilder(getString(R.string.lbl_all_places));
		sDescription.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT)), 0, sDescription.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		addTab(mTabHost, mTabHost.newTabSpec(getString(R.string.lbl_all_places)), sDescription,0);

        for (Integer tab : mTabs) {
            // tab is unboxed here, so the comparison is by value.
            if (tab == mCurOrderFlow) {
                curTab = index;
            }
            String title;
            switch (tab) {
                case MENU_TYPE_TAKE_OUT:
                    title = getString(R.string.lbl_take_out);
                    break;

                case MENU_TYPE_DELIVERY:
                    title = getString(R.string.lbl_delivery);
                    break;

                case MENU_TYPE_DINE_IN:
                    title = getString(R.string.lbl_dine_in);
                    break;

                default:
                    // mTabs is filled above only with these three menu types.
                    throw new RuntimeException();
            }

			final SpannableStringBuilder ssb = new SpannableStringBuilder(title);
			ssb.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT)), 0, ssb.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			addTab(mTabHost, mTabHost.newTabSpec(title), ssb,tab);
			index++;
        }
        mTabHost.setCurrentTab(curTab);
        mTabHost.setOnTabChangedListener(this);

		if(mRestaurants.size()>1)
		XABtns.setVisibility(View.GONE);
        mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
		postAction(ACTION_RESTAURANTS_LOADED, null);

		// Rebuilding the tabs does not call onTabChanged, so the postal-code panel for the delivery
		// flow is refreshed here directly.
		if(mCurOrderFlow == MENU_TYPE_DELIVERY)
		updateDeliveryTab();
	}

	/**
	 * Adds one tab with a custom TextView indicator: bold main font, 18sp, centred, with the
	 * tab-bar selector background. Each tab gets an empty content view from TabFactory, and adding
	 * the delivery tab also wires up the postal-code field.
	 */
	private void addTab(TabHost mTabHost, TabHost.TabSpec tabSpec, CharSequence title,int position) {
		//Padding for tabs relative to display density;
		final int _7dp = Utils.dpToPx(this, 7);
		//selected font color
		int s_color = getResources().getColor(R.color.white);
		//unselected font color
		int uns_color = Color.argb(200, Color.red(s_color), Color.green(s_color), Color.blue(s_color));
		// tabs setup
		TextView tab_title = new TextView(this);
		tab_title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tab_title.setId(android.R.id.title);
		tab_title.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		tab_title.setTypeface(FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT_BOLD));
		tab_title.setTextSize(18);
		tab_title.setGravity(Gravity.CENTER);
		tab_title.setText(title);
		tab_title.setBackgroundResource(R.drawable.tab_bar_selector);
		tab_title.setPadding(_7dp, 0, _7dp, 0);
		tab_title.setKeyListener(null);

		// ColorStateList uses the first matching state set: a selected tab gets s_color, and the
		// negated attribute matches a tab that is not selected, which gets uns_color.
		tab_title.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {-android.R.attr.state_selected}}, new int[]{s_color, uns_color}));
		tabSpec.setIndicator(tab_title);
		tabSpec.setContent(new TabFactory(this));
		mTabHost.addTab(tabSpec);
		// the delivery tab gets the postal code input
		if(MENU_TYPE_DELIVERY == position)
		onPostalCodeEnteredListener();
	}

	/**
	 * Lighter refresh used after campus changes: it records the first restaurant and pushes the
	 * list to the adapter without rebuilding tabs or reading the stored campuses again.
	 */
	private void showRestaurants2() {
		Set<Integer> orderFlows = new HashSet<Integer>();
		getOrderManager();

		if (mRestaurants == null) {
			return;
		}

		for (Restaurant restaurant : mRestaurants) {
			List<Integer> menuTypes = RestaurantUtils.getSupportedMenuTypes(restaurant);
			orderFlows.addAll(menuTypes);
			if (orderFlows.size() == Consts.MENU_TYPES.size()) {
				break;
			}
		}

		if(mRestaurants != null && !mRestaurants.isEmpty())
			mSampleRestaurant =  mRestaurants.get(0);

		mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
		postAction(ACTION_RESTAURANTS_LOADED, null);
	}

	@Override
    protected void onUserAccountChanged(Customer customerProfile, boolean signedIn, boolean signedOut) {
		super.onUserAccountChanged(customerProfile, signedIn, signedOut);
        if (signedIn && customerProfile != null && !customerProfile.isGuest()) {
			mUserSignout = false;
            userSelectsSignin = true;
            getCustomerManager().getCustomerCardsWithBalance(this,getCustomerManager().getCustomer());
        }
		if(signedOut) {
			mUserSignout = true;
            getCustomerManager().getCustomerCardsWithBalance(this,getCustomerManager().getCustomer());
        }
        currentCustomer = getCustomerManager().getCustomer();
        mRestaurantsAdapter.setCurrentCustomer(currentCustomer);
        checkResetPasswordRequiredFlag(null);
		mOffset = 0;
		mRestaurantsDataSource.setOffset(mOffset);
		mRestaurantsDataSource.reloadData();
    }
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.landing_row) {
			showRestaurantDetail((Restaurant) v.getTag());

		} else if (id == R.id.postal_location) {
			// Location button: shows a retrieving hint and asks for the address of the last saved
			// location, and the answer lands in onResponseReceive. Without a saved location the
			// field stays empty.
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
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
			mEnterPostalCode.setCursorVisible(false);

		} else if (id == R.id.postal_cancel_tv) {
			// Tap on the Cancel/Change label; what happens depends on the customer's addresses and
			// on the label's tag.
			CustomerServiceManager customerManager = getCustomerManager();
			Customer customer = customerManager.getCustomer();

			if (customer==null){
				return;
			}

			if(customer.getDeliveryAddresses() == null){
				return;
			}

			// No saved addresses and an empty field: the tap only hides the label and brings back
			// the location button when location services are on.
			if(customer.getDeliveryAddresses().isEmpty()){
				if( mEnterPostalCode.getText().toString().isEmpty()) {
					mCancelPostalCode.setVisibility(View.GONE);
					if (Utils.isLocationEnabled(LandingActivityXA.this))
						mPostalLocation.setVisibility(View.VISIBLE);
					return;
				}
			}

			// Change state: with several addresses the chooser dialog opens and returns through
			// onPositiveChosen; with one, the field is cleared, slid in again and the label
			// becomes Cancel.
			if (!mCancelPostalCode.getTag().toString().equals("cancel")) {
                String requestAction = "";
				if (customer.getDeliveryAddresses().size() > 1) {
					PostalCodeChooserFragment.newInstance(LandingActivityXA.this, "", getResources()).setTargetFragment(null).setParam(KEY_REQUEST_ACTION, requestAction).show(this, "POSTAL_CODE");

				}else{
					mEnterPostalCode.setText("");
					mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
					mTextNoMatchingRestaurants.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
					animate();
					mCancelPostalCode.setTag("cancel");
					mCancelPostalCode.setText("Cancel");
				}
			} else {
				// Cancel state: with no addresses the field is reset and the list re-filtered from
				// empty; with addresses, the first one is put back, the label becomes Change and
				// the list is filtered by its postal code.
				if (customer.getDeliveryAddresses().size() == 0) {
					mEnterPostalCode.setText("");
					mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
					mEnterPostalCode.setCursorVisible(false);
					if (Utils.isLocationEnabled(LandingActivityXA.this)) {
						mPostalLocation.setVisibility(View.VISIBLE);

					}else{
						mPostalLocation.setVisibility(View.GONE);
					}
					mTextNoMatchingRestaurants.setVisibility(View.GONE);
					mCancelPostalCode.setVisibility(View.GONE);
					filterRestaurants();
					return;
				}
				if (!customer.getDeliveryAddresses().isEmpty()) {
					customerAddress = customer.getDeliveryAddresses().get(0);
					if (customerAddress == null) return;
					customerPostalCode = customerAddress.getPostalCode();
					mEnterPostalCode.setText(customerAddress.getAddressLine1());
					mCancelPostalCode.setText("Change");
					mCancelPostalCode.setTag("change");
					filterRestaurants();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
					mEnterPostalCode.setCursorVisible(false);
				} else {
					mTextNoMatchingRestaurants.setVisibility(View.GONE);
					mCancelPostalCode.setVisibility(View.GONE);
					mEnterPostalCode.setText("");
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
					mEnterPostalCode.setCursorVisible(false);
					mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
				}
					// The location button comes back only when the restored postal code is empty,
					// location services are on and the label is hidden.
					if (customerPostalCode.isEmpty() && Utils.isLocationEnabled(LandingActivityXA.this) && mCancelPostalCode.getVisibility() != View.VISIBLE) {
						mPostalLocation.setVisibility(View.VISIBLE);
					} else {
						mPostalLocation.setVisibility(View.GONE);
						mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
					}
			}
		}else if(id == R.id.enter_postal_code_edit_text) {
			// Tapping an empty field enables it, shows the cursor and forces the keyboard open.
			if(mEnterPostalCode.getText().toString().isEmpty()){
				mEnterPostalCode.setEnabled(true);
				mEnterPostalCode.setCursorVisible(true);
				mEnterPostalCode.setText("");
				mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

			}
			// Tapping the field in Change state clears it and slides the row in as Cancel, the
			// same steps onFocusChange takes on focus.
			if (mCancelPostalCode.getTag().equals("change")) {
				mEnterPostalCode.setCursorVisible(false);
				mTextNoMatchingRestaurants.setVisibility(View.GONE);
				mEnterPostalCode.setText("");
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(),0);
				animate();
				mCancelPostalCode.setTag("cancel");
				mCancelPostalCode.setText("Cancel");
			}
		}else if (id == R.id.flows_btn) {
            // Opens the first restaurant using a shared-element transition built from a freshly
            // created row view. If anything there throws, the same screen opens with plain slide
            // animations, and the reverse animations travel in a PendingTransition extra.
            try {
				View firstRow = mRestaurantsAdapter.getView(0, null, null);

				View detailes = firstRow.findViewById(R.id.imm);

				List<Pair<View, String>> pairs = new ArrayList<Pair<View, String>>();
				Pair<View, String> imagePair = Pair.create(detailes, "tNameHolder");
				View statusBar = findViewById(android.R.id.statusBarBackground);
				pairs.add(imagePair);
				pairs.add(Pair.create(statusBar, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME));
				ActivityOptionsCompat options =
						ActivityOptionsCompat.makeSceneTransitionAnimation(this,
								pairs.toArray(new Pair[pairs.size()]));
				Intent intent = new Intent(this, RestaurantDetailActivity.class);
				intent.putExtra("menuType", 0);
				intent.putExtra("restaurant", (Parcelable) mRestaurants.get(0));
				if(mRestaurants != null) intent.putExtra("EXTRA_SHOW_PAY_ICON", mRestaurants.size() > 1);
				ActivityCompat.startActivity(this, intent, options.toBundle());
				if(mRestaurants.size() > 1) Utils.setShowPayFlag(this, true);
			}catch (Exception e){
				Intent intent = new Intent(this, RestaurantDetailActivity.class);
				intent.putExtra("menuType", 0);
				intent.putExtra("restaurant", (Parcelable) mRestaurants.get(0));
				if(mRestaurants != null)intent.putExtra("EXTRA_SHOW_PAY_ICON", mRestaurants.size() > 1);
				if(mRestaurants.size() > 1) Utils.setShowPayFlag(this, true);
				intent.putExtra("PENDING_TRANSITION", new PendingTransition(
						R.anim.shift_in_left, R.anim.slide_out_right));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.shift_out_left);
			}

        } else if (id == R.id.scan_pay) {
			// Shows the barcode through a BarcodeController created for this activity.
			createDataController(BarcodeController.class).showBarcode();
        }
    }

	/**
	 * First restaurant of the last list shown, kept in a static field for other screens; null
	 * until a non-empty list has been shown.
	 */
	public static Restaurant getFirstRestaurant(){
		return mSampleRestaurant;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The home button is consumed here and does nothing else.
			case android.R.id.home:
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
    public void onRefreshStarted(View view) {
        if (mRestaurantsDataSource.getState().isDataRetrieving()) {
            return;
        }

        CustomerServiceManager customerManager = getCustomerManager();
        if (customerManager.getCustomer().isLoading()) {
            mPullToRefreshAttacher.setRefreshing(false);
            if (NetworkUtil.isNetworkAvailable(this)) {

                if (customerManager.isInitializing()) {
                    showToast(getString(R.string.msg_retrieving_profile_info));
                } else {
                    customerManager.getInitializer().init();
                }
            } else {
                showToast(getString(R.string.label_no_network));
            }
        } else {
            mOffset = 0;
            mRestaurantsDataSource.setOffset(mOffset);
            mRestaurantsDataSource.reloadData(false, false);
        }
    }

	public ArrayList<Restaurant> getRestaurants() {
		return mRestaurants;
	}

	@Override
    protected boolean displayTopShadow() {
        return false;
    }

    @Override
    public void setActionBarStyle() {
        super.setActionBarStyle();
        View view = getLayoutInflater().inflate(R.layout.landing_bar, null);
        view.findViewById(R.id.button_search).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkUtil.isNetworkAvailable(LandingActivityXA.this)) {
                        startActivity(new Intent(LandingActivityXA.this,
                                mTacitApp.getSearchRestaurantsActivityClass()));
                    } else {
                        showToast(getString(R.string.label_no_network));
                    }			}
		});
        getSupportActionBar().setCustomView(view);
        
        // customize the bar
    	getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x));
    	
    	getSupportActionBar().setHomeButtonEnabled(true);
    	getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_icon);
    	getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.setTitle("Places");
    }

	@Override
	public String getTrackableName() {
		return "Landing";
	}

	@Override
	public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<GoogleAddressInfo> response) {
		if (response.hasResult() && response.getResult().hasOKStatus()) {
			String postalCode = response.getResult().getPostalCode();
			if (!TextUtils.isEmpty(postalCode)) {
				mEnterPostalCode.setText(postalCode);
			} else {
				mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
				mEnterPostalCode.setText("");
			}
		} else {
			mEnterPostalCode.setText("");
		}
	}
	@Override
	public void onPositiveChosen(EditTextDialogFragment editTextDialogFragment) {
		customerAddress = PostalCodeChooserFragment.getAddress();
		if(customerAddress != null){
			mEnterPostalCode.setText(PostalCodeChooserFragment.getAddress().getAddressLine1());
		}else{
			mEnterPostalCode.setText(PostalCodeChooserFragment.getPostalCode());
			customerAddress = null;
		}
		mCancelPostalCode.setText("Change");
		mCancelPostalCode.setTag("change");
		filterRestaurants();
	}
	@Override
	public void onCancel(EditTextDialogFragment editTextDialogFragment) {
	}

	@Override
	public void onUserCardsChanged(Customer customer) {
        currentCustomer = customer;
	}

	@Override
	public void onUserBalanceChanged(PaymentCardBalance balance) {
	}

	@Override
	public void onUserCardUpdated(CustomerCard card, PaymentCardBalance balance) {
	}

	@Override
	public void onUserCardRemoved(CustomerCard card, PaymentCardBalance balance, List<CustomerCard> cards) {
	}

	@Override
	public void onUserCardsAdded(Customer customer, CustomerCard card) {
	}

	@Override
    public void onError(ResponseError error) {
        
        if (error instanceof ApiError) {
            if (((ApiError)error).getCode().equals("ERR076")) {
                String errorMessage = ((ApiError)error).getLocalizedMessage();
                AlertFragment.newInstance("", errorMessage)
                            .setDisplayCloseIcon(false).show(this);
                
            } else if (((ApiError)error).getCode().startsWith("ERR")) {
                String errorMessage = ((ApiError)error).getLocalizedMessage();
                AlertFragment.newInstance("", errorMessage)
                            .setDisplayCloseIcon(false).show(this);
            }
        }
    }

	/**
	 * Footer text reads view your campus when all campuses or none are selected, such as 3 of 3 or
	 * 0 of 3, and view more campus otherwise, such as 1 of 3.
	 */
	public void updateViewCampusesText() {
		if(mSelectedCampuses == null || mCampuses == null || mViewCampusesText == null)
			return;
		String text = getString(R.string.view_more_campus);
		if(mSelectedCampuses.size() == mCampuses.size() || mSelectedCampuses.size() == 0){
			text = getString(R.string.view_your_campus);
		}
		mViewCampusesText.setText(text);
	}
	/**
	 * Wires the sign-in panel: close shows the restaurant list, and the two buttons open the
	 * sign-in and sign-up screens.
	 */
	private void initSigninView() {

		ImageView closeBtn = (ImageView)mSigninView.findViewById(R.id.btn_close);
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showRestaurantsView();

			}
		});

		Button signUp = (Button)mSigninView.findViewById(R.id.btn_sign_up);
		Button signIn = (Button)mSigninView.findViewById(R.id.btn_sign_in);
		signIn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LandingActivityXA.this, SigninActivityFirstScreen.class);
				startActivity(intent);
			}
		});
		signUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LandingActivityXA.this, SignUpActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Hides the sign-in panel and shows the main layout; the tabs come back only with more than
	 * one tab entry and more than one restaurant.
	 */
	private void showRestaurantsView(){
		mSigninView.setVisibility(View.GONE);
		if(mTabs != null && mTabs.size() > 1 && mRestaurants != null && mRestaurants.size() > 1){
			mTabHost.setVisibility(View.VISIBLE);
		}
		getSupportActionBar().show();
		mMainLay.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAllBrandsReceived(List<CompanyBrand> brands) {
		mCampuses = brands;
		if(mSelectedCampuses == null || mSelectedCampuses.isEmpty()) {
			mSelectedCampuses = new ArrayList<>();
			CompassDataWrapper selected = LocalPersistence.readObjectFromFile(this, "campuses.txt");
			if (selected != null) {
				mSelectedCampuses = selected.getCompuses();
			}
			if (mSelectedCampuses == null) mSelectedCampuses = new ArrayList<>();

            if (mCampuses != null && mSelectedCampuses.isEmpty() && getEnabledBrands(mCampuses).size() == 1) {
                mSelectedCampuses = getEnabledBrands(mCampuses);
            }
            if(mSelectedCampuses != null && !mSelectedCampuses.isEmpty()) {
                mRestaurants = RestaurantUtils.filterBySelectedCampuses(mSelectedCampuses, mRestaurants);
                showRestaurants2();
            }
		}
		noCampusesOnLocationEnabled = true;
			updateViewCampusesText();
	}
	
	@Override
	public void onProgramsReceived(List<PaymentCardProgram> programs) {
		mPaymentCardPrograms = programs;
        if (getCustomerManager().getCustomer() != null){
           getCustomerManager().getCustomer().setAllPaymentPrograms(programs);
        }
	}

	/**
	 * Never returns null: an empty list stands in until programs arrive.
	 */
	public static List<PaymentCardProgram> getPaymentPrograms(){
		if(mPaymentCardPrograms != null){
			return mPaymentCardPrograms;
		}else return new ArrayList<PaymentCardProgram>();
	}

	public void loadAllBrands() {
		getRestaurantManager().getAllBrands(getTacitApp().getName(), LandingActivityXA.this);
	}

	@Override
	public void onCampusSelected(final List<CompanyBrand> selected) {
		if (selected == null) return;
		if (selected.isEmpty()) return;
		if (mRestaurants == null) return;
		if (mRestaurants.isEmpty()) return;

		mRestaurants = RestaurantUtils.filterBySelectedCampuses(selected, mRestaurants);
		if (mRestaurantsDataSource != null) {
			mRestaurantsDataSource.updateSelectedBrands(selected);
			mRestaurantsDataSource.reloadData();
		}

		showRestaurants2();
	}

	/**
	 * Keeps only brands marked enabled, in their original order.
	 */
	private List<CompanyBrand> getEnabledBrands(List<CompanyBrand> brands) {
        List<CompanyBrand> enabledBrands = new ArrayList<CompanyBrand>();
        for (CompanyBrand b : brands) {
            if (b.isEnabled()) {
				enabledBrands.add(b);
            }
        }
        return enabledBrands;
    }


    @Override
    public void onTabChanged(String tabId) {

		int tab = mTabHost.getCurrentTab();

		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
		mEnterPostalCode.setCursorVisible(false);

        if (tab == 0) {
            mCurOrderFlow = 0;
        } else {
            mCurOrderFlow = mTabs.get(tab - 1);
        }
		mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);

		// The delivery flow (2) shows the postal-code input; every other flow hides it.
		if(MENU_TYPE_DELIVERY == mCurOrderFlow){
			mEnterPostalCodeLay.setVisibility(View.VISIBLE);
			updatePostalCodeFields();
			updateDeliveryTab();
		}else {
			mEnterPostalCodeLay.setVisibility(View.GONE);
		}
    }
	/**
	 * Sets the location button and label for the delivery tab: no addresses, location on and an
	 * empty field show the location button; any other empty field hides both; text in the field
	 * shows Cancel.
	 */
	private void updatePostalCodeFields() {
		CustomerServiceManager customerManager = getCustomerManager();
		Customer customer = customerManager.getCustomer();

		if (customer==null){
			return;
		}

		if(customer.getDeliveryAddresses() == null){
			return;
		}

		if(customer.getDeliveryAddresses().isEmpty() && Utils.isLocationEnabled(this) & TextUtils.isEmpty(mEnterPostalCode.getText())){
			mPostalLocation.setVisibility(View.VISIBLE);
			mCancelPostalCode.setVisibility(View.GONE);

		}else {
			if (TextUtils.isEmpty(mEnterPostalCode.getText())) {
				mPostalLocation.setVisibility(View.GONE);
				mCancelPostalCode.setVisibility(View.GONE);
			}
			else {
				if (mPostalLocation != null
						&& mPostalLocation.getVisibility() == View.VISIBLE) {
					mPostalLocation.setVisibility(View.GONE);
				}
				mCancelPostalCode.setVisibility(View.VISIBLE);
				mCancelPostalCode.setText("Cancel");
				mCancelPostalCode.setTag("cancel");
			}
		}
	}

	/**
	 * With text in the field it filters, then sets the label to Change when the text equals the
	 * first address's line and to Cancel otherwise, which overrides the isDefaultAddress choice.
	 * An empty field is filled from the first address, and with no addresses the field is cleared
	 * and the flow's list shown.
	 */
	private void updateDeliveryTab() {
		mEnterPostalCodeLay.setVisibility(View.VISIBLE);
		CustomerServiceManager customerManager = getCustomerManager();
		Customer customer = customerManager.getCustomer();

		if (customer==null){
			return;
		}

		if(customer.getDeliveryAddresses() == null){
			return;
		}

		if(!mEnterPostalCode.getText().toString().isEmpty()){
			filterRestaurants();
			if (!customer.getDeliveryAddresses().isEmpty() && !isDefaultAddress()) {
				mCancelPostalCode.setVisibility(View.VISIBLE);
				mCancelPostalCode.setText("Cancel");
				mCancelPostalCode.setTag("cancel");
				mPostalLocation.setVisibility(View.GONE);
			}else if(!customer.getDeliveryAddresses().isEmpty() && isDefaultAddress()){
				mCancelPostalCode.setVisibility(View.VISIBLE);
				mCancelPostalCode.setText("Change");
				mCancelPostalCode.setTag("change");
				mPostalLocation.setVisibility(View.GONE);
			}else if (customer.getDeliveryAddresses().isEmpty()) {
				mCancelPostalCode.setVisibility(View.VISIBLE);
				mCancelPostalCode.setText("Cancel");
				mCancelPostalCode.setTag("cancel");
				mPostalLocation.setVisibility(View.GONE);
			}
			if(!customer.getDeliveryAddresses().isEmpty()) {
				if (customer.getDeliveryAddresses().get(0).getAddressLine1().equals(mEnterPostalCode.getText().toString())) {
					mCancelPostalCode.setText("Change");
					mCancelPostalCode.setTag("change");
				} else {
					mCancelPostalCode.setText("Cancel");
					mCancelPostalCode.setTag("cancel");
				}
			}
		}else if(!customer.getDeliveryAddresses().isEmpty()){
			customerAddress = customer.getDeliveryAddresses().get(0);
			mEnterPostalCode.setText(customerAddress.getAddressLine1());
			customerPostalCode = customerAddress.getPostalCode();
			PostalCodeChooserFragment.setPostalCode(customerAddress,customerAddress.getPostalCode());
			mCancelPostalCode.setVisibility(View.VISIBLE);
			mPostalLocation.setVisibility(View.GONE);
			mCancelPostalCode.setText("Change");
			mCancelPostalCode.setTag("change");
			filterRestaurants();
		}else{
			customerPostalCode = "";
			mEnterPostalCode.setText("");
			mTextNoMatchingRestaurants.setVisibility(View.GONE);
			mCancelPostalCode.setVisibility(View.GONE);
			if(Utils.isLocationEnabled(this))
				mPostalLocation.setVisibility(View.VISIBLE);
			mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
		}
	}

	/**
	 * Prepares the field for the delivery tab: single line with a Done action, filled from the
	 * first address if none was chosen yet, and records the postal code of the address flagged
	 * default, the last flagged one winning. It returns before setting any listener when there is
	 * no customer or address list, and removes the previous watcher first, since every
	 * delivery-tab rebuild calls it.
	 */
	private void onPostalCodeEnteredListener() {
		mEnterPostalCode.setSingleLine();
		mEnterPostalCode.setImeOptions(EditorInfo.IME_ACTION_DONE);
		CustomerServiceManager customerManager = getCustomerManager();
		Customer customer = customerManager.getCustomer();
		if (customer==null){
			return;
		}

		if(customer.getDeliveryAddresses() == null){
			return;
		}

		if(customer != null){
			List<Address>deliveryAddresses = customer.getDeliveryAddresses();
			for(Address address: deliveryAddresses){
				if(address.getDefaultDeliveryAddressFlag()){
					customerPostalCode = address.getPostalCode();
				}
			}
			if (customerAddress == null && deliveryAddresses.size() != 0) {
				 customerAddress = deliveryAddresses.get(0);
				mEnterPostalCode.setText(customerAddress.getAddressLine1());
			}
			mCancelPostalCode.setText("Change");
			mCancelPostalCode.setTag("change");
			filterRestaurants();
		}
		// This also fires for programmatic setText calls. Any text change while the delivery flow
		// is current switches the button to Cancel and hides the location button.
		if (mPostalCodeWatcher != null) mEnterPostalCode.removeTextChangedListener(mPostalCodeWatcher);
		mPostalCodeWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				int tab = mTabHost.getCurrentTab();
				if(mCurOrderFlow == MENU_TYPE_DELIVERY) {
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
					// Enter or Done hides the keyboard, stores the trimmed text as a postal code
					// with no address and filters; any other action just shows the cursor.
					// Returning true consumes every action.
					if((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)){
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
						mEnterPostalCode.clearFocus();
						PostalCodeChooserFragment.setPostalCode(null, mEnterPostalCode.getText().toString().trim());
						filterRestaurants();
					}else mEnterPostalCode.setCursorVisible(true);
				return true;
			}
		});

	}

	/**
	 * Builds the filter key: when the field shows the chosen address's first line, that address's
	 * postal code, lower-cased; otherwise the trimmed text, such as "A1B 2C3 " becoming "A1B 2C3".
	 * A non-empty key filters the adapter by postal code and shows the no-match message when
	 * nothing is left; an empty key restores the flow's list. The key is stored lower-cased in
	 * PostalCodeChooserFragment.
	 */
	private void filterRestaurants(){
		String enteredPostal = mEnterPostalCode.getText().toString().trim();
		if(customerAddress != null){
			if(mEnterPostalCode.getText().toString().equals(customerAddress.getAddressLine1())){
			enteredPostal = customerAddress.getPostalCode().toLowerCase().toString().trim();
			}
		}
		if(!enteredPostal.isEmpty()){
			mRestaurantsAdapter.updateBasedOnPostal(mRestaurants, enteredPostal);
			if(mRestaurantsAdapter.getCount() == 0){
				mTextNoMatchingRestaurants.setVisibility(View.VISIBLE);
			}else{
				mTextNoMatchingRestaurants.setVisibility(View.GONE);
			}
		}else{
			mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
		}
		PostalCodeChooserFragment.setPostalCode(customerAddress,enteredPostal.trim().toLowerCase());
	}

	/**
	 * True when the chooser's address has the same first line as the customer's first delivery
	 * address; it compares text, not objects.
	 */
	private boolean isDefaultAddress(){
		CustomerServiceManager customerManager = getCustomerManager();
		Customer customer = customerManager.getCustomer();
		if (customer==null){
			return false;
		}

		if(customer.getDeliveryAddresses() == null){
			return false;
		}
		if (!customer.getDeliveryAddresses().isEmpty()) {
			Address addr = PostalCodeChooserFragment.getAddress();
			if (addr != null && customer.getDeliveryAddresses().get(0).getAddressLine1().equals(addr.getAddressLine1())){
				return true;
			}
		}
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus){
			if(mCancelPostalCode.getTag().equals("change")){
				mTextNoMatchingRestaurants.setVisibility(View.GONE);

				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
				mEnterPostalCode.setText("");
				animate();
				mCancelPostalCode.setTag("cancel");
				mCancelPostalCode.setText("Cancel");
			}
			mEnterPostalCode.setCursorVisible(true);
		}else{
			mEnterPostalCode.setCursorVisible(false);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
		}
	}

	/**
	 * Screen width in pixels, used as the start offset of the slide-in.
	 */
	private int getDisplayWidht() {
		Display display = getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        int width = size.x;
		return size.x;
    }

	/**
	 * Slides the postal-code row in from one screen width to the right over 500 ms, and fillAfter
	 * keeps it at its end position. When the animation ends, the field is emptied, the hint reset,
	 * the flow's list restored and focus dropped.
	 */
	private void animate() {
		// prepare the animation
		TranslateAnimation animate = new TranslateAnimation(getDisplayWidht(),0,0,0);
		animate.setDuration(500); animate.setFillAfter(true);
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
	 * Gives each tab a zero-size empty view as content, so the tabs serve only to choose a flow.
	 */
	private static final class TabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public TabFactory(Context context) {
            mContext = context;
        }

        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

}
