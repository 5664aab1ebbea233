/*
 * Shows the landing list of restaurants and lets the user narrow it by campus (brand) selection
 * and by a postal code or saved delivery address typed into a search bar. onCreate builds the
 * views and a restaurants data source seeded with the campus selection persisted in
 * "campuses.txt". While the activity is resumed, mDataSourceHandler receives updates, merges them
 * into mRestaurants and re-renders through showRestaurants, and brand-list replies in
 * onAllBrandsReceived may narrow the list further or open BrandsActivity. The postal bar keeps its
 * state in the tag of mCancelPostalCode ("cancel" or "change"), which onClick, onFocusChange and
 * updateDeliveryTab read and rewrite. filterRestaurants pushes the resolved postal code into the
 * adapter and into PostalCodeChooserFragment's static state, and several static fields carry state
 * across instances and to BrandsActivity.
 */
package com.lorlalin.core.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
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
import com.lorlalin.core.pushnotification.RegistrationIntentService;
import com.lorlalin.core.ui.CustomTypefaceSpan;
import com.lorlalin.core.ui.FontFactory;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.ui.widgets.Button;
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
 * Besides the screen itself, the activity is the callback target for pull-to-refresh, the
 * reverse-geocode reply (GoogleAddressInfo), customer card changes, the brand list, campus
 * selection from BrandsActivity and the postal-code chooser dialog.
 */
public class LandingActivityTap2Eat extends BaseActivity implements View.OnClickListener,
        PullToRefreshAttacher.OnRefreshListener, ResponseListener<GoogleAddressInfo>,
        OnUserCardsChangedListener, AllBrandsCallback, OnCampusSelected,
        TabHost.OnTabChangeListener, View.OnFocusChangeListener, EditTextDialogFragment.Callback {

    // where cached state data will be saved between screen rotations
    private static final String KEY_RESTAURANTS = "RESTAURANTS";
    /**
     * Saved with the restaurant list in onSaveInstanceState and read back in onCreate, so the
     * current order flow survives a rotation.
     */
    private final static String KEY_CUR_ORDER_FLOW = "CUR_ORDER_FLOW";
    /**
     * Used as the parameter name when PostalCodeChooserFragment is shown from the Change button in
     * onClick.
     */
    private static final String KEY_REQUEST_ACTION = "OrderDataController.REQUEST_ACTION";

    // broadcast action identifier for handlers of this activity events
    public static final String ACTION_RESTAURANTS_LOADED =
            "LandingActivityV2.ACTION_RESTAURANTS_LOADED";

    /**
     * Selected order flow passed to the adapter; 0 is the default, and showRestaurants resets it
     * to 0 when no loaded restaurant supports the current value.
     */
    private int mCurOrderFlow;
    private ListView mListView;
    private ImageView mLandingBlurred;
    private CompanyBrand mNearestCompus;
    private static boolean mLoadRestaurants = false;

    private RelativeLayout mLoyalityCardImageView;//landing_qr

    /**
     * Preference snapshot taken in onCreate; onResume compares it with the live preference and
     * forces a data reload when it differs.
     */
    private boolean mUseLocToFindRestaurants;
    /**
     * Search radius from preferences, or 20000 when the radius filter is turned off; also
     * rechecked in onResume for changes.
     */
    private int mRadiusInKm;

    private PullToRefreshAttacher mPullToRefreshAttacher;
    private RestaurantsAdapterBonapp mRestaurantsAdapter;

    /**
     * The list the screen renders. Filters replace it with a new list instead of editing it in
     * place, and it is written to the saved-state bundle on rotation.
     */
    private ArrayList<Restaurant> mRestaurants = new ArrayList<>(0);

    private RestaurantsDataSource mRestaurantsDataSource;
    private RestaurantsDataPreloader mRestaurantsPreloader;

    /**
     * Set when a non-guest sign-in is reported; onResume then re-shows the main restaurant view.
     */
    boolean userSelectsSignin=false;
    private Customer currentCustomer;
    /**
     * Static, so it is shared with every instance: set true when the data handler opens
     * BrandsActivity on its own, and consumed by onAllBrandsReceived so the picker is not opened a
     * second time.
     */
    public static boolean onCampusesOpened=false;
    private LinearLayout mEnterPostalCodeLay;
    private EditText mEnterPostalCode;
    private TextView mCancelPostalCode;
    private ImageButton mPostalLocation;
    private Location mLocation;

    /**
     * Static and public. Trace through onAllBrandsReceived: with a selection and location on, a
     * false value lets nearest-campus narrowing run; the method then always ends by setting it
     * true, and the next call takes the else-branch that clears mNearestCompus and sets it false
     * just before it is set true again. Narrowing therefore runs only while this is false on
     * entry, unless code elsewhere resets it.
     */
    public static boolean noCampusesOnLocationEnabled = false;

    private boolean mFromUpdate=false;
    /**
     * Set by onUserAccountChanged on sign-out and consumed once by the next onDataUpdated, which
     * resets the postal field for the signed-out state.
     */
    private boolean mUserSignout=false;
    /**
     * Added to the data source in onResume and removed in onPause, so these callbacks only reach
     * the activity while it is in the foreground.
     */
    private final DataSourceHandlerV2<Restaurant[]> mDataSourceHandler =
            new DataSourceHandlerV2<Restaurant[]>(this, false) {
        @Override
        public void onUpdateStarted(DataSourceV2<Restaurant[]> dataSource) {

            super.onUpdateStarted(dataSource);
            // firstTimeSetting is only ever assigned false (in onCreate), so this block runs on
            // every update: it shows the refresh indicator and, for a customer holding a token,
            // asks for the brand list, whose reply arrives in onAllBrandsReceived.
            if(!LandingActivityTap2Eat.this.firstTimeSetting)
            {
                LandingActivityTap2Eat.this.mPullToRefreshAttacher.setRefreshing(true);
                if(getCustomerManager().getCustomer()!=null &&  !TextUtils.isEmpty(getCustomerManager().getCustomer().getToken())){
                    getRestaurantManager().getAllBrands("Tap2Eat", LandingActivityTap2Eat.this);
                }
            }

            sendFavorites();
            mFromUpdate=true;

            // Opens the campus picker automatically only when device location is off, no campus is
            // selected, the brand list has already arrived and BrandsActivity is not already on
            // screen; the nearest campus, if known, is passed along so the picker can show it.
            if(!Utils.isDeviceLocationEnabled(LandingActivityTap2Eat.this) && (mSelectedCampuses == null || mSelectedCampuses.isEmpty()) && mCampuses != null && !BrandsActivity.active)
            {
                Intent intent = new Intent(LandingActivityTap2Eat.this, BrandsActivity.class);
                intent.putExtra("campuses", new CompassDataWrapper(mCampuses));
                if(mNearestCompus != null)
                {
                    intent.putExtra("nearest", new CompassDataWrapper(mNearestCompus));
                }
                LandingActivityTap2Eat.this.startActivity(intent);
                // Tells the next onAllBrandsReceived that the picker is already open, so
                // showSelectCampus is skipped once.
                onCampusesOpened=true;
            }
        }

        @Override
        public void onDataUpdated(DataSourceV2<Restaurant[]> dataSource) {
            if(mProgressBarViewMoreRestaurants!=null)
            {
                mProgressBarViewMoreRestaurants.setVisibility(View.GONE);
            }
            Restaurant[] restaurants = dataSource.getData();

            // A positive offset means a follow-up page: its items are appended unless the list
            // already contains them (by equals), so existing [A, B] plus page [B, C] becomes [A,
            // B, C]; an empty existing list or offset 0 replaces the list with the page. mOffset
            // starts at 0 and is the value given to the data source in onCreate.
            if(mOffset>0)
            {
                if(mRestaurants!=null && !mRestaurants.isEmpty())
                {

                    for(int i=0; i<restaurants.length; i++){
                        if(!mRestaurants.contains(restaurants[i])){
                            mRestaurants.add(restaurants[i]);
                            mViewCampuses.setVisibility(View.VISIBLE);
                        }
                    }
                }
                else{
                    mRestaurants=new ArrayList<>(Arrays.asList(restaurants));
                }
            }
            else{
                mRestaurants=new ArrayList<>(Arrays.asList(restaurants));
                mViewCampuses.setVisibility(View.VISIBLE);
            }

            // Data has arrived, so the pull-to-refresh indicator stops whichever page was loaded.
            mPullToRefreshAttacher.setRefreshing(false);

            // Hides the keyboard and caret so a fresh list is not covered while the user was
            // editing the postal field.
            if(mEnterPostalCode!=null){
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
                mEnterPostalCode.setCursorVisible(false);
            }

            CustomerServiceManager customerManager = getCustomerManager();
            Customer customer = customerManager.getCustomer();

            // The postal-field adjustments below need a customer with an address list; without one
            // the method returns before calling showRestaurants, so the new data is not rendered
            // in this callback.
            if(customer==null)
                return;

            if(customer.getDeliveryAddresses()==null)
                return;

            // A customer with no saved addresses and an empty field gets the "enter postal code"
            // hint, plus the locate button instead of Cancel when location is available.
            if(customer.getDeliveryAddresses().isEmpty()&& mEnterPostalCode.getText().toString().isEmpty()){

                mEnterPostalCode.setText("");
                mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));

                if(Utils.isLocationEnabled(LandingActivityTap2Eat.this)) {
                    mPostalLocation.setVisibility(View.VISIBLE);
                    mCancelPostalCode.setVisibility(View.GONE);
                }
            }

            // After sign-out the field is cleared; with location off the locate button is hidden
            // and Cancel is shown in its "cancel" state instead.
            if(mUserSignout){
                // means that the user have logged out....
                mUserSignout=false;
                mEnterPostalCode.setText("");
                mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
                if(Utils.isLocationEnabled(LandingActivityTap2Eat.this)) {
                    mPostalLocation.setVisibility(View.VISIBLE);
                    mCancelPostalCode.setVisibility(View.GONE);
                }
                else
                {
                    mPostalLocation.setVisibility(View.GONE);
                    mCancelPostalCode.setText("Cancel");
                    mCancelPostalCode.setTag("cancel");
                    mCancelPostalCode.setVisibility(View.VISIBLE);

                }
            }

            // Re-renders with the merged list; the blurred placeholder image is hidden only once
            // data has been shown.
            showRestaurants();
            mLandingBlurred.setVisibility(View.GONE);

        }
    };

    private int mLastFirstVisibleItem;
    private boolean mIsScrollingUp;
    private LayoutInflater mLayoutInflater;
    private LinearLayout mViewCampuses;
    private List<CompanyBrand> mCampuses;
    private List<CompanyBrand> mSelectedCampuses;
    private TextView mViewCampusesText;
    private TextView mEarnPointsTextView;
    private static Restaurant mSampleRestaurant;
    private RelativeLayout mMainLay;
    private ImageView mSplash;
    private boolean firstTimeSetting;
    private static List<PaymentCardProgram> mPaymentCardPrograms;
    private ArrayList<Integer> mTabs;
    private Address customerAddress;
    private String customerPostalCode;
    private TextView mTextNoMatchingRestaurants;
    private String mEnteredPostalCode;
    private int mOffset=0;
    private ProgressBar mProgressBarViewMoreRestaurants;
    private LinearLayout mSingleRestButtons;

    private Button mStartOrderBtn;
    private TabHost mTabHost;

    /**
     * Setup order matters: the persisted campus selection is read before the data source is
     * created because the data source is built from it, and the adapter, postal bar and scroll
     * listener are wired before the first showRestaurants call at the end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_landing_bonapp);
        mSingleRestButtons = (LinearLayout) findViewById(R.id.btns_XA);
        mStartOrderBtn = (Button) findViewById(R.id.flows_btn);
        register();
        // Check device for Play Services APK.

        if (checkPlayServices()) {
            // Start IntentService to register this application for push notifications.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }

        getSupportActionBar().show();

        mSplash=(ImageView) findViewById(R.id.splash);
        mLoyalityCardImageView=(RelativeLayout) findViewById(R.id.landing_qr);
        mMainLay=(RelativeLayout) findViewById(R.id.main_lay_list);

        firstTimeSetting=false;
        mTabHost=(TabHost)findViewById(android.R.id.tabhost);
        mTabHost.setVisibility(View.GONE);

        // Card balances are fetched only for a signed-in non-guest customer with a non-zero id and
        // a token; the answer arrives through the OnUserCardsChangedListener callbacks below.
        if(getCustomerManager().getCustomer()!=null && !getCustomerManager().getCustomer().isGuest() && getCustomerManager().getCustomer().getId()!=0 && !TextUtils.isEmpty(getCustomerManager().getCustomer().getToken()))
        {
            getCustomerManager().getCustomerCardsWithBalance(this, getCustomerManager().getCustomer());
        }

        // firstTimeSetting was just set false, so the else-branch runs: splash hidden, main list
        // and loyalty card shown, with no sign-in redirect.
        if (firstTimeSetting) {
            mSplash.setVisibility(View.GONE);
            mMainLay.setVisibility(View.VISIBLE);
            mLoyalityCardImageView.setVisibility(View.VISIBLE);
            Intent intent = new Intent(this, SignInActivity.class);
            startActivity(intent);

        } else {
            getSupportActionBar().show();
            mSplash.setVisibility(View.GONE);
            mMainLay.setVisibility(View.VISIBLE);
            mLoyalityCardImageView.setVisibility(View.VISIBLE);
        }
        final Settings settings = getAppSettings();
        // When config swapping is allowed, a debug message is attached to the landing frame.
        if (settings.isConfigSwapAllowed()) {
            DbgUtils.addDebugMsg((FrameLayout) findViewById(R.id.landing_frame));
        }
        // Restores the list and order flow written by onSaveInstanceState; a missing key gives a
        // null list, which showRestaurants guards against.
        if (savedInstanceState != null) {
            mRestaurants = savedInstanceState.getParcelableArrayList(KEY_RESTAURANTS);
            mCurOrderFlow = savedInstanceState.getInt(KEY_CUR_ORDER_FLOW);
        }

        // The campus selection persists in "campuses.txt" between launches; a missing file leaves
        // mSelectedCampuses null, which the data source receives as is.
        CompassDataWrapper selected = LocalPersistence.readObjectFromFile(this, "campuses.txt");

        if(selected != null){
            mSelectedCampuses = selected.getCompuses();
        }

        showRestaurantsView();

        // The data source is created with the persisted selection and the paging offset, which
        // starts at 0.
        mRestaurantsDataSource = getDataManager().getRestaurantsDataSource(mSelectedCampuses, mOffset);
        // Preloader for restaurant data; the adapter uses it, onResume resumes it and onPause
        // suspends it.
        mRestaurantsPreloader =  new RestaurantsDataPreloader(mTacitApp, null);

        final AppPreferences appPreferences = getAppPreferences();
        mUseLocToFindRestaurants = getAppPreferences().isUseLocToFindRestaurantsOn();
        mRadiusInKm = (appPreferences.isFindRestaurantsInRadiusEnabled())?
                appPreferences.getFindRestaurantsRadius() : 20000;

        mListView = (ListView) findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);


        mLoyalityCardImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createDataController(BarcodeController.class).showBarcode();
            }
        });
        mEarnPointsTextView = (TextView) findViewById(R.id.card_points);
        mLandingBlurred=(ImageView) findViewById(R.id.landing_blurred);
        mLayoutInflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The footer is inflated without a parent and appended to the list; it holds the "view
        // more campuses" link and the progress bar shown while a further page loads.
        View mFooter = mLayoutInflater.inflate(R.layout.footer_view_v2,
                null);

        mListView.addFooterView(mFooter);

        mViewCampuses = (LinearLayout) mFooter.findViewById(R.id.text_view_campuses);
        mViewCampusesText = (TextView)mFooter.findViewById(R.id.view_more_campus_text);

        View mLoacations= mFooter.findViewById(R.id.footer_view_v2_locations);
        mLoacations.setVisibility(View.VISIBLE);

        mProgressBarViewMoreRestaurants=(ProgressBar)mFooter.findViewById(R.id.progress_bar_view_more);

        // Opens the campus picker with every known campus and the current selection; setListener
        // registers this activity so the choice comes back through onCampusSelected.
        mViewCampuses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LandingActivityTap2Eat.this, BrandsActivity.class);
                intent.putExtra("campuses", new CompassDataWrapper(mCampuses));
                if(mSelectedCampuses != null){
                    intent.putExtra("selected_campuses", new CompassDataWrapper(mSelectedCampuses));
                }
                startActivity(intent);
                BrandsActivity.setListener(LandingActivityTap2Eat.this);
            }
        });

        // Pull-to-refresh gestures on this frame call onRefreshStarted.
        mPullToRefreshAttacher = PullToRefreshAttacher.get(this);
        final PullToRefreshLayout ptrLayout =
                (PullToRefreshLayout) findViewById(R.id.pull_to_refresh_frame_layout);
        ptrLayout.setPullToRefreshAttacher(mPullToRefreshAttacher, this);
        mStartOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vi) {

                // Used by the single-restaurant layout, where mSingleRestButtons is visible: it
                // opens the only (first) restaurant, and does nothing on an empty or null list.
                if (mRestaurants==null || mRestaurants.size()==0)
                    return;

                final Restaurant restaurant = mRestaurants.get(0);

                showRestaurantDetail(restaurant);
            }
        });
        mRestaurantsAdapter = new RestaurantsAdapterBonapp(this,
                mRestaurantsPreloader,
                new RestaurantsAdapterBonapp.Callback() {
                    @Override
                    public void onItemClick(RestaurantsAdapterBonapp adapter,
                                            Restaurant restaurant, ImageView logoView, View titleLayer) {
                        // The typed postal text is remembered so onResume can put it back when the
                        // user returns from the detail screen.
                        mEnteredPostalCode= mEnterPostalCode.getText().toString();

                        // With more than one restaurant listed, the pay flag is set before opening
                        // the detail screen.
                        if(mRestaurants.size()>1){
                            Utils.setShowPayFlag(LandingActivityTap2Eat.this, true);
                        }

                        View detailes = titleLayer.findViewById(R.id.frame);

                        // Create the transition participants that require custom, per-scene transitions.
                        List<Pair<View, String>> pairs = new ArrayList<>();
                        // The detail frame is the shared element of the scene transition; the
                        // detail screen must use the same transition name, "tNameHolder", for the
                        // animation to connect.
                        Pair<View, String> imagePair = Pair.create(detailes, "tNameHolder");
                        final View statusBar = findViewById(android.R.id.statusBarBackground);

                        pairs.add(imagePair);
                        // The status-bar background view may not exist, so it only joins the
                        // transition when it is found.
                        if (statusBar != null) {
                            pairs.add(Pair.create(statusBar, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME));
                        }
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation
                                (LandingActivityTap2Eat.this,
                                pairs.toArray(new Pair[pairs.size()]));


                        final Intent intent = new Intent(LandingActivityTap2Eat.this,
                                RestaurantDetailActivity.class);
                        intent.putExtra("menuType", 0);
                        intent.putExtra("restaurant", (Parcelable) restaurant);
                        intent.putExtra("favorite_flag", restaurant.isFavoriteFlag());
                        // The loyalty card is hidden while the detail screen opens; onResume makes
                        // it visible again.
                        mLoyalityCardImageView.setVisibility(View.GONE);

                        ActivityCompat.startActivity(LandingActivityTap2Eat.this, intent, options.toBundle());
                    }
                });

        mEnterPostalCodeLay=(LinearLayout)findViewById(R.id.postal_code_lay);

        mTextNoMatchingRestaurants = (TextView) findViewById(R.id.no_matching_restaurants);
        SpannableStringBuilder sDescription =
                new SpannableStringBuilder(getString(R.string.delivery_not_supported));
        // Applies the main-text typeface over the whole message; SPAN_EXCLUSIVE_INCLUSIVE also
        // covers text appended at its end.
        sDescription.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT)),
                0, sDescription.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mTextNoMatchingRestaurants.setText(sDescription);
        //mEnterPostalCode is an edittext
        mEnterPostalCode=(EditText)findViewById(R.id.enter_postal_code_edit_text);
        // Postal input is plain text with capitals forced on the keyboard.
        mEnterPostalCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        mPostalLocation=(ImageButton)findViewById(R.id.postal_location);
        mCancelPostalCode=(TextView)findViewById(R.id.postal_cancel_tv);
        // The tag is the postal bar's state: "cancel" means the field holds user input, "change"
        // means it shows a saved address; it starts in the "cancel" state.
        mCancelPostalCode.setTag("cancel");

        mCancelPostalCode.setOnClickListener(this);
        mPostalLocation.setOnClickListener(this);
        mEnterPostalCode.setOnClickListener(this);
        mEnterPostalCode.setOnFocusChangeListener(this);
        // May pre-fill the field from the customer's first saved address and switch the tag to
        // "change" before the adapter is attached.
        onPostalCodeEnteredListener();

        mListView.setAdapter(mRestaurantsAdapter);
        // Any scroll gesture stops the refresh indicator, and a scroll-state change also takes
        // focus away from the postal field, which hides its caret and keyboard through
        // onFocusChange.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int  mScrollOffset;
            boolean mScrollUp;
            boolean mIdle;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mPullToRefreshAttacher.setRefreshing(false);
                mIdle = scrollState == SCROLL_STATE_IDLE;
                mEnterPostalCode.clearFocus();
            }
            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While the list is moving, direction is taken from the vertical scroll offset;
                // this casts the view, so the layout's list must be a RestaurantListView.
                if (visibleItemCount > 0 && !mIdle) {
                    RestaurantListView lv = (RestaurantListView) view;
                    int scrollOffset = lv.getVerticalScrollOffset();
                    mScrollUp = mScrollOffset != 0 && scrollOffset < mScrollOffset;
                    mScrollOffset = scrollOffset;
                    mPullToRefreshAttacher.setRefreshing(false);
                }

                // Direction also follows the first visible position: going from 3 to 5 means
                // scrolling down, from 5 to 3 means up, and an unchanged position keeps the
                // previous direction.
                if(view.getId() == mListView.getId()){
                    final int currentFirstVisibleItem = mListView.getFirstVisiblePosition();

                    if(currentFirstVisibleItem > mLastFirstVisibleItem){
                        mIsScrollingUp = false;
                    } else if(currentFirstVisibleItem < mLastFirstVisibleItem){
                        mIsScrollingUp = true;
                    }

                    mLastFirstVisibleItem = currentFirstVisibleItem;
                }

                if(mIsScrollingUp){
                    mPullToRefreshAttacher.setRefreshing(false);
                }
            }
        });

        // If the customer profile is still loading, a toast reports either a service error
        // (network present, initializer idle) or no network; otherwise the reset-password check
        // runs.
        final CustomerServiceManager customerManager = getCustomerManager();
        final Customer customer = customerManager.getCustomer();

        if (customer != null && customer.isLoading()) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                if (!customerManager.isInitializing()) {
                    showToast(Utils.formatWithAppName
                            (this, getString(R.string.label_service_error)));
                }
            } else {
                showToast(getString(R.string.label_no_network));
            }
        } else {
            checkResetPasswordRequiredFlag(null);
        }

        // First render, with the restored list or the empty initial one; data-source updates
        // re-render later.
        showRestaurants();
        if(customer!=null && !customer.isGuest()){
            initZendeskTap2eat(customer);
        }

    }

    //get screen height....
    private int getDisplayHeight(){
        Display display = getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        int width = size.x;


        return size.y;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Listens for the "registrationComplete" local broadcast while the activity is in the
        // foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // Requests the brand list on every resume for a customer with a token; the reply goes to
        // onAllBrandsReceived.
        if(getCustomerManager().getCustomer()!=null &&  !TextUtils.isEmpty(getCustomerManager().getCustomer().getToken())){
            getRestaurantManager().getAllBrands("Tap2Eat", LandingActivityTap2Eat.this);
        }

        // Resets the brand-specific accent, active color and bar color to 0 so this screen does
        // not keep a brand color from a previous one.
        Utils.saveSelectedBrandActiveColor(this, 0);
        Utils.setBrandActiveColor(0, this);
        Utils.setBarColor(0, this);

        if(mLoyalityCardImageView!=null) mLoyalityCardImageView.setVisibility(View.VISIBLE);

        if(!firstTimeSetting)
            mRestaurantsPreloader.resume();

        if(userSelectsSignin){
            showRestaurantsView();
        }
        // The handler must be attached before reading the state: the indicator shows only when the
        // data has not been retrieved yet.
        mRestaurantsDataSource.addListener(mDataSourceHandler);
        mPullToRefreshAttacher.setRefreshing(!mRestaurantsDataSource.getState().isDataRetrieved());

        final AppPreferences appPreferences = getAppPreferences();
        boolean reload = false;
        final boolean useLocToFindRestaurants = appPreferences.isUseLocToFindRestaurantsOn();
        if (mUseLocToFindRestaurants != useLocToFindRestaurants) {
            mUseLocToFindRestaurants = useLocToFindRestaurants;
            reload = true;
        }
        final int curRadius = (appPreferences.isFindRestaurantsInRadiusEnabled())
                ? appPreferences.getFindRestaurantsRadius() : 20000;
        if (mRadiusInKm != curRadius) {
            mRadiusInKm = curRadius;
            reload = true;
        }
        // A reload is forced only when the location or radius preference changed while the
        // activity was away.
        if (reload) {
            mRestaurantsDataSource.reloadData(true, true);
        }

        // Remembers the signed-in non-guest customer so the postal restore below can detect an
        // account switch, and refreshes card balances when a token exists.
        final Customer customer = getCustomerManager().getCustomer();
        if(customer!=null){
            if(!customer.isGuest() && customer.getId()!=0){
                currentCustomer=customer;
                if(!TextUtils.isEmpty(customer.getToken()))
                    getCustomerManager().getCustomerCardsWithBalance(this, customer);
            }
        }


        if (!NetworkUtil.isNetworkAvailable(this)) {
            showToast(getString(R.string.label_no_network));
        }

        // Restores text saved on an item click. If a different signed-in customer is now active
        // (ids differ), the text is replaced by that customer's first saved address, or by the
        // default state when there is none.
        if(mEnteredPostalCode != null && !mEnteredPostalCode.isEmpty()){
            mEnterPostalCode.setText(mEnteredPostalCode);
            if(currentCustomer!=null && !currentCustomer.isGuest() && currentCustomer.getId()!=getCustomerManager().getCustomer().getId()){
                if(getCustomerManager().getCustomer().getDeliveryAddresses()==null || getCustomerManager().getCustomer().getDeliveryAddresses().size()==0){
                    defaultPostalCode();
                }
                else{
                    customerAddress = getCustomerManager().getCustomer().getDeliveryAddresses().get(0);
                    if(customerAddress!=null){
                        mEnterPostalCode.setText(customerAddress.getAddressLine1());
                        customerPostalCode = customerAddress.getPostalCode();
                        PostalCodeChooserFragment.setPostalCode(customerAddress, customerAddress.getPostalCode());
                    }
                    else
                        defaultPostalCode();
                }
            }
        }
        else {
            // Without remembered text, the field shows the first saved address and its postal code
            // is pushed to the chooser; with no customer or no addresses the field is reset.
            if(getCustomerManager().getCustomer()!=null){
                if(getCustomerManager().getCustomer().getDeliveryAddresses()==null || getCustomerManager().getCustomer().getDeliveryAddresses().size()==0){
                    defaultPostalCode();
                }
                else{
                    customerAddress = getCustomerManager().getCustomer().getDeliveryAddresses().get(0);
                    if(customerAddress!=null){
                        mEnterPostalCode.setText(customerAddress.getAddressLine1());
                        customerPostalCode = customerAddress.getPostalCode();
                        PostalCodeChooserFragment.setPostalCode(customerAddress, customerAddress.getPostalCode());
                    }
                    else
                        defaultPostalCode();
                }
            }
            else{
                defaultPostalCode();
            }
        }
        setActionBarBg();
    }

    /**
     * Re-reads the persisted selection and opens the campus picker only when nothing is selected;
     * the picker reports back through onCampusSelected.
     */
    private void showSelectCampus()
    {
        CompassDataWrapper selected = LocalPersistence.readObjectFromFile(this, "campuses.txt");

        if(selected != null){
            mSelectedCampuses = selected.getCompuses();
        }

        if(mSelectedCampuses == null || mSelectedCampuses.isEmpty()) {
            Intent intent = new Intent(this, BrandsActivity.class);
            intent.putExtra("campuses", new CompassDataWrapper(mCampuses));
            if (mSelectedCampuses != null) {
                intent.putExtra("selected_campuses", new CompassDataWrapper(mSelectedCampuses));
            }

            startActivity(intent);
            BrandsActivity.setListener(this);
        }
    }

    /**
     * Does nothing until all four postal-bar views exist, which holds from onCreate onward. It
     * clears the field, hides the keyboard and shows the locate button only when location is
     * available.
     */
    private void defaultPostalCode() {

        if(mCancelPostalCode==null)
            return;

        if(mPostalLocation==null)
            return;

        if(mEnterPostalCode==null)
            return;
        if(mTextNoMatchingRestaurants==null)
            return;

        if(Utils.isLocationEnabled(LandingActivityTap2Eat.this)){
            mPostalLocation.setVisibility(View.VISIBLE);
        }
        else{
            mPostalLocation.setVisibility(View.GONE);
        }

        mEnterPostalCode .setText("");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
        mEnterPostalCode.setCursorVisible(false);

        // With the field now empty, filterRestaurants falls back to the full list for
        // mCurOrderFlow unless customerAddress's first line is also empty.
        filterRestaurants();
        mTextNoMatchingRestaurants.setVisibility(View.GONE);
        mCancelPostalCode.setVisibility(View.GONE);
    }

    private void setActionBarBg() {
        // Set Image to be used as Action Bar
        Drawable dr = getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x);

        // SRC_IN keeps the drawable's shape and replaces its color with the primary color.
        dr.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.mgn_primary), PorterDuff.Mode.SRC_IN));

        getSupportActionBar().setBackgroundDrawable(dr);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Mirrors onResume: preloading stops and data updates stop reaching the handler until the
        // next resume.
        mRestaurantsPreloader.suspend();
        mRestaurantsDataSource.removeListener(mDataSourceHandler);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current, possibly filtered, list and order flow for onCreate to restore.
        outState.putParcelableArrayList(KEY_RESTAURANTS, mRestaurants);
        outState.putInt(KEY_CUR_ORDER_FLOW, mCurOrderFlow);
    }

    /**
     * Full render: applies the persisted campus filter, collects the order flows the restaurants
     * support, sets loyalty-card visibility, picks the single- or multi-restaurant layout, updates
     * the adapter and broadcasts that restaurants are loaded.
     */
    private void showRestaurants() {
        final Set<Integer> orderFlows = new HashSet<Integer>();

        getOrderManager();

        if (mRestaurants == null) {
            return;
        }


        // Reads the selection from the file each time, so a choice saved by the picker is applied
        // on the next render.
        CompassDataWrapper selected = LocalPersistence.readObjectFromFile(this, "campuses.txt");

        if(selected != null){
            mSelectedCampuses = selected.getCompuses();
        }

        if(mSelectedCampuses != null && !mSelectedCampuses.isEmpty()){
            mRestaurants = RestaurantUtils.filterBySelectedCampuses(mSelectedCampuses, mRestaurants);
        }

        for (Restaurant restaurant : mRestaurants) {

            final List<Integer> menuTypes = RestaurantUtils.getSupportedMenuTypes(restaurant);

            orderFlows.addAll(menuTypes);

            // Stops as soon as every known menu type is present; if Consts.MENU_TYPES has three
            // entries and the first two restaurants cover them all, the rest are not checked.
            if (orderFlows.size() == Consts.MENU_TYPES.size()) {
                break;
            }
        }

        if(!mRestaurants.isEmpty())
        {
            boolean payAtCounterFlag = false;
            for(Restaurant restaurant : mRestaurants)
            {
                // Every restaurant must have non-null preferences here. The loyalty card is shown
                // when at least one restaurant allows pay at counter, and an empty list leaves its
                // visibility unchanged.
                if(restaurant.getPreferences().getPayAtCounterFlag())
                {
                    payAtCounterFlag = true;
                    break;
                }
            }

            if(payAtCounterFlag){
                mLoyalityCardImageView.setVisibility(View.VISIBLE);
            }
            else{
                mLoyalityCardImageView.setVisibility(View.GONE);
            }
        }

        // Tabs are built in a fixed order: take-out, delivery, dine-in, whatever order the flows
        // were found in.
        mTabs = new ArrayList<>(orderFlows.size());
        if (orderFlows.contains(MENU_TYPE_TAKE_OUT)) {
            mTabs.add(MENU_TYPE_TAKE_OUT);
        }

        if (orderFlows.contains(MENU_TYPE_DELIVERY)) {
            mTabs.add(MENU_TYPE_DELIVERY);
        }

        if (orderFlows.contains(MENU_TYPE_DINE_IN)) {
            mTabs.add(MENU_TYPE_DINE_IN);
        }

        // choose the default tab if, for some reason, current order flow is not available
        if (mCurOrderFlow != 0 &&
                !orderFlows.contains(mCurOrderFlow)) {
            mCurOrderFlow = 0;
        }

        if (mRestaurants != null && !mRestaurants.isEmpty()) {
            mSampleRestaurant = mRestaurants.get(0);
            // One restaurant: the campus link is hidden, the start-order buttons are shown and the
            // list wraps its content so the buttons sit below it. The cast requires the list's
            // parent to be a FrameLayout.
            if(mRestaurants.size()==1){
                mViewCampuses.setVisibility(View.GONE);
                mSingleRestButtons.setVisibility(View.VISIBLE);
                mSingleRestButtons.setVisibility(View.VISIBLE);

                FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) mListView.getLayoutParams();
                p.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                mListView.setLayoutParams(p);
            }
            else{
                mViewCampuses.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) mListView.getLayoutParams();
                p.setMargins(0,0 ,0, 0);

                mSingleRestButtons.setVisibility(View.GONE);
            }
        }

        int index = 1;
        int curTab = 0;



        SpannableStringBuilder sDescription =
                new SpannableStringBuilder(getString(R.string.lbl_all_places));
        sDescription.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT)),
                0, sDescription.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);


        // curTab becomes the 1-based position of the current flow among the tabs. The switch
        // covers the three types mTabs can hold, so the throwing default is not reached from this
        // list.
        for (Integer tab : mTabs) {
            if (tab == mCurOrderFlow) {
                curTab = index;
            }

            String flowName;
            switch (tab) {
                case MENU_TYPE_TAKE_OUT: {
                    flowName = getString(R.string.lbl_take_out);
                    break;
                }
                case MENU_TYPE_DELIVERY: {
                    flowName = getString(R.string.lbl_delivery);
                    break;
                }
                case MENU_TYPE_DINE_IN: {
                    flowName = getString(R.string.lbl_dine_in);
                    break;
                }
                default: {
                    throw new RuntimeException();
                }
            }

            SpannableStringBuilder ssb =
                    new SpannableStringBuilder(flowName);
            ssb.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT)),
                    0, ssb.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            index++;

        }

        // The adapter receives the filtered list and the current order flow, then redraws.
        mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
        mRestaurantsAdapter.notifyDataSetChanged();

        // inform interested parties that restaurants information is available
        postAction(ACTION_RESTAURANTS_LOADED, null);

        // Without delivery, the postal bar is hidden; updateDeliveryTab and animate are the shown
        // paths that make it visible again.
        if(mTabs!=null && !mTabs.contains(MENU_TYPE_DELIVERY))
        {
            mEnterPostalCodeLay.setVisibility(View.GONE);
        }
    }

    /**
     * Lighter render used after campus changes: it skips re-reading the file, tab building, the
     * loyalty-card check and the order-flow reset, and it replaces the adapter with a new one
     * attached to the list.
     */
    private void showRestaurants2() {
        final Set<Integer> orderFlows = new HashSet<Integer>();

        getOrderManager();

        if (mRestaurants == null) {
            return;
        }

        for (Restaurant restaurant : mRestaurants) {

            final List<Integer> menuTypes = RestaurantUtils.getSupportedMenuTypes(restaurant);

            orderFlows.addAll(menuTypes);

            if (orderFlows.size() == Consts.MENU_TYPES.size()) {
                break;
            }
        }
        if (mRestaurants != null && !mRestaurants.isEmpty()) {
            // Keeps the static first restaurant and the single/multi layout switch in step with
            // the new list, as showRestaurants does.
            mSampleRestaurant = mRestaurants.get(0);
            if(mRestaurants.size()==1){
                mViewCampuses.setVisibility(View.GONE);
                mSingleRestButtons.setVisibility(View.VISIBLE);
            }
            else{
                mViewCampuses.setVisibility(View.VISIBLE);
                mSingleRestButtons.setVisibility(View.GONE);
            }
        }

        // Item clicks behave as the adapter set up in onCreate: remember the postal text, set the
        // pay flag for several restaurants, and open the detail screen with a shared-element
        // transition.
        mRestaurantsAdapter = new RestaurantsAdapterBonapp(this,
                mRestaurantsPreloader,
                new RestaurantsAdapterBonapp.Callback() {
                    @Override
                    public void onItemClick(RestaurantsAdapterBonapp adapter,
                                            Restaurant restaurant, ImageView logoView, View titleLayer) {
                        mEnteredPostalCode= mEnterPostalCode.getText().toString();
                        if(mRestaurants.size()>1){
                            Utils.setShowPayFlag(LandingActivityTap2Eat.this, true);
                        }
                        View detailes = titleLayer.findViewById(R.id.frame);

                        // Create the transition participants that require custom, per-scene transitions.
                        List<Pair<View, String>> pairs = new ArrayList<>();
                        Pair<View, String> imagePair = Pair.create(detailes, "tNameHolder");
                        final View statusBar = findViewById(android.R.id.statusBarBackground);

                        pairs.add(imagePair);
                        if (statusBar != null) {
                            pairs.add(Pair.create(statusBar, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME));
                        }
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation
                                (LandingActivityTap2Eat.this,
                                        pairs.toArray(new Pair[pairs.size()]));



                        final Intent intent = new Intent(LandingActivityTap2Eat.this,
                                RestaurantDetailActivity.class);
                        intent.putExtra("menuType", 0);
                        intent.putExtra("restaurant", (Parcelable) restaurant);

                        intent.putExtra("favorite_flag", restaurant.isFavoriteFlag());
                        mLoyalityCardImageView.setVisibility(View.GONE);
                        ActivityCompat.startActivity(LandingActivityTap2Eat.this, intent, options.toBundle());

                    }
                });

        mListView.setAdapter(mRestaurantsAdapter);

        //inform interested parties
        postAction(ACTION_RESTAURANTS_LOADED, null);
    }

    /**
     * On a non-guest sign-in with an id, clears the sign-out flag, marks the sign-in for onResume
     * and fetches card balances when a token exists. Sign-out is only flagged here; the next
     * onDataUpdated resets the postal field.
     */
    @Override
    protected void onUserAccountChanged(final Customer customerProfile,
                                        final boolean signedIn, final boolean signedOut) {
        super.onUserAccountChanged(customerProfile, signedIn, signedOut);
        if(signedIn && (customerProfile!=null && !customerProfile.isGuest()) && customerProfile.getId()!=0){
            mUserSignout=false;
            userSelectsSignin=true;
            if(customerProfile!=null && !customerProfile.isGuest() && !TextUtils.isEmpty(customerProfile.getToken())){

                getCustomerManager().getCustomerCardsWithBalance(this, getCustomerManager().getCustomer());
                if(getCustomerManager().getCustomer()!=null && getCustomerManager().getCustomer().getId()!=0)
                {
                }
            }
        }
        if(signedOut){
            // means that user has logged out.
            mUserSignout=true;
        }
        // The adapter receives the current customer (possibly null after sign-out) before the
        // reload, so rows redraw for the new account.
        currentCustomer=getCustomerManager().getCustomer();
        initZendeskTap2eat(currentCustomer);

        mRestaurantsAdapter.setCurrentCustomer(currentCustomer);
        checkResetPasswordRequiredFlag(null);

        // The reload's results reach mDataSourceHandler only while the activity is resumed.
        mRestaurantsDataSource.reloadData();

    }

    /**
     * Handles clicks on a landing row, the locate button, the Cancel/Change button and the postal
     * field.
     */
    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        if (viewId == R.id.landing_row) {
            // Row views carry their Restaurant in the tag.
            showRestaurantDetail((Restaurant) view.getTag());
        }
        else if (viewId == R.id.postal_location) {

            // Locate: shows a "retrieving" hint and asks for the address of the last saved
            // location; the postal code comes back in onResponseReceive, and without a saved
            // location the field simply stays empty.
            mEnterPostalCode.setText("");
            mEnterPostalCode.setHint(getString(R.string.retrieving_postal_code));

            mLocation = Utils.getSavedLocation(this);
            if(mLocation!=null)
                getGoogleApiManager().getAddress(mLocation.getLatitude(),mLocation.getLongitude(), this);
            else
                mEnterPostalCode.setText("");

            mCancelPostalCode.setVisibility(View.GONE);
            mPostalLocation.setVisibility(View.VISIBLE);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
            mEnterPostalCode.setCursorVisible(false);

        }
        else if (viewId == R.id.postal_cancel_tv) {

            CustomerServiceManager customerManager = getCustomerManager();
            Customer customer = customerManager.getCustomer();

            if(customer==null)
                return;

            if(customer.getDeliveryAddresses()==null)
                return;
            if(customer.getDeliveryAddresses().isEmpty()&& mEnterPostalCode.getText().toString().isEmpty()){
                mCancelPostalCode.setVisibility(View.GONE);
                if(Utils.isLocationEnabled(LandingActivityTap2Eat.this)) {
                    mPostalLocation.setVisibility(View.VISIBLE);
                }
            }
            else{

                // The tag is set in onCreate, so it is never null here.
                if(!mCancelPostalCode.getTag().toString().equals("cancel"))
                {
                    String requestAction = "";

                    // With at most one saved address there is nothing to choose, so the field is
                    // cleared and slides in for typing; with several, the chooser dialog opens and
                    // its pick comes back in onPositiveChosen.
                    if(customer.getDeliveryAddresses().size()<=1){
                        mEnterPostalCode.setText("");
                        mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
                        mTextNoMatchingRestaurants.setVisibility(View.GONE);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
                        animate();
                        mCancelPostalCode.setTag("cancel");
                        mCancelPostalCode.setText("Cancel");
                    }
                    else{
                        PostalCodeChooserFragment.newInstance(LandingActivityTap2Eat.this, "", getResources())
                                .setTargetFragment(null)
                                .setParam(KEY_REQUEST_ACTION, requestAction)
                                .show(this, "POSTAL_CODE");
                    }
                }
                else{

                    // No saved address: field and flags are reset and the list is shown
                    // unfiltered, and the method returns before the locate-button check below.
                    if(customer.getDeliveryAddresses().size()==0){
                        mEnterPostalCode.setText("");
                        mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
                        mEnterPostalCode.setCursorVisible(false);

                        if(Utils.isLocationEnabled(LandingActivityTap2Eat.this)) {
                            mPostalLocation.setVisibility(View.VISIBLE);
                        }
                        else{
                            mPostalLocation.setVisibility(View.GONE);
                        }

                        mTextNoMatchingRestaurants.setVisibility(View.GONE);
                        mCancelPostalCode.setVisibility(View.GONE);
                        filterRestaurants();
                        return;
                    }
                    else if(!customer.getDeliveryAddresses().isEmpty()){
                        customerAddress = customer.getDeliveryAddresses().get(0);

                        if(customerAddress ==null)
                            return;
                        customerPostalCode = customerAddress.getPostalCode();

                        mEnterPostalCode.setText(customerAddress.getAddressLine1());
                        mCancelPostalCode.setText("Change");
                        mCancelPostalCode.setTag("change");
                        filterRestaurants();

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
                        mEnterPostalCode.setCursorVisible(false);
                    }
                    else{
                        mTextNoMatchingRestaurants.setVisibility(View.GONE);
                        mCancelPostalCode.setVisibility(View.GONE);
                        mEnterPostalCode.setText("");
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
                        mEnterPostalCode.setCursorVisible(false);
                        mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
                    }

                    // The locate button is hidden when a postal code is already known, location is
                    // unavailable or the Cancel button is showing; otherwise it is shown.
                    if (!customerPostalCode.isEmpty() || !Utils.isLocationEnabled(LandingActivityTap2Eat.this) || mCancelPostalCode.getVisibility()==View.VISIBLE) {

                        mPostalLocation.setVisibility(View.GONE);
                        mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
                    } else {
                        mPostalLocation.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        else if (viewId == R.id.enter_postal_code_edit_text) {

            if (mEnterPostalCode.getText().toString().isEmpty()) {
                mEnterPostalCode.setEnabled(true);
                mEnterPostalCode.setCursorVisible(true);

                mEnterPostalCode.setText("");
                mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }

            // Tapping while a saved address is shown clears it and slides the bar in so the user
            // can type a new code, and the button returns to "cancel".
            if(mCancelPostalCode.getTag().equals("change")) {
                mEnterPostalCode.setCursorVisible(false);
                mTextNoMatchingRestaurants.setVisibility(View.GONE);
                mEnterPostalCode.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
                animate();
                mCancelPostalCode.setTag("cancel");
                mCancelPostalCode.setText("Cancel");
            }
        }
    }
    /**
     * Static, so it outlives this instance: the first restaurant of the last list shown by
     * showRestaurants or showRestaurants2, or null if none has been shown.
     */
    public static Restaurant getFirstRestaurant(){
        return mSampleRestaurant;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The home button is consumed with no navigation.
            case android.R.id.home:
                return true; // consume click

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Ignored while a load is running. If the customer profile is still loading, the indicator
     * stops and the user gets a toast or a fresh profile init instead of a reload.
     */
    @Override
    public void onRefreshStarted(View view) {
        if(mRestaurantsDataSource.getState().isDataRetrieving())
            return;

        final CustomerServiceManager customerManager = getCustomerManager();
        if (customerManager.getCustomer() != null && customerManager.getCustomer().isLoading()) {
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
            mRestaurantsDataSource.reloadData(false, false);

        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Restaurant> getRestaurants(){
        return mRestaurants;
    }

    @Override
    public void setActionBarStyle() {
        super.setActionBarStyle();
        // Set Custom View and enable it

        final View view = getLayoutInflater().inflate(R.layout.landing_bar, null);
        final View searchButton = view.findViewById(R.id.button_search);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LandingActivityTap2Eat.this,BrandsActivity.class);
                intent.putExtra("campuses", new CompassDataWrapper(mCampuses));
                if(mSelectedCampuses != null){
                    intent.putExtra("selected_campuses", new CompassDataWrapper(mSelectedCampuses));
                }

                startActivity(intent);
                BrandsActivity.setListener(LandingActivityTap2Eat.this);
            }
        });



        getSupportActionBar().setCustomView(view);

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x));

        // Enable touch event for ActionBar Icon/ LOGO
        getSupportActionBar().setHomeButtonEnabled(true);

        // Replace icon
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_icon);

        // Enable Show Home
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        super.setTitle("Places");
    }

    @Override
    protected boolean displayTopShadow() {
        return false;
    }

    @Override
    public String getTrackableName() {
        return "Landing";
    }

    /**
     * Reverse-geocode reply for the locate button: a usable postal code fills the field, anything
     * else clears it. Filtering is not triggered here; it runs when the user confirms with Done or
     * Enter.
     */
    @Override
    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<GoogleAddressInfo> response) {
        if (response.hasResult() && response.getResult().hasOKStatus()) {
            final String postalCode = response.getResult().getPostalCode();

            if (!TextUtils.isEmpty(postalCode)) {
                mEnterPostalCode.setText(postalCode);

            }
            else{
                mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
                mEnterPostalCode.setText("");
            }
        }
        else
        {
            mEnterPostalCode.setText("");
        }
    }

    @Override
    public void onPositiveChosen(EditTextDialogFragment editTextDialogFragment) {
        // Reads the chooser's static selection: a saved address shows its first line, otherwise
        // the typed postal code is shown. The button switches to "change" and the list is
        // filtered.
        customerAddress=PostalCodeChooserFragment.getAddress();
        if(customerAddress!=null)
            mEnterPostalCode.setText(PostalCodeChooserFragment.getAddress().getAddressLine1());
        else{
            mEnterPostalCode.setText(PostalCodeChooserFragment.getPostalCode());
            customerAddress=null;
        }
        mCancelPostalCode.setText("Change");
        mCancelPostalCode.setTag("change");
        filterRestaurants();
    }

    @Override
    public void onCancel(EditTextDialogFragment fragment) {

    }

    /**
     * Ignored until the adapter exists; otherwise rows redraw with the customer's updated cards.
     */
    @Override
    public void onUserCardsChanged(Customer customer) {
        if(mRestaurantsAdapter!=null){
            currentCustomer=customer;
            mRestaurantsAdapter.setCurrentCustomer(currentCustomer);
            mRestaurantsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUserBalanceChanged(PaymentCardBalance paymentCardBalance) {

    }

    /**
     * Only ApiError is handled: code "ERR076", and any other code starting with "ERR", show an
     * alert without a title or close icon carrying the error's localized message. Other errors are
     * not shown. getCode must be non-null.
     */
    @Override
    public void onError(ResponseError error) {
        if (error instanceof ApiError) {
            if (((ApiError) error).getCode().equals("ERR076")) {
                final String errorMessage = error.getLocalizedMessage();

                AlertFragment.newInstance("", errorMessage)
                        .setDisplayCloseIcon(false)
                        .show(this);
            }else if(((ApiError) error).getCode().startsWith("ERR")){
                final String errorMessage = error.getLocalizedMessage();

                AlertFragment.newInstance("", errorMessage)
                        .setDisplayCloseIcon(false)
                        .show(this);
            }
        }
    }

    @Override
    public void onUserCardUpdated(CustomerCard customerCard, PaymentCardBalance paymentCardBalance) {

    }

    @Override
    public void onUserCardRemoved(CustomerCard customerCard, PaymentCardBalance paymentCardBalance, List<CustomerCard> list) {

    }

    @Override
    public void onUserCardsAdded(Customer customer, CustomerCard customerCard) {

    }

    /**
     * "View your campus" when every campus or none is selected, otherwise "view more": with 3
     * campuses, 3 selected gives "your" and 1 selected gives "more". Nothing changes until both
     * lists are known.
     */
    public void updateViewCampusesText(){
        if(mSelectedCampuses != null && mCampuses != null && mViewCampusesText != null){
            String text = getString(R.string.view_more_campus);
            if((mSelectedCampuses.size() == mCampuses.size()) || mSelectedCampuses.size() == 0){
                text = getString(R.string.view_your_campus);
            }
            mViewCampusesText.setText(text);
        }
    }

    /**
     * Makes the action bar, loyalty card and main list layout visible; called from onCreate and
     * after a sign-in.
     */
    private void showRestaurantsView() {
        if(mTabs!=null && mTabs.size()>1){
        }

        getSupportActionBar().show();
        mLoyalityCardImageView.setVisibility(View.VISIBLE);

        mMainLay.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the brand list, then narrows the restaurants either by the nearest campus or by the
     * persisted selection, updates the footer label and opens the picker when nothing is selected.
     */
    @Override
    public void onAllBrandsReceived(List<CompanyBrand> brands) {

        mCampuses = brands;

        if (mSelectedCampuses != null && !mSelectedCampuses.isEmpty()) {
            if(Utils.isDeviceLocationEnabled(this) && !noCampusesOnLocationEnabled){
                // The nearest campus comes from the current restaurants; the list is narrowed to
                // that campus only when the result is non-empty, so this step cannot leave the
                // screen empty.
                mNearestCompus = RestaurantUtils.filterNearbyCompuses(this, mRestaurants);

                if(mNearestCompus != null){
                    ArrayList<Restaurant> nearbyRestaurants = RestaurantUtils.filterByNearestCompus(mNearestCompus, mRestaurants);

                    if(nearbyRestaurants != null && !nearbyRestaurants.isEmpty()){
                        mRestaurants = nearbyRestaurants;
                    }
                }
            }
            else if(noCampusesOnLocationEnabled){
                mNearestCompus = null;
                noCampusesOnLocationEnabled = false;
            }
        } else {
            // Without an in-memory selection, the file is read again; if it is still empty and
            // exactly one brand is enabled, that brand is selected, e.g. [A enabled, B disabled]
            // gives [A].
            mSelectedCampuses = new ArrayList<CompanyBrand>();

            CompassDataWrapper selected = LocalPersistence.readObjectFromFile(this, "campuses.txt");
            if(selected != null) {
                mSelectedCampuses = selected.getCompuses();
            }

            if(mSelectedCampuses == null){
                mSelectedCampuses = new ArrayList<>();
            }

            if(mCampuses != null && mSelectedCampuses.isEmpty() && getEnabledBrands(mCampuses).size() == 1) {
                mSelectedCampuses = getEnabledBrands(mCampuses);
            }

            // A selection, restored or auto-picked, filters the list and re-renders through the
            // lighter path.
            if (mSelectedCampuses != null && !mSelectedCampuses.isEmpty()) {
                mRestaurants = RestaurantUtils.filterBySelectedCampuses(mSelectedCampuses, mRestaurants);
                showRestaurants2();
            }
        }

        // The nearest campus is dropped whenever device location is off, so the picker opened by
        // the data handler is not given one.
        if(!Utils.isDeviceLocationEnabled(this)) mNearestCompus = null;

        noCampusesOnLocationEnabled = true;

        updateViewCampusesText();

        // If the data handler already opened the picker, this call only clears the flag; otherwise
        // showSelectCampus opens it when nothing is selected.
        if(!onCampusesOpened){
            showSelectCampus();
        }
        else{
            onCampusesOpened=false;
        }

    }

    @Override
    public void onProgramsReceived(List<PaymentCardProgram> programs) {
        // Static cache, so it outlives this instance; also copied onto the current customer when
        // there is one.
        mPaymentCardPrograms=programs;
        if(getCustomerManager().getCustomer()!=null)
            getCustomerManager().getCustomer().setAllPaymentPrograms(programs);
    }

    /**
     * Returns the cached programs, or a new empty list before any have been received.
     */
    public static List<PaymentCardProgram> getPaymentPrograms(){
        if(mPaymentCardPrograms!=null)
            return mPaymentCardPrograms;
        else
            return new ArrayList<>();
    }

    /**
     * A null or empty choice only re-renders the current list. A real choice updates the data
     * source's selection and reloads, and also filters the current list at once so the screen
     * changes before the reload arrives.
     */
    @Override
    public void onCampusSelected(List<CompanyBrand> selected) {
        if(selected == null){
            showRestaurants2();
            return;
        }

        if(selected.isEmpty()){
            showRestaurants2();
            return;
        }

        if(mRestaurantsDataSource != null){
            mRestaurantsDataSource.updateSelectedBrands(selected);
            mRestaurantsDataSource.reloadData();
        }

        // With no restaurants loaded, there is nothing to filter locally.
        if(mRestaurants == null){
            return;
        }

        if(mRestaurants.isEmpty()){
            return;
        }

        mRestaurants = RestaurantUtils.filterBySelectedCampuses(selected, mRestaurants);

        showRestaurants2();
        // The footer reads "view your campus" when the choice covers every known campus, otherwise
        // "view more campus".
        if(mCampuses != null && selected.size() == mCampuses.size()){
            mViewCampusesText.setText(getResources().getText(R.string.view_your_campus));
        }
        else{
            mViewCampusesText.setText(getResources().getText(R.string.view_more_campus));
        }
    }

    /**
     * Returns a new list with only the enabled brands, in their original order; an empty input
     * gives an empty list.
     */
    private List<CompanyBrand> getEnabledBrands(List<CompanyBrand> brands)
    {
        List<CompanyBrand> enabledBrands = new ArrayList<CompanyBrand>();
        for(CompanyBrand brand : brands)
        {
            if(brand.isEnabled()){
                enabledBrands.add(brand);
            }
        }
        return enabledBrands;
    }

    @Override
    public void onTabChanged(String tabId) {

    }

    /**
     * Sets the locate and Cancel buttons from the field: empty field with no saved address and
     * location on shows locate; an empty field otherwise hides both; text shows Cancel in the
     * "cancel" state. The single & evaluates both checks.
     */
    private void updatePostalCodeFields() {

        CustomerServiceManager customerManager = getCustomerManager();
        Customer customer = customerManager.getCustomer();

        if (customer == null) {
            return;
        }

        if (customer.getDeliveryAddresses() == null) {
            return;
        }

        if (customer.getDeliveryAddresses().isEmpty() && (Utils.isLocationEnabled(LandingActivityTap2Eat.this) & TextUtils.isEmpty(mEnterPostalCode.getText()))) {
            mPostalLocation.setVisibility(View.VISIBLE);
            mCancelPostalCode.setVisibility(View.GONE);
        }
        else if ( TextUtils.isEmpty(mEnterPostalCode.getText())) {
            mPostalLocation.setVisibility(View.GONE);
            mCancelPostalCode.setVisibility(View.GONE);
        }
        else {

            if(mPostalLocation!=null && mPostalLocation.getVisibility()==View.VISIBLE)
                mPostalLocation.setVisibility(View.GONE);

            mCancelPostalCode.setVisibility(View.VISIBLE);
            mCancelPostalCode.setText("Cancel");
            mCancelPostalCode.setTag("cancel");
        }
    }

    /**
     * Shows the postal bar, then either refreshes the filter for the current text or, with an
     * empty field, loads the first saved address; with no addresses the field resets and the full
     * list is shown.
     */
    private void updateDeliveryTab() {
        mEnterPostalCodeLay.setVisibility(View.VISIBLE);
        CustomerServiceManager customerManager = getCustomerManager();
        Customer customer = customerManager.getCustomer();

        if (customer == null) {
            return;
        }
        if (customer.getDeliveryAddresses() == null) {
            return;
        }

        if (!mEnterPostalCode.getText().toString().isEmpty()) {

            filterRestaurants();

            // The label depends on whether the chooser's address is the first saved one: "change"
            // when it is, "cancel" for other text or no addresses.
            if(!customer.getDeliveryAddresses().isEmpty() && isDefaultAddress())
            {
                mCancelPostalCode.setVisibility(View.VISIBLE);
                mCancelPostalCode.setText("Change");
                mCancelPostalCode.setTag("change");
                mPostalLocation.setVisibility(View.GONE);
            }
            else if(!customer.getDeliveryAddresses().isEmpty() && !isDefaultAddress())
            {
                mCancelPostalCode.setVisibility(View.VISIBLE);
                mCancelPostalCode.setText("Cancel");
                mCancelPostalCode.setTag("cancel");
                mPostalLocation.setVisibility(View.GONE);
            }
            else if(customer.getDeliveryAddresses().isEmpty())
            {

                mCancelPostalCode.setVisibility(View.VISIBLE);
                mCancelPostalCode.setText("Cancel");
                mCancelPostalCode.setTag("cancel");
                mPostalLocation.setVisibility(View.GONE);
            }

            // This final comparison overrides the label set above: the field showing exactly the
            // first saved address's first line means "change", anything else means "cancel".
            if(!customer.getDeliveryAddresses().isEmpty()){
                if(customer.getDeliveryAddresses().get(0).getAddressLine1().equals(mEnterPostalCode.getText().toString())){
                    mCancelPostalCode.setText("Change");
                    mCancelPostalCode.setTag("change");
                }
                else {
                    mCancelPostalCode.setText("Cancel");
                    mCancelPostalCode.setTag("cancel");
                }
            }
        }
        else
        {
            if( !customer.getDeliveryAddresses().isEmpty()){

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
                if(Utils.isLocationEnabled(LandingActivityTap2Eat.this)){
                    mPostalLocation.setVisibility(View.VISIBLE);
                }
                mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
            }
        }
    }

    /**
     * Configures the field as single-line with a Done action. The early returns for a missing
     * customer or address list also skip the listener registration below, so Done/Enter filtering
     * is attached only when such a customer existed at onCreate.
     */
    private void onPostalCodeEnteredListener() {
        mEnterPostalCode.setSingleLine();
        mEnterPostalCode.setImeOptions(EditorInfo.IME_ACTION_DONE);

        CustomerServiceManager customerManager = getCustomerManager();
        Customer customer = customerManager.getCustomer();

        if (customer == null) {
            return;
        }
        if (customer.getDeliveryAddresses() == null) {
            return;
        }

        if (customer != null) {
            List<Address> deliveryAddresses = customer.getDeliveryAddresses();
            // If several addresses carry the default flag, the last one's postal code wins.
            for (Address address : deliveryAddresses) {
                if (address.getDefaultDeliveryAddressFlag()) {
                    customerPostalCode = address.getPostalCode();
                }
            }
            // Shows the first saved address only when none was chosen yet, and switches the bar to
            // "change" before filtering.
            if(customerAddress == null && deliveryAddresses.size() != 0){
                customerAddress = customer.getDeliveryAddresses().get(0);
                mEnterPostalCode.setText(customerAddress.getAddressLine1());
            }
            mCancelPostalCode.setText("Change");
            mCancelPostalCode.setTag("change");
            filterRestaurants();
        }

        mEnterPostalCode.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                }
        );
        mEnterPostalCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter or the IME Done action hides the keyboard, stores the typed code in the
                // chooser and filters; any other action only shows the caret. All actions are
                // reported as handled.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        || actionId == EditorInfo.IME_ACTION_DONE) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
                    mEnterPostalCode.clearFocus();
                    PostalCodeChooserFragment.setPostalCode(null, mEnterPostalCode.getText().toString().trim());
                    filterRestaurants();
                }
                else {
                    mEnterPostalCode.setCursorVisible(true);
                }
                return true;
            }
        });
    }

    /**
     * Resolves the field text to a postal code, feeds it to the adapter and stores it in the
     * chooser's static state, lowercased and trimmed.
     */
    private void filterRestaurants() {

        String enteredPostal = mEnterPostalCode.getText().toString().trim();

        // When the field shows customerAddress's first line, that address's postal code is used
        // instead, lowercased: postal "AB1 2CD" becomes "ab1 2cd". Typed text is only trimmed
        // before reaching the adapter.
        if (customerAddress != null && mEnterPostalCode.getText().toString().equals(customerAddress.getAddressLine1())) {
                enteredPostal = customerAddress.getPostalCode().toLowerCase().toString().trim();
        }
        if (!enteredPostal.isEmpty()) {

            mRestaurantsAdapter.updateBasedOnPostal(mRestaurants, enteredPostal);
            // Zero matches shows the no-match message and hides the campus link; any match
            // reverses both.
            if (mRestaurantsAdapter.getCount() == 0) {
                mTextNoMatchingRestaurants.setVisibility(View.VISIBLE);
                mViewCampuses.setVisibility(View.GONE);
            }
            else {
                mTextNoMatchingRestaurants.setVisibility(View.GONE);
                mViewCampuses.setVisibility(View.VISIBLE);
            }
        }
        else{
            // An empty code restores the unfiltered list for the current order flow.
            mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
        }

        PostalCodeChooserFragment.setPostalCode(customerAddress, enteredPostal.trim().toLowerCase());
    }

    /**
     * True only when the chooser's current address has the same first line as the customer's first
     * saved address; false with no customer, a null or empty address list, or no chosen address.
     */
    private boolean isDefaultAddress(){

        CustomerServiceManager customerManager = getCustomerManager();
        Customer customer = customerManager.getCustomer();
        if (customer == null) {
            return false;
        }
        if (customer.getDeliveryAddresses() == null) {
            return false;
        }
        if (!customer.getDeliveryAddresses().isEmpty()) {
            Address addr = PostalCodeChooserFragment.getAddress();
            if (addr != null && customer.getDeliveryAddresses().get(0).getAddressLine1().equals(addr.getAddressLine1())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus while a saved address is shown ("change") clears it and slides the bar in
        // for typing, returning to "cancel"; the caret is shown in either case.
        if (hasFocus) {
           if(mCancelPostalCode.getTag().equals("change")) {
                mTextNoMatchingRestaurants.setVisibility(View.GONE);
               InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
               imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
                mEnterPostalCode.setText("");
               animate();
               mCancelPostalCode.setTag("cancel");
               mCancelPostalCode.setText("Cancel");
            }

            mEnterPostalCode.setCursorVisible(true);
        }
        else {
           // Losing focus hides the caret and the keyboard.
           mEnterPostalCode.setCursorVisible(false);
           InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
           imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
       }
    }

    /**
     * Returns the x component of Display.getSize, the display width in pixels, used as the
     * slide-in start offset.
     */
    private int getDisplayWidht(){
        Display display = getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        int height = size.y;

        return width;
    }
    private void animate() {
        // Slides the postal bar in from the right edge (x = screen width) to its place over 500
        // ms; fill-after keeps it at the end position.
        Animation animation = new TranslateAnimation(getDisplayWidht(), 0, 0, 0); // new TranslateAnimation(xFrom,xTo, yFrom,yTo)
        animation.setDuration(500); // animation duration
        animation.setFillAfter(true);
        mEnterPostalCodeLay.startAnimation(animation);
        mEnterPostalCodeLay.setVisibility(View.VISIBLE);  // View object

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            // Once in place, the field is cleared, the full list is restored and focus is
            // released.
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
     * Helper class for creating a content view to the tab.
     * However tab has the content already we don't want to set the content to show
     */
    private static final class TabFactory implements TabHost.TabContentFactory {

        /**
         * Context used only to create the empty tab content views.
         */
        private final Context mContext;

        /**
         * @param context the current context
         */
        public TabFactory(Context context) {
            mContext = context;
        }

        /**
         * Just setting the minimum size of the content view
         */
        @Override
        public View createTabContent(String tag) {
            // Each tab gets an empty view with zero minimum size, so the tab contributes no
            // content of its own.
            final View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }

    }
}
