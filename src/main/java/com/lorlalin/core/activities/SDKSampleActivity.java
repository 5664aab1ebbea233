/*
 * Landing screen that lists restaurants, lets the user split them by order flow through a tab
 * strip and, on the delivery tab, narrow them by a typed or saved postal code. Restaurant pages
 * arrive from a RestaurantsDataSource whose handler is attached in onResume and detached in
 * onPause; onDataUpdated merges each page into mRestaurants and calls showRestaurants, which
 * rebuilds the tabs and pushes the list into the adapter. Tab changes set mCurOrderFlow, and the
 * delivery tab drives the postal row, where the tag on mCancelPostalCode ("cancel" or "change")
 * selects what the next tap or focus change does. filterRestaurants turns the field text into a
 * postal key for the adapter. Campus selections, account changes, pull-to-refresh and the footer's
 * view-more tap all feed back into the data source by resetting or advancing mOffset.
 */
package com.lorlalin.core.activities;

import android.content.Context;
import android.content.Intent;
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
import android.support.v4.util.Pair;
import android.support.v7.widget.Toolbar;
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
import android.view.ViewGroup;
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
import com.lorlalin.core.api.model.PayPalSettings;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.AppPreferences;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.app.Settings;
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
 * Registers itself as the click listener for the postal row, the pull-to-refresh listener, the
 * geocoding response listener for the location button, the focus listener of the postal field, and
 * the receiver of card, brand, campus, tab and chooser-dialog callbacks, so most UI events land in
 * methods of this one class.
 */
public class SDKSampleActivity extends BaseActivity implements View.OnClickListener, 
PullToRefreshAttacher.OnRefreshListener,
ResponseListener<GoogleAddressInfo>,
OnUserCardsChangedListener,
AllBrandsCallback,
OnCampusSelected,
TabHost.OnTabChangeListener,View.OnFocusChangeListener,
EditTextDialogFragment.Callback
{
    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate, so the shown list and
     * the selected order flow survive activity recreation.
     */
    private static final String KEY_RESTAURANTS = "RESTAURANTS";
    private static final String KEY_CUR_ORDER_FLOW = "CUR_ORDER_FLOW";
    /**
     * Key under which an empty request action is passed to PostalCodeChooserFragment when the
     * customer has more than one saved delivery address.
     */
    private static final String KEY_REQUEST_ACTION = "OrderDataController.REQUEST_ACTION";
    
    /**
     * Action posted through postAction each time showRestaurants or showRestaurants2 pushes a new
     * list into the adapter.
     */
    public static final String ACTION_RESTAURANTS_LOADED = "LandingActivityV2.ACTION_RESTAURANTS_LOADED";

    /**
     * Selected order flow: 0 stands for the all-places tab, and any other value is
     * MENU_TYPE_TAKE_OUT, MENU_TYPE_DELIVERY or MENU_TYPE_DINE_IN. showRestaurants resets it to 0
     * when no loaded restaurant supports it any more.
     */
    private int mCurOrderFlow;

    private ListView mListView;
    private ImageView mLandingBlurred;
    private CompanyBrand mNearestCompus;
    
    private static boolean mLoadRestaurants = false;

    private RelativeLayout mLoyalityCardImageView;

    /**
     * Preference snapshots taken in onCreate; onResume compares them against the current
     * preferences and reloads the data source when either differs. The radius falls back to 20000
     * when radius filtering is disabled.
     */
    private boolean mUseLocToFindRestaurants;
    private int mRadiusInKm;

    private PullToRefreshAttacher mPullToRefreshAttacher;

    private RestaurantsAdapterBonapp mRestaurantsAdapter;

    /**
     * List currently given to the adapter. It starts empty, is replaced on a first-page load,
     * appended to on later pages, and replaced again by each campus filter.
     */
    private ArrayList<Restaurant> mRestaurants = new ArrayList<Restaurant>(0);

    private RestaurantsDataSource mRestaurantsDataSource;
    private RestaurantsDataPreloader mRestaurantsPreloader;
    /**
     * Set to true when a non-guest customer signs in.
     */
    boolean userSelectsSignin = false;//use for on user selecting signin
    /**
     * Last customer seen through onUserAccountChanged or onUserCardsChanged. onResume compares its
     * id with the manager's current customer to decide whether the restored postal text belongs to
     * someone else.
     */
    private Customer currentCustomer;
    
    public static boolean onCampusesOpened = false;
    
   
    private LinearLayout mEnterPostalCodeLay;
    private EditText mEnterPostalCode;
    /**
     * Kept so onPostalCodeEnteredListener can detach the previous watcher before adding a new one;
     * that method runs each time a delivery tab is added, so without the removal every tab rebuild
     * would stack another watcher on the field.
     */
    private TextWatcher mPostalCodeWatcher;
    
    private TextView mCancelPostalCode;
    private ImageButton mPostalLocation;
    private Location mLocation;
    /**
     * Raised to true in onAllBrandsReceived after every brand list arrives.
     */
    public static boolean noCampusesOnLocationEnabled = false;
    
    
    private boolean mFromUpdate= false;
    
    /**
     * Set on sign-out and consumed once by the next onDataUpdated, which then resets the postal
     * row to its empty state and clears the flag.
     */
    private boolean mUserSignout = false; 
    
    /**
     * Receives data source events only while attached, between onResume and onPause.
     * onUpdateStarted shows the pull-to-refresh spinner unless this is the first-time setting
     * launch; onDataUpdated merges the new page, resets the postal field state and redraws the
     * list.
     */
    private final DataSourceHandlerV2<Restaurant[]> mDataSourceHandler = new DataSourceHandlerV2<Restaurant[]>(this, false){
        @Override
        public void onUpdateStarted(DataSourceV2<Restaurant[]> dataSource) {
            super.onUpdateStarted(dataSource);
            // firstTimeSetting was read in onCreate before the stored flag was cleared, so only
            // the launch that found it set skips the spinner.
            if(!firstTimeSetting)
            	mPullToRefreshAttacher.setRefreshing(true);
            sendFavorites();
            mFromUpdate = true;
        };

        @Override
        public void onDataUpdated(DataSourceV2<Restaurant[]> dataSource) {
        	 if(mProgressBarViewMoreRestaurants != null)
             	mProgressBarViewMoreRestaurants.setVisibility(View.GONE);
             // mOffset above 0 means this page came from the view-more footer and is merged; 0
             // means a fresh load that replaces the list. Example: with 50 restaurants shown and a
             // second page of 50 of which 2 are already present, the loop appends 48, matching
             // through Restaurant.equals via contains, and makes the footer visible.
             Restaurant[] restaurants = dataSource.getData();
             if(mOffset > 0){
            	 if(mRestaurants != null && !mRestaurants.isEmpty()){
            		 for(int i= 0; i < restaurants.length ; i++){
            			 if(!mRestaurants.contains(restaurants[i])){
            				 mRestaurants.add(restaurants[i]);
            				 mViewCampuses.setVisibility(View.VISIBLE);  	 
                         }
            		 }         		
            	 }else{
            		 // A paged result with nothing shown yet is taken as the whole list.
            		 mRestaurants = new ArrayList<Restaurant>(Arrays.asList(restaurants));
            	 }
             }else{
            	 mRestaurants = new ArrayList<Restaurant>(Arrays.asList(restaurants));
                mViewCampuses.setVisibility(View.VISIBLE);
             } 
             
            mPullToRefreshAttacher.setRefreshing(false);
           
            // Hides the soft keyboard and the cursor so a reload does not leave the postal field
            // in edit mode.
            if(mEnterPostalCode != null){
            	 InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                 in.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
                 mEnterPostalCode.setCursorVisible(false);
            }
           
            CustomerServiceManager mgr = getCustomerManager();
            Customer customer = mgr.getCustomer();
            // Returning here also skips showRestaurants below, so the redraw at the end of this
            // method runs only for a customer whose delivery address list is non-null.
            if (customer == null) { return; }
            if (customer.getDeliveryAddresses() == null) { return; }
            
            // With no saved addresses and nothing typed, the field shows its hint, and the
            // location button replaces the cancel button when location services are on.
            if(customer.getDeliveryAddresses().isEmpty() && mEnterPostalCode.getText().toString().isEmpty()){
            	mEnterPostalCode.setText("");
            	mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
            	if(Utils.isLocationEnabled(SDKSampleActivity.this)){
            		mPostalLocation.setVisibility(View.VISIBLE);
            		mCancelPostalCode.setVisibility(View.GONE);
            	}
            }
           
            // One-shot reset after sign-out: the postal field is emptied whatever it held, and the
            // row shows either the location button or a Cancel button tagged "cancel", depending
            // on whether location services are enabled.
            if(mUserSignout){
            	mUserSignout = false;
                mEnterPostalCode.setText("");
            	mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
            	if(Utils.isLocationEnabled(SDKSampleActivity.this)){
            		mPostalLocation.setVisibility(View.VISIBLE);
            		mCancelPostalCode.setVisibility(View.GONE);
            	}else{
            		mPostalLocation.setVisibility(View.GONE);
            		mCancelPostalCode.setText("Cancel");
            		mCancelPostalCode.setTag("cancel");
            		mCancelPostalCode.setVisibility(View.VISIBLE);
            	}
            }
            
            // Rebuilds tabs and adapter from the merged list, then hides the blurred landing
            // image.
            showRestaurants();
            mLandingBlurred.setVisibility(View.GONE);
        }
    };

    /**
     * Last first-visible position seen by the scroll listener, compared on each scroll to derive
     * mIsScrollingUp.
     */
    private int mLastFirstVisibleItem;
    private boolean mIsScrollingUp;
    
    
    private LayoutInflater mLayoutInflater;
    private LinearLayout mViewCampuses;
    
    private List<CompanyBrand> mCampuses;
    private List<CompanyBrand> mSelectedCampuses;
    private TextView mViewCampusesText;
    
    /**
     * Shared across instances; holds the first restaurant of the most recent non-empty list and is
     * read through getFirstRestaurant.
     */
    private static Restaurant mSampleRestaurant;
    
    private boolean mOpenCardsScreen;
    private View mSigninView;
    private RelativeLayout mMainLay;
    private ImageView mSplash;
    private boolean firstTimeSetting;
    /**
     * Shared across instances; filled by onProgramsReceived and read through getPaymentPrograms.
     */
    private static List<PaymentCardProgram> mPaymentCardPrograms;

    private TabHost mTabHost;
    /**
     * Order flows offered as tabs, in the fixed order take out, delivery, dine in. Tab index 0 is
     * the all-places tab, so tab i maps to mTabs.get(i - 1).
     */
    private ArrayList<Integer> mTabs;
    
    /**
     * Address whose first line is shown in the postal field; filterRestaurants swaps that line for
     * this address's postal code when the field text matches it.
     */
    private Address customerAddress;
    /**
     * Postal code of the saved address last shown or flagged as default; set to empty when the
     * customer has no addresses.
     */
    private String customerPostalCode;
    
   

	private TextView mTextNoMatchingRestaurants;
	private RelativeLayout mPostalCodeEditLay;
	/**
	 * Text of the postal field captured when a restaurant is opened, so onResume can put it back
	 * when the user returns.
	 */
	private String mEnteredPostalCode;
    /**
     * Paging offset passed to the data source; 0 loads the first page, and the footer advances it
     * one page at a time.
     */
    private int mOffset =0;

    private ProgressBar mProgressBarViewMoreRestaurants;
    
    private CoordinatorLayout coordinatorLayout;
    private Toolbar mtoolbar;
    

	/**
	 * Shared environment name taken from the launch intent's MGN_ENVIRONMENT extra, empty when
	 * that key is absent.
	 */
	public static String env="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Assigned before super.onCreate, so the value is already set while the base activity
    	// initialises.
    	env= getIntent().getExtras().getString("MGN_ENVIRONMENT","");
        super.onCreate(savedInstanceState);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_landing_maegan);
        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.root_content);
        mtoolbar = (Toolbar)findViewById(R.id.toolbar);
        mSigninView = findViewById(R.id.sign_in);
        mSplash = (ImageView)findViewById(R.id.splash);
        mLoyalityCardImageView =  (RelativeLayout) findViewById(R.id.landing_qr);
        mMainLay =   (RelativeLayout) findViewById(R.id.main_lay_list);
        
        // Read before the stored flag is cleared a few lines below, so this instance remembers
        // whether it was the first-time launch.
        firstTimeSetting = Utils.getFirstTimeSetting(this);
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		
		// The tab change listener is attached before setup; showRestaurants later detaches and
		// reattaches it around each tab rebuild.
		mTabHost.setOnTabChangedListener(this);
		mTabHost.setup();
        
        // Card and balance results come back through the OnUserCardsChangedListener methods of
        // this activity.
        getCustomerManager().getCustomerCardsWithBalance(this,getCustomerManager().getCustomer());
        
        // PayPal settings are stored only when the response carries a result; an empty or failed
        // response is ignored.
        getPaymentManager().getPayPalSettings(new ResponseListener<PayPalSettings>() {

            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<PayPalSettings> response) {
                if (response.hasResult()) {
                    PayPalSettings settings = response.getResult();
                    getPaymentManager().storePaypalSettings(SDKSampleActivity.this, settings);
                }
            }
        });
	        // Skips the sign-in panel and the splash, shows the action bar, tabs and list straight
	        // away, then marks first-time setting as done.
	        getSupportActionBar().show();
	        mSigninView.setVisibility(View.GONE);
	        mTabHost.setVisibility(View.VISIBLE);
	        mSplash.setVisibility(View.GONE);
	        mMainLay.setVisibility(View.VISIBLE);
	        Utils.setFirstTimeSetting(this, false);
     // settings for developers to swap configurations
        Settings settings = getAppSettings();
        if (settings.isConfigSwapAllowed()) {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.landing_frame);
            DbgUtils.addDebugMsg(frameLayout);
        }

        // On recreation the saved list and order flow replace the defaults, and the
        // showRestaurants call at the end of onCreate redraws them without waiting for the
        // network.
        if (savedInstanceState != null) {
            mRestaurants = savedInstanceState.getParcelableArrayList(KEY_RESTAURANTS);
            mCurOrderFlow = savedInstanceState.getInt(KEY_CUR_ORDER_FLOW);
        }
        // Campuses picked earlier are read from local storage and passed to the data source, so
        // the first request is already limited to them.
        CompassDataWrapper mLoadedCampuses = LocalPersistence.readObjectFromFile(this,"campuses.txt");
        if(mLoadedCampuses != null){
        	mSelectedCampuses = mLoadedCampuses.getCompuses();
        }
        initSigninView();
     
       mRestaurantsDataSource = getDataManager().getRestaurantsDataSource(mSelectedCampuses,mOffset);
        // The preloader is resumed in onResume and suspended in onPause, in step with the data
        // source listener.
        mRestaurantsPreloader = new RestaurantsDataPreloader(mTacitApp, null);

        AppPreferences appPreferences = getAppPreferences();
        mUseLocToFindRestaurants = getAppPreferences().isUseLocToFindRestaurantsOn();
        mRadiusInKm = appPreferences.isFindRestaurantsInRadiusEnabled()
                ? appPreferences.getFindRestaurantsRadius() : 20000; 

        mListView = (ListView) findViewById(R.id.list);
        
        // The loyalty card area opens the QR scanner only with network access; offline it just
        // shows a toast.
        mLoyalityCardImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetworkAvailable(SDKSampleActivity.this)) {
                    scanQRCode();
                } else {
                    showToast(getString(R.string.label_no_network));
                }
            }
        });

        mLandingBlurred = (ImageView) findViewById(R.id.landing_blurred);

        mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The footer carries the view-more control and its progress bar. It is added before
        // setAdapter further down, which ListView on older Android versions requires.
        View mFooter = mLayoutInflater.inflate(R.layout.footer_view_v2, null);
        mListView.addFooterView(mFooter);
        mViewCampuses =(LinearLayout) mFooter.findViewById(R.id.text_view_campuses);
        mViewCampusesText =  (TextView) mFooter.findViewById(R.id.view_more_campus_text);
        mProgressBarViewMoreRestaurants =  (ProgressBar) mFooter.findViewById(R.id.progress_bar_view_more);
        mViewCampuses.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Each tap asks for the next page of 50, so the third tap requests offset 150.
				// mOffset grows here, so later updates take the append path in onDataUpdated
				// until a refresh or account change resets it to 0.
				mOffset= mOffset + LANDING_RESTAURANTS_COUNT;
				mProgressBarViewMoreRestaurants.setVisibility(View.VISIBLE);;
				// The offset is set before reloadData so the request asks for the next page;
				// onDataUpdated hides the progress bar when that page arrives.
				mRestaurantsDataSource.setOffset(mOffset);
				 mRestaurantsDataSource.reloadData();
				 
			}
		});

        mPullToRefreshAttacher = PullToRefreshAttacher.get(this);

        PullToRefreshLayout ptrLayout = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh_frame_layout);
        // Pulling down calls onRefreshStarted on this activity.
        ptrLayout.setPullToRefreshAttacher(mPullToRefreshAttacher, this);

        // The adapter callback saves the typed postal text for onResume, then opens
        // RestaurantDetailActivity with a shared-element transition.
        mRestaurantsAdapter = new RestaurantsAdapterBonapp(this, mRestaurantsPreloader,
                new RestaurantsAdapterBonapp.Callback() {

            @Override
            public void onItemClick(RestaurantsAdapterBonapp adapter, Restaurant restaurant, ImageView image, View v) {
            	mEnteredPostalCode = mEnterPostalCode.getText().toString();
            	// The show-pay flag is raised only when more than one restaurant is listed.
            	if(mRestaurants.size()> 1 ){
            		Utils.setShowPayFlag(SDKSampleActivity.this,true);         		
            	}
            	// The row's frame is paired with the transition name tNameHolder, and the status
            	// bar background with its system transition name, so both views are shared with
            	// the detail screen.
            	View detailes = v.findViewById(R.id.frame);
            	List<Pair<View,String>> pairs = new ArrayList<>();
        		Pair<View, String> imagePair = Pair.create(detailes,"tNameHolder");
        		View statusBar = SDKSampleActivity.this.findViewById(android.R.id.statusBarBackground);
        		pairs.add(imagePair);
        		pairs.add(Pair.create(statusBar,"android:status:background"));
        		ActivityOptionsCompat options =  ActivityOptionsCompat.makeSceneTransitionAnimation(SDKSampleActivity.this,
        				pairs.toArray(new Pair[pairs.size()]));
            	
            	Intent intent = new Intent(SDKSampleActivity.this,RestaurantDetailActivity.class);
                // menuType 0 and the restaurant as a Parcelable are the extras
                // RestaurantDetailActivity receives.
                intent.putExtra("menuType",0);
                intent.putExtra("restaurant",(Parcelable) restaurant);
                ActivityCompat.startActivity(SDKSampleActivity.this,intent,options.toBundle());
            }
    });
        mEnterPostalCodeLay = (LinearLayout)findViewById(R.id.postal_code_lay);
     
        mTextNoMatchingRestaurants= (TextView)findViewById(R.id.no_matching_restaurants);
        // The span covers the whole text with the main font; SPAN_EXCLUSIVE_INCLUSIVE means text
        // appended at the end would also take that font.
        SpannableStringBuilder sDescription = new SpannableStringBuilder(getString(R.string.delivery_not_supported));
		sDescription.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT)), 0, sDescription.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mTextNoMatchingRestaurants.setText(sDescription);
        mPostalCodeEditLay = (RelativeLayout)findViewById(R.id.enter_postal_code);
        mEnterPostalCode = (EditText)findViewById(R.id.enter_postal_code_edit_text); 
        // Text class with the capital-characters flag, so the keyboard offers postal codes in
        // upper case.
        mEnterPostalCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        mPostalLocation = (ImageButton)findViewById(R.id.postal_location);
        mCancelPostalCode =(TextView)findViewById(R.id.postal_cancel_tv);
        // The tag, not the visible text, is what onClick, onFocusChange and updateDeliveryTab
        // test: "cancel" means the field is in typing mode, "change" means a chosen address or
        // code is shown.
        mCancelPostalCode.setTag("cancel");
        mCancelPostalCode.setOnClickListener(this);
        mPostalLocation.setOnClickListener(this);
        mEnterPostalCode.setOnClickListener(this);
        mEnterPostalCode.setOnFocusChangeListener(this);
        
        mListView.setAdapter(mRestaurantsAdapter);
        // Any scroll activity stops the pull-to-refresh spinner and drops focus from the postal
        // field, which through onFocusChange hides the keyboard.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private boolean mIdle;
            private boolean mScrollUp;

            private int mScrollOffset;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            	
                mPullToRefreshAttacher.setRefreshing(false);
                // mIdle gates the offset tracking in onScroll, so offsets are only measured while
                // the list is moving.
                mIdle = (scrollState == SCROLL_STATE_IDLE);
                mEnterPostalCode.clearFocus();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (visibleItemCount > 0 && !mIdle) {
                    // The cast assumes the list view in the layout is a RestaurantListView, which
                    // exposes its vertical scroll offset.
                    int verticalScrollOffset = ((RestaurantListView) view).getVerticalScrollOffset();
                    mScrollUp = (mScrollOffset != 0 && verticalScrollOffset < mScrollOffset);
                    mScrollOffset = verticalScrollOffset;
                    mPullToRefreshAttacher.setRefreshing(false);
                }
                if (view.getId() == mListView.getId()) {
                    final int currentFirstVisibleItem = mListView.getFirstVisiblePosition();

                    // Direction comes from the first visible row: going from row 3 to row 5 clears
                    // mIsScrollingUp, going from 5 back to 2 sets it, and an unchanged row leaves
                    // it as it was.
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

        // Check whether the customer profile is still loading
        CustomerServiceManager mgr = getCustomerManager();
        Customer customer = mgr.getCustomer();
        // While the profile is loading, a toast says why: no network, or a service error when the
        // manager is no longer initializing; during initialization nothing is shown.
        if (customer.isLoading()) {
            if (NetworkUtil.isNetworkAvailable(SDKSampleActivity.this)) {
                if (!mgr.isInitializing()) {
                    showToast(Utils.formatWithAppName(this, getString(R.string.label_service_error)));
                }
            } else {
                showToast(getString(R.string.label_no_network));
            }
        } else {
            // The reset-password check runs here only once the profile is loaded.
            checkResetPasswordRequiredFlag(null);
        }

        if (customer != null && !customer.isGuest()) {
            initZendesk(customer);
        }

        // Draws whatever list is present now, the restored one or the empty default, before any
        // data source update arrives.
        showRestaurants();
    }

    /**
     * Returns the default display's height in pixels.
     */
    private int getDisplayHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        return size.y;
    }

    /**
     * Reattaches the data source listener, reloads when location preferences changed, then
     * restores the postal field from the saved text or from the customer's first delivery address.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mRestaurantsPreloader.resume();
        mRestaurantsDataSource.addListener(mDataSourceHandler);
        // The spinner mirrors the data source state, so returning during a load keeps it visible.
        mPullToRefreshAttacher.setRefreshing(!mRestaurantsDataSource.getState().isDataRetrieved());
        
        // reload data if location settings are changed
        AppPreferences appPreferences = getAppPreferences();
        boolean reload = false;
        boolean useLocToFindRestaurantsOn = appPreferences.isUseLocToFindRestaurantsOn();
        if (mUseLocToFindRestaurants != useLocToFindRestaurantsOn) {
            mUseLocToFindRestaurants = useLocToFindRestaurantsOn;
            reload = true;
        }
        int curRadius = appPreferences.isFindRestaurantsInRadiusEnabled()
                ? appPreferences.getFindRestaurantsRadius() : 20000;
        if (mRadiusInKm != curRadius) {
            mRadiusInKm = curRadius;
            reload = true;
        }
        // One reload covers both preference changes; the two true flags contrast with the false,
        // false that pull-to-refresh passes.
        if (reload) {
            mRestaurantsDataSource.reloadData(true,true);
        }
        if (!NetworkUtil.isNetworkAvailable(SDKSampleActivity.this)) {
            showToast(getString(R.string.label_no_network));
        }
        // Restores the text saved when a restaurant was opened. If the last seen customer is a
        // non-guest whose id differs from the current one, the field is replaced by the current
        // customer's first delivery address, or reset when there is none.
        if(mEnteredPostalCode != null && !mEnteredPostalCode.isEmpty()){
        	mEnterPostalCode.setText(mEnteredPostalCode);
        	if(currentCustomer != null && !currentCustomer.isGuest() && currentCustomer.getId() != getCustomerManager().getCustomer().getId()){
        		if(getCustomerManager().getCustomer().getDeliveryAddresses() == null || getCustomerManager().getCustomer().getDeliveryAddresses().size() == 0){
        			defaultPostalCode();
        		}else{         			
        			 customerAddress =  getCustomerManager().getCustomer().getDeliveryAddresses().get(0);
        			 if (customerAddress != null){
        				 mEnterPostalCode.setText(customerAddress.getAddressLine1());
     					customerPostalCode = customerAddress.getPostalCode();
     					PostalCodeChooserFragment.setPostalCode(customerAddress, 
     			                customerAddress.getPostalCode());
        			 }else{
        				 defaultPostalCode();
        			 }
        			
        		}
        	}
        }else{
        	 // Without saved text, the field shows the first line of the customer's first delivery
        	 // address and records that address and its postal code in PostalCodeChooserFragment;
        	 // with no customer, no addresses or a null first address it is reset by
        	 // defaultPostalCode.
        	 if(getCustomerManager().getCustomer() != null){
        		 if( getCustomerManager().getCustomer().getDeliveryAddresses() == null|| getCustomerManager().getCustomer().getDeliveryAddresses().size() == 0){
        			defaultPostalCode(); 
        		}else{         			
       			 customerAddress =  getCustomerManager().getCustomer().getDeliveryAddresses().get(0);
       			 if (customerAddress != null){
    				 mEnterPostalCode.setText(customerAddress.getAddressLine1());
 					customerPostalCode = customerAddress.getPostalCode();
 					PostalCodeChooserFragment.setPostalCode(customerAddress, 
 			                customerAddress.getPostalCode());
    			 }else{
    				 defaultPostalCode();
    			 }
       			
       		} 
        		
        	}else{
        		defaultPostalCode();
        	}
        }
        
        
		// Runs on every resume, so the tinted background replaces any untinted one set on the
		// action bar elsewhere.
		setActionBarBg();
	}


	/**
	 * Resets the postal row to empty: it returns silently if any of the four views is not bound,
	 * shows the location button only when location services are on, clears the text, hides
	 * keyboard and cursor, then refreshes the list.
	 */
	private void defaultPostalCode() {
		if(mCancelPostalCode == null) return;
		if(mPostalLocation == null) return;
		if(mEnterPostalCode == null) return;
		if(mTextNoMatchingRestaurants == null) return;
		if(Utils.isLocationEnabled(SDKSampleActivity.this)){
			mPostalLocation.setVisibility(View.VISIBLE);
		}else{
			mPostalLocation.setVisibility(View.GONE);
		}
        mEnterPostalCode.setText("");
		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
        mEnterPostalCode.setCursorVisible(false);
        // With the field now empty, filterRestaurants normally takes its empty branch and restores
        // the full list for the current order flow.
        filterRestaurants(); 
		
		mTextNoMatchingRestaurants.setVisibility(View.GONE);
		mCancelPostalCode.setVisibility(View.GONE);
    	
		
	}
	/**
	 * SRC_IN tints the drawable with the primary color while keeping its alpha shape.
	 */
	private void setActionBarBg() {
		Drawable dr = getResources().getDrawable(
				R.drawable.ic_main_nav_bg_red_2x);
		dr.setColorFilter(new PorterDuffColorFilter(getResources().getColor(
				R.color.mgn_primary), PorterDuff.Mode.SRC_IN));
		getSupportActionBar().setBackgroundDrawable(dr);
	}

	@Override
    protected void onPause() {
        super.onPause();
        mRestaurantsPreloader.suspend();
        // Detaching the listener means updates finishing while paused are not applied; onResume
        // reattaches it and sets the spinner from the current state.
        mRestaurantsDataSource.removeListener(mDataSourceHandler);
        // Favorites are also sent whenever a data source update starts.
        sendFavorites();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current, possibly campus-filtered list so onCreate can restore it.
        outState.putParcelableArrayList(KEY_RESTAURANTS, mRestaurants);
        outState.putInt(KEY_CUR_ORDER_FLOW, mCurOrderFlow);
    }


    /**
     * Rebuilds everything derived from mRestaurants: it reapplies the stored campus filter,
     * collects the order flows the restaurants support, recreates the tab strip with an all-places
     * tab at index 0, selects the tab of mCurOrderFlow and pushes the list to the adapter. Returns
     * early when the list is null.
     */
    private void showRestaurants() {
        Set<Integer> orderFlows = new HashSet<>();
        getOrderManager();
        if (mRestaurants == null) return;
        // Campuses are reread from storage on each redraw, so a selection saved elsewhere is
        // picked up here.
        CompassDataWrapper mLoadedCampuses = LocalPersistence.readObjectFromFile(this,"campuses.txt");
        if(mLoadedCampuses != null){
        	mSelectedCampuses = mLoadedCampuses.getCompuses();
        }
        if(mSelectedCampuses != null && mSelectedCampuses.size()> 0){
        	mRestaurants = RestaurantUtils.filterBySelectedCampuses(mSelectedCampuses,mRestaurants);
        }

        for (Restaurant restaurant : mRestaurants) {
            List<Integer> menuTypes = RestaurantUtils.getSupportedMenuTypes(restaurant);
            orderFlows.addAll(menuTypes);
            // Stops scanning once as many distinct flows have been found as Consts.MENU_TYPES
            // holds, since later restaurants cannot add more.
            if (orderFlows.size() == Consts.MENU_TYPES.size()) {
                break;
            }
        }
        mTabs = new ArrayList<Integer>(orderFlows.size());
        // order flows: 1 take out, 2 delivery, 3 dine in
        if (orderFlows.contains(MENU_TYPE_TAKE_OUT)) {
        	mTabs.add(MENU_TYPE_TAKE_OUT);

        }
        if (orderFlows.contains(MENU_TYPE_DELIVERY)) {
        	mTabs.add(MENU_TYPE_DELIVERY);

        }
        if (orderFlows.contains(MENU_TYPE_DINE_IN)) {
        	mTabs.add(MENU_TYPE_DINE_IN);

        }

        // A flow that no longer appears among the restaurants falls back to the all-places tab.
        if (mCurOrderFlow != 0 && !orderFlows.contains(mCurOrderFlow)) {
            mCurOrderFlow = 0;
        }
        // The tab listener is removed while tabs are cleared, added and selected, so onTabChanged
        // does not overwrite mCurOrderFlow from intermediate tab positions.
        mTabHost.setOnTabChangedListener(null);
        mTabHost.clearAllTabs();
        // The strip is shown only with more than one flow and the sign-in panel hidden; with one
        // flow or none the postal row is hidden too.
        if(orderFlows.size() >1 ){
        	if(mSigninView != null && mSigninView.getVisibility() == View.GONE){
        		mTabHost.setVisibility(View.VISIBLE); 
        	}else{
        		mTabHost.setVisibility(View.GONE); 
        	}
        	
        }else{
        	mTabHost.setVisibility(View.GONE);
        	mEnterPostalCodeLay.setVisibility(View.GONE);
        }
        
        if(mRestaurants != null && !mRestaurants.isEmpty()){
        	mSampleRestaurant = mRestaurants.get(0);
        }
		// index starts at 1 because the all-places tab occupies position 0. Example: with flows
		// take out and dine in and mCurOrderFlow set to dine in, mTabs is [take out, dine in] and
		// curTab becomes 2.
		int index= 1;
		int curTab  =0;
		SpannableStringBuilder sDescription = new SpannableStringBuilder(getString(R.string.lbl_all_places));
		sDescription.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT)), 0, sDescription.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		addTab(mTabHost, mTabHost.newTabSpec(getString(R.string.lbl_all_places)), sDescription,0); 
		for(Integer tab : mTabs){
			if(tab == mCurOrderFlow){
				curTab = index;
			}
			String title;
			 switch (tab) {
	                case MENU_TYPE_TAKE_OUT:title = getString(R.string.lbl_take_out); break;
	                case MENU_TYPE_DELIVERY:title = getString(R.string.lbl_delivery); break;
	                case MENU_TYPE_DINE_IN: title = getString(R.string.lbl_dine_in); break;
	                
	                // mTabs only ever holds the three constants added above, so this loop does not
	                // reach the default branch.
	                default: throw new RuntimeException();
	            }
			 SpannableStringBuilder ssb = new SpannableStringBuilder(title);
			 ssb.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT)), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			addTab(mTabHost, mTabHost.newTabSpec(title), ssb,tab);
			index++;
		}
		
		// Since the listener is detached here, onTabChanged does not run for this selection; the
		// delivery row is updated explicitly below instead.
		mTabHost.setCurrentTab(curTab);
		mTabHost.setOnTabChangedListener(this);
        mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
        postAction(ACTION_RESTAURANTS_LOADED, null);
		if(mCurOrderFlow == MENU_TYPE_DELIVERY){
			updateDeliveryTab();
		}
		// A 1 dp top margin is applied only when more than one restaurant is listed.
		if(mRestaurants != null && !mRestaurants.isEmpty() && mRestaurants.size() > 1 ){
			 FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) mListView.getLayoutParams();
			 layoutParams.setMargins(0, Utils.dpToPx(this, 1.0f), 0, 0);
			 mListView.setLayoutParams(layoutParams);
		}
		
		
    }
    
    /**
     * Builds a tab whose indicator is a custom TextView in the main font, white when selected and
     * ti_white otherwise, with an empty zero-size view as content, so the TabHost acts as a
     * selector strip above a list that lives outside it.
     */
    private void addTab(TabHost tabHost, TabHost.TabSpec tabSpec, CharSequence title,int position){
		
		int padding = Utils.dpToPx(this, 7.0f);
		int selColor = getResources().getColor(R.color.white);
		int unselColor = getResources().getColor(R.color.ti_white);
		TextView tabTitle = new TextView(this);
		tabTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tabTitle.setId(android.R.id.title);
		tabTitle.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		tabTitle.setTypeface(FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT));
		tabTitle.setTextSize(16);
		tabTitle.setGravity(Gravity.CENTER);
		tabTitle.setText(title);
		tabTitle.setBackgroundResource(R.drawable.tab_bar_selector);
		tabTitle.setPadding(padding, 0, padding, 0);
		// setInputType above installs a key listener on the title; clearing it keeps the title
		// from being editable.
		tabTitle.setKeyListener(null);
		tabTitle.setTextColor(new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_selected },
						new int[] { -android.R.attr.state_selected } },
				new int[] { selColor, unselColor }));
        
		tabSpec.setIndicator(tabTitle);
		tabSpec.setContent(new TabFactory(this));
		
		tabHost.addTab(tabSpec);
		
        // Adding the delivery tab installs the postal field watcher and editor listener and
        // prefills the field from the customer's saved addresses.
        if (MENU_TYPE_DELIVERY == position) {
        	onPostalCodeEnteredListener();
		}
		
		
	}
    /**
     * Lighter refresh used after campus changes: it updates the sample restaurant, pushes the list
     * to the adapter and posts the loaded action, but leaves the tabs as they are and does not
     * reread stored campuses.
     */
    private void showRestaurants2(){
        Set<Integer> orderFlows = new HashSet<>();
        getOrderManager();
        if (mRestaurants == null) return;
        for (Restaurant restaurant : mRestaurants) {
            List<Integer> menuTypes = RestaurantUtils.getSupportedMenuTypes(restaurant);
            orderFlows.addAll(menuTypes);
            if (orderFlows.size() == Consts.MENU_TYPES.size()) {
                break;
            }
        }
	
		if (mRestaurants != null && !mRestaurants.isEmpty()) {
			mSampleRestaurant = mRestaurants.get(0);
		}
		mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
		postAction(ACTION_RESTAURANTS_LOADED, null);
    }


    /**
     * On sign-in or sign-out the cards are fetched again; either way the adapter gets the new
     * customer and the list restarts from the first page, with mUserSignout telling onDataUpdated
     * to reset the postal row after a sign-out.
     */
    @Override
    protected void onUserAccountChanged(Customer customerProfile, boolean signedIn, boolean signedOut) {
        super.onUserAccountChanged(customerProfile, signedIn, signedOut);
        if (signedIn && customerProfile != null && !customerProfile.isGuest()) {
        	mUserSignout = false;
        	userSelectsSignin = true;
        	getCustomerManager().getCustomerCardsWithBalance(this,getCustomerManager().getCustomer());
        }
        if(signedOut){
        	mUserSignout = true;
        	getCustomerManager().getCustomerCardsWithBalance(this,getCustomerManager().getCustomer());
        }
        
        currentCustomer = getCustomerManager().getCustomer();

        if (currentCustomer != null && !currentCustomer.isGuest()) {
            initZendesk(currentCustomer);
        }

        mRestaurantsAdapter.setCurrentCustomer(currentCustomer);
        checkResetPasswordRequiredFlag(null);
        mOffset = 0;
        mRestaurantsDataSource.setOffset(mOffset);
        mRestaurantsDataSource.reloadData();
        
    }

    /**
     * Handles taps on restaurant rows, the location button, the cancel/change button and the
     * postal field; the button's tag decides which postal branch runs.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.landing_row) {
            // Rows keep their Restaurant in the view tag.
            showRestaurantDetail((Restaurant) v.getTag());
        } else if (id == R.id.postal_location) {
        	// The hint shows progress while the saved location is reverse-geocoded, and
        	// onResponseReceive fills in the result; without a saved location the field simply
        	// stays empty.
        	mEnterPostalCode.setText("");
        	mEnterPostalCode.setHint(getString(R.string.retrieving_postal_code));
        	mLocation = Utils.getSavedLocation(this);
        	if(mLocation !=null)
        		getGoogleApiManager().getAddress(mLocation.getLatitude(), mLocation.getLongitude(), this);
        	else
        		mEnterPostalCode.setText("");
        	mCancelPostalCode.setVisibility(View.GONE);
        	mPostalLocation.setVisibility(View.VISIBLE);
        	 InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
             in.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
             mEnterPostalCode.setCursorVisible(false);
        } else if (id == R.id.postal_cancel_tv) {

            CustomerServiceManager mgr = getCustomerManager();
            Customer customer = mgr.getCustomer();
            if (customer == null) { return; }
            if (customer.getDeliveryAddresses() == null) { return; }
            
            // No saved addresses and nothing typed leaves nothing to cancel, so only the button
            // state is fixed.
            if(customer.getDeliveryAddresses().isEmpty() && mEnterPostalCode.getText().toString().isEmpty()){
            	mCancelPostalCode.setVisibility(View.GONE);
            	if(Utils.isLocationEnabled(SDKSampleActivity.this)){
            		mPostalLocation.setVisibility(View.VISIBLE);
            	}
            	return;
            }
           
            // Tag "change": with several saved addresses a chooser dialog opens and its choice
            // arrives in onPositiveChosen; with one, the field is cleared and slides in for
            // typing, and the tag becomes "cancel".
            if(!mCancelPostalCode.getTag().toString().equals("cancel")){
            	
            	String requestAction = ""; 
            	if(customer.getDeliveryAddresses().size() > 1){
            		PostalCodeChooserFragment.newInstance(this, "", getResources())
	                .setTargetFragment(null)
	                .setParam(KEY_REQUEST_ACTION, requestAction)
	                .show(this, "POSTAL_CODE");
            	}else{
            		mEnterPostalCode.setText("");
                	mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
                	mTextNoMatchingRestaurants.setVisibility(View.GONE);
                	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                	imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
            		
              		animate();
               		mCancelPostalCode.setTag("cancel");
               		mCancelPostalCode.setText("Cancel");
          
            	}

            }else{
            	
            	// Tag "cancel": with no addresses the row is reset and the list refiltered by the
            	// empty field; otherwise the first saved address is put back, the tag becomes
            	// "change" and the list is filtered by that address's postal code.
            	if(customer.getDeliveryAddresses().size() == 0){           	 		
            		mEnterPostalCode.setText("");
            		mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
            		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
                    mEnterPostalCode.setCursorVisible(false);
                	if(Utils.isLocationEnabled(SDKSampleActivity.this)){
                		mPostalLocation.setVisibility(View.VISIBLE);
                	}else{
                		mPostalLocation.setVisibility(View.GONE);
                	}
            		mTextNoMatchingRestaurants.setVisibility(View.GONE);
            		mCancelPostalCode.setVisibility(View.GONE);
                	filterRestaurants();
                	return;
            	}else if(!customer.getDeliveryAddresses().isEmpty()){
            		 customerAddress =  customer.getDeliveryAddresses().get(0);
            		 if(customerAddress == null) return;
  					customerPostalCode = customerAddress.getPostalCode();
  					 mEnterPostalCode.setText(customerAddress.getAddressLine1());
  					 mCancelPostalCode.setText("Change");
  					 mCancelPostalCode.setTag("change");
  					 filterRestaurants();
  					 InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
  			         in.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
  			         mEnterPostalCode.setCursorVisible(false);
            	}else{
            		mTextNoMatchingRestaurants.setVisibility(View.GONE);
            		mCancelPostalCode.setVisibility(View.GONE);
            		mEnterPostalCode.setText("");
            		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            		in.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
            		mEnterPostalCode.setCursorVisible(false);
            		
            		
            		 mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
            	}
            	
            	
            	// After the tag "cancel" branches, the location button appears only for an empty
            	// saved postal code with location services on and the cancel button hidden;
            	// otherwise it is hidden and the hint reset.
            	if(customerPostalCode.isEmpty() && Utils.isLocationEnabled(SDKSampleActivity.this) && mCancelPostalCode.getVisibility() != View.VISIBLE){
                	mPostalLocation.setVisibility(View.VISIBLE);
                	
                }else{
                	mPostalLocation.setVisibility(View.GONE);
                	mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
                }
            }
        
        } else if (id == R.id.enter_postal_code_edit_text) {
        	// Tapping an empty field enables editing and forces the soft keyboard open.
        	if(mEnterPostalCode.getText().toString().isEmpty()){
        		mEnterPostalCode.setEnabled(true);
        		mEnterPostalCode.setCursorVisible(true);
                mEnterPostalCode.setText("");
            	mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
            	
            	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
            	 imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
            }
            // Tapping a field that shows a saved address clears it and slides the row in for
            // typing, as onFocusChange does on focus.
            if(mCancelPostalCode.getTag().equals("change")){
            	
            	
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
     * Null until a showRestaurants call has seen a non-empty list; shared by every instance.
     */
    public static Restaurant getFirstRestaurant() {
        return mSampleRestaurant;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button is consumed without any action.
            case android.R.id.home:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pull-to-refresh is ignored while a load is running. If the profile is still loading, the
     * spinner is stopped and the user is told, or the customer initializer is started again when
     * it is not already running. Otherwise the list restarts at offset 0.
     */
    @Override
    public void onRefreshStarted(View view) {
        if (mRestaurantsDataSource.getState().isDataRetrieving()) {
            return;
        }
        CustomerServiceManager customerMgr = getCustomerManager();
        if (customerMgr.getCustomer().isLoading()) {
            mPullToRefreshAttacher.setRefreshing(false);
            if (NetworkUtil.isNetworkAvailable(SDKSampleActivity.this)) {
                if (customerMgr.isInitializing()) {
                    showToast(getString(R.string.msg_retrieving_profile_info));
                } else {
                    customerMgr.getInitializer().init();
                }
            } else {
                showToast(getString(R.string.label_no_network));
            }
            return;
        }
        mOffset = 0;
        mRestaurantsDataSource.setOffset(mOffset);
        mRestaurantsDataSource.reloadData(false,false);
    }

    /**
     * Returns current restaurant list
     * @return list of restaurants
     */
    public ArrayList<Restaurant> getRestaurants() {
        // Returns the field itself, so callers see and can change the list the adapter was last
        // given.
        return mRestaurants;
    }

    /**
     * Turns off the base activity's top shadow for this screen.
     */
    @Override
    protected boolean displayTopShadow() {
        return false;
    }

    /**
     * Puts the custom landing bar in the action bar, wires its search button to the app's search
     * activity class when online, and sets the home icon and the Places title.
     */
    @Override
    public void setActionBarStyle() {
        super.setActionBarStyle();
        View view = getLayoutInflater().inflate(R.layout.landing_bar, null);
        
        view.findViewById(R.id.button_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetworkAvailable(SDKSampleActivity.this)) {
                    Intent intent = new Intent(SDKSampleActivity.this,
                            mTacitApp.getSearchRestaurantsActivityClass());
                    SDKSampleActivity.this.startActivity(intent);
                } else {
                    showToast(getString(R.string.label_no_network));
                }
            }
        });

        getSupportActionBar().setCustomView(view);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_icon);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.setTitle("Places");
    }

    /**
     * Name this screen is reported under for tracking.
     */
    @Override
    public String getTrackableName() {
        return "Landing";
    }
	/**
	 * Result of the reverse geocoding started by the location button: a non-empty postal code
	 * fills the field, anything else leaves it empty with the hint shown. Setting text here also
	 * fires the postal watcher.
	 */
	@Override
	public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<GoogleAddressInfo> response) {
		if (response.hasResult() && response.getResult().hasOKStatus()) {
			String postalCode  = response.getResult().getPostalCode();
			if(!TextUtils.isEmpty(postalCode))
				mEnterPostalCode.setText(postalCode);
			else{
				mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
				mEnterPostalCode.setText("");
				}
		}else{
			mEnterPostalCode.setText("");
		}
		
		
	}
	@Override
	public void onPositiveChosen(EditTextDialogFragment editTextDialogFragment) {
			
	
		// The chooser keeps its selection in static state. A chosen address shows its first line,
		// otherwise the raw postal code is shown; both end in "change" mode with a filtered list.
		customerAddress= PostalCodeChooserFragment.getAddress();
		
		
		
		if(customerAddress != null){ 
		mEnterPostalCode.setText( PostalCodeChooserFragment.getAddress().getAddressLine1());
		}else{
			mEnterPostalCode.setText( PostalCodeChooserFragment.getPostalCode());
			customerAddress = null;
		}
		mCancelPostalCode.setText("Change");
	    mCancelPostalCode.setTag("change");
		filterRestaurants();
		
	}
	/**
	 * Dismissing the chooser leaves the field and list as they were.
	 */
	@Override
	public void onCancel(EditTextDialogFragment fragment) {
		
		
	}

	@Override
	public void onUserCardsChanged(Customer customer) {
		// Stores the customer for the id comparison in onResume.
		currentCustomer=customer;
		
		
	}

	@Override
	public void onUserBalanceChanged(PaymentCardBalance balance) {
		
	}

	/**
	 * Only ApiError codes starting with ERR produce an alert with the localized message; ERR076 is
	 * matched first but shows the same alert. Other errors are ignored.
	 */
	@Override
	public void onError(ResponseError error) {
		if(error instanceof ApiError){
			if (((ApiError)error).getCode().equals("ERR076")) {
				String errorMessage = error.getLocalizedMessage();
				AlertFragment.newInstance("", errorMessage)
						.setDisplayCloseIcon(false).show(this);
			}else if (((ApiError)error).getCode().startsWith("ERR")) {
				String errorMessage = error.getLocalizedMessage();
				AlertFragment.newInstance("", errorMessage)
						.setDisplayCloseIcon(false).show(this);	
			}
		}
		
	}

	@Override
	public void onUserCardUpdated(CustomerCard csutomerCard,
			PaymentCardBalance balance) {
		
	}

	@Override
	public void onUserCardRemoved(CustomerCard csutomerCard,
			PaymentCardBalance balance,
			List<CustomerCard> customerCardsAfterRemovingCard) {
		
	}

	@Override
	public void onUserCardsAdded(Customer customer,
			CustomerCard card) {
		
	}
	
	/**
	 * Chooses the footer label. Example: with 3 campuses and 1 selected it keeps view_more_campus;
	 * with all 3 selected or none it uses view_your_campus. Does nothing until both lists and the
	 * label exist.
	 */
	public void updateViewCampusesText(){
		if(mSelectedCampuses == null || mCampuses == null || mViewCampusesText == null) return;
		
		String text = getString(R.string.view_more_campus);
		if(mSelectedCampuses.size() == mCampuses.size() || mSelectedCampuses.size() == 0){
			text  = getString(R.string.view_your_campus);
		}
		mViewCampusesText.setText(text);
	}

	/**
	 * Wires the sign-in panel: close reveals the restaurant list, and the two buttons start the
	 * sign-in and sign-up activities.
	 */
	private void initSigninView() {
		ImageView closeBtn = (ImageView)mSigninView.findViewById(R.id.btn_close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showRestaurantsView();
			}
		});
		Button signUp = (Button)mSigninView.findViewById(R.id.btn_sign_up);
		Button signIn=(Button)mSigninView.findViewById(R.id.btn_sign_in);
        signIn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
    		    	Intent intent = new Intent(SDKSampleActivity.this,SigninActivityFirstScreen.class);
    		    	startActivity(intent);
			}
		});
        signUp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
	    		    	Intent intent = new Intent(SDKSampleActivity.this,SignUpActivity.class);
	    		    	startActivity(intent);
			}
		});
		
	}
	/**
	 * Tabs reappear only when more than one order flow exists, matching the rule in
	 * showRestaurants.
	 */
	private void showRestaurantsView(){
		mSigninView.setVisibility(View.GONE);
		if(mTabs !=null && mTabs.size() >1 ){
			mTabHost.setVisibility(View.VISIBLE);
		}
		getSupportActionBar().show();
        mMainLay.setVisibility(View.VISIBLE);
	}

	/**
	 * Stores the full brand list. When no campus is selected it rereads the stored selection and,
	 * if still empty, auto-selects the sole enabled brand; brands A enabled and B disabled with
	 * nothing stored give [A]. A non-empty selection then filters the list.
	 */
	@Override
	public void onAllBrandsReceived(List<CompanyBrand> brands) {
		mCampuses = brands;
		if(mSelectedCampuses == null || mSelectedCampuses.isEmpty()){
			mSelectedCampuses = new ArrayList<CompanyBrand>();
			CompassDataWrapper mLoadedCampuses = LocalPersistence.readObjectFromFile(this,"campuses.txt");
	        if(mLoadedCampuses != null){
	        	mSelectedCampuses = mLoadedCampuses.getCompuses();
	        }
	        
	        if (mSelectedCampuses == null) {
	            mSelectedCampuses= new ArrayList<CompanyBrand>();
				
	        }
	        if(mCampuses != null && mSelectedCampuses.isEmpty()){
				 if(getEnabledBrands(mCampuses).size() == 1){
					 mSelectedCampuses = getEnabledBrands(mCampuses);
				 }
				
			}
	        if(mSelectedCampuses != null && !mSelectedCampuses.isEmpty()){
				mRestaurants = RestaurantUtils.filterBySelectedCampuses(mSelectedCampuses,mRestaurants);
				showRestaurants2();
	        }
		}
		// Set after every brand response, whether or not a selection was made.
		noCampusesOnLocationEnabled = true;
    	updateViewCampusesText();
		
	}

	@Override
	public void onProgramsReceived(List<PaymentCardProgram> programs) {
		// Programs are cached statically and attached to the current customer when there is one.
		mPaymentCardPrograms = programs;
		if(getCustomerManager().getCustomer()!=null){
		getCustomerManager().getCustomer().setAllPaymentPrograms(programs);
		}
		
	}
	public static List<PaymentCardProgram>  getPaymentPrograms(){
		// Never returns null; before any programs arrive callers get a new empty list.
		if(mPaymentCardPrograms != null){
			return mPaymentCardPrograms;
		}else{
			return new ArrayList<PaymentCardProgram>();
		}
		
	}
	/**
	 * Ignores null or empty selections and an empty list. The current list is filtered at once for
	 * display, and the data source gets the new brands and reloads, so fresh results arrive later
	 * through the handler.
	 */
	@Override
	public void onCampusSelected(List<CompanyBrand> selected){
		if(selected == null) return;
	
		if(selected.isEmpty())return;
		if(mRestaurants == null) return;
		if(mRestaurants.isEmpty()) return;
		mRestaurants = RestaurantUtils.filterBySelectedCampuses(selected,mRestaurants);
		if(mRestaurantsDataSource != null){
			mRestaurantsDataSource.updateSelectedBrands(selected);
			mRestaurantsDataSource.reloadData();
				
		}
		showRestaurants2();
		
	}
	/**
	 * Keeps only enabled brands, in input order.
	 */
	private List<CompanyBrand> getEnabledBrands(List<CompanyBrand> brands) {
		List<CompanyBrand> enabledBrands = new ArrayList<CompanyBrand>();
		for(CompanyBrand b : brands){
			if(b.isEnabled()){
				enabledBrands.add(b);
			}
		}
		return enabledBrands;
	}
	/**
	 * Maps the tab position to an order flow: 0 is all places, any other position p uses
	 * mTabs.get(p - 1). Example: with tabs all, take out, delivery, position 2 gives delivery,
	 * which shows and refreshes the postal row; other flows hide it.
	 */
	@Override
	public void onTabChanged(String tabId) {
		int tab = mTabHost.getCurrentTab();
		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
        mEnterPostalCode.setCursorVisible(false);
		    if(tab == 0){
		    	mCurOrderFlow = 0;
		    	}
		    else{
		    	mCurOrderFlow = mTabs.get(tab-1);
		    	
		    }
		    mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
		    if(MENU_TYPE_DELIVERY == mCurOrderFlow){
		    	mEnterPostalCodeLay.setVisibility(View.VISIBLE);
		    	updatePostalCodeFields();
		    	updateDeliveryTab();
		    }else{
		    	mEnterPostalCodeLay.setVisibility(View.GONE);
		    }
		    
	}
	/**
	 * Sets the postal row buttons for the current field: the location button when nothing is saved
	 * or typed and location is on, neither button for an empty field otherwise, and a Cancel
	 * button tagged "cancel" when text is present. Does nothing without a customer or address
	 * list.
	 */
	private void updatePostalCodeFields() {
		
		 CustomerServiceManager mgr = getCustomerManager();
		 Customer customer = mgr.getCustomer();
		 if (customer == null) { return; }
         if (customer.getDeliveryAddresses() == null) { return; }
         if(customer.getDeliveryAddresses().isEmpty() && Utils.isLocationEnabled(SDKSampleActivity.this) & TextUtils.isEmpty(mEnterPostalCode.getText()) ){
         	mPostalLocation.setVisibility(View.VISIBLE);
         	mCancelPostalCode.setVisibility(View.GONE);
         	return;
         }
         if(TextUtils.isEmpty(mEnterPostalCode.getText())){        	
        	 mPostalLocation.setVisibility(View.GONE);
        	 mCancelPostalCode.setVisibility(View.GONE);
        	 return;
         }
          if(mPostalLocation !=null && mPostalLocation.getVisibility() == View.VISIBLE){
         	mPostalLocation.setVisibility(View.GONE);
         }
     	 
	 mCancelPostalCode.setVisibility(View.VISIBLE);
     mCancelPostalCode.setText("Cancel");
     mCancelPostalCode.setTag("cancel");
		
	}
	/**
	 * Shows the postal row and syncs it with the customer. With text present it filters and picks
	 * the button mode; with an empty field it fills in the first saved address in "change" mode,
	 * or resets the row when there are no addresses.
	 */
	private void updateDeliveryTab(){
		 
		mEnterPostalCodeLay.setVisibility(View.VISIBLE);
		
		
		 CustomerServiceManager mgr = getCustomerManager();
		 Customer customer = mgr.getCustomer();
		 if (customer == null) { return; }
         if (customer.getDeliveryAddresses() == null) { return; }
         if(!mEnterPostalCode.getText().toString().isEmpty()){
        	 filterRestaurants();
        	
                 // Button mode follows whether the chooser's stored address matches the first
                 // saved address; the check below then overrides text and tag using the field
                 // contents.
                 if(!customer.getDeliveryAddresses().isEmpty() && !isDefaultAddress()){
                        	mCancelPostalCode.setVisibility(View.VISIBLE);
                        	mCancelPostalCode.setText("Cancel");
                        	mCancelPostalCode.setTag("cancel");
                        	mPostalLocation.setVisibility(View.GONE);
                        }else if(!customer.getDeliveryAddresses().isEmpty() && isDefaultAddress()){        	
                        	mCancelPostalCode.setVisibility(View.VISIBLE);
                        	mCancelPostalCode.setText("Change");
                        	mCancelPostalCode.setTag("change");
                        	mPostalLocation.setVisibility(View.GONE);
                        }
                        else if(customer.getDeliveryAddresses().isEmpty()){
                        	mCancelPostalCode.setVisibility(View.VISIBLE);
                        	mCancelPostalCode.setText("Cancel");
                        	mCancelPostalCode.setTag("cancel");
                        	mPostalLocation.setVisibility(View.GONE);                    	
                        }
                if(!customer.getDeliveryAddresses().isEmpty()){                	
                    // If the first saved address line is shown unchanged in the field, the button
                    // reads Change; any other text gives Cancel.
                    if( customer.getDeliveryAddresses().get(0).getAddressLine1().equals(mEnterPostalCode.getText().toString())){        	
                    	mCancelPostalCode.setText("Change");
                    	mCancelPostalCode.setTag("change");               	
                    }else{
                    	mCancelPostalCode.setText("Cancel");
                    	mCancelPostalCode.setTag("cancel");               	      	
                    }
                }
            return;
        }
		
         if(!customer.getDeliveryAddresses().isEmpty()){
        	customerAddress =  customer.getDeliveryAddresses().get(0);
        	mEnterPostalCode.setText(customerAddress.getAddressLine1());
        	customerPostalCode = customerAddress.getPostalCode();
        	PostalCodeChooserFragment.setPostalCode(customerAddress, 
                    customerAddress.getPostalCode());
        	// The button text and tag are set after setText. The watcher added in
        	// onPostalCodeEnteredListener flips the button to "Cancel" on every text change while
        	// the delivery tab is current, so setting them earlier would be overwritten.
        	mCancelPostalCode.setVisibility(View.VISIBLE);
        	mPostalLocation.setVisibility(View.GONE);
        	mCancelPostalCode.setText("Change");
        	mCancelPostalCode.setTag("change");
        	filterRestaurants();
         }else{
        	// No saved addresses: clears the postal state and shows the unfiltered list for the
        	// current flow.
        	customerPostalCode = ""; 
        	mEnterPostalCode.setText("");
        	mTextNoMatchingRestaurants.setVisibility(View.GONE);
        	mCancelPostalCode.setVisibility(View.GONE);
        	if(Utils.isLocationEnabled(SDKSampleActivity.this)){
        		mPostalLocation.setVisibility(View.VISIBLE);	
        	}
        	
        	 mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
        }
        
	}

    /**
     * Prepares the postal field for the delivery tab: single line with a Done action, prefill from
     * saved addresses, and fresh text watcher and editor action listeners. With no customer or a
     * null address list it returns before installing either listener.
     */
    private void onPostalCodeEnteredListener(){
    	mEnterPostalCode.setSingleLine();
    	mEnterPostalCode.setImeOptions(EditorInfo.IME_ACTION_DONE);
    	CustomerServiceManager mgr = getCustomerManager();
        Customer customer = mgr.getCustomer();
        if (customer == null) { return; }
        if (customer.getDeliveryAddresses() == null) { return; }
    	if(customer != null){
    		
    		List<Address> deliveryAddresses = customer.getDeliveryAddresses();
            // When several addresses carry the default flag, the last one wins for
            // customerPostalCode.
            for (Address address: deliveryAddresses) {
                if (address.getDefaultDeliveryAddressFlag()) {
                	customerPostalCode = address.getPostalCode();
                }
            }
            // The field is prefilled only when no address has been picked yet, so an earlier
            // choice is not overwritten on tab rebuilds.
            if(customerAddress == null && deliveryAddresses.size() != 0){
            	customerAddress = deliveryAddresses.get(0);
            	mEnterPostalCode.setText(customerAddress.getAddressLine1());
            }
        	 mCancelPostalCode.setText("Change");
        	 mCancelPostalCode.setTag("change");
        	 filterRestaurants();
    	}
    	   	
    	if (mPostalCodeWatcher != null) mEnterPostalCode.removeTextChangedListener(mPostalCodeWatcher);
    	mPostalCodeWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Any edit while the delivery tab is current turns the button into "Cancel". This
				// includes setText calls made from code, since TextWatcher fires for them too.
				int tab = mTabHost.getCurrentTab();
		        if(mCurOrderFlow == MENU_TYPE_DELIVERY){
		        	
		        	mPostalLocation.setVisibility(View.GONE);
		        	
		        	mCancelPostalCode.setVisibility(View.VISIBLE);
		        	mCancelPostalCode.setText("Cancel");
		        	mCancelPostalCode.setTag("cancel");
		        }
			}
		};
    	// Only one watcher is attached at a time because the previous one was removed above.
    	mEnterPostalCode.addTextChangedListener(mPostalCodeWatcher);
    	
        mEnterPostalCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {

        	@Override
          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        	// Soft-keyboard actions arrive with a null event, so both a hardware Enter and the
        	// Done action submit: the typed code is stored in PostalCodeChooserFragment without an
        	// address and the list is filtered. Any other action only shows the cursor, and
        	// returning true consumes every action.
        	if((event!=null&&(event.getKeyCode() ==KeyEvent.KEYCODE_ENTER))
          ||(actionId==EditorInfo.IME_ACTION_DONE)){
        		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
                mEnterPostalCode.clearFocus();
        		PostalCodeChooserFragment.setPostalCode(null, 
        				mEnterPostalCode.getText().toString().trim());
              filterRestaurants();
          }else{
        	  mEnterPostalCode.setCursorVisible(true);
          }

         return true;
          }
       });

     
    }

	/**
	 * Supplies an empty zero-size view for every tab, so tabs have no content of their own.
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
	
	/**
	 * The key is the trimmed field text or, when the field shows customerAddress's first line,
	 * that address's postal code in lower case. Example: the shown line with postal code AB1 2CD
	 * gives ab1 2cd, while typed "AB1 2CD " reaches the adapter as AB1 2CD. An empty key restores
	 * the full list for the current flow.
	 */
	private void filterRestaurants() {
		String enteredPostal = mEnterPostalCode.getText().toString().trim();
		if (customerAddress != null  && 
				mEnterPostalCode.getText().toString().equals(customerAddress.getAddressLine1())) {
			enteredPostal = customerAddress.getPostalCode().toLowerCase().toString().trim();
		}
		if(!enteredPostal.isEmpty()){		
			mRestaurantsAdapter.updateBasedOnPostal(mRestaurants, enteredPostal);
			// No match hides the view-more footer and shows the delivery-not-supported message.
			if(mRestaurantsAdapter.getCount() == 0){
				mViewCampuses.setVisibility(View.GONE);
				mTextNoMatchingRestaurants.setVisibility(View.VISIBLE);
        	}else{
        	mTextNoMatchingRestaurants.setVisibility(View.GONE);
        	mViewCampuses.setVisibility(View.VISIBLE);
        	}
		}else{
     		mTextNoMatchingRestaurants.setVisibility(View.GONE);
     		 mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
     	 	mViewCampuses.setVisibility(View.VISIBLE);
     	}
		
		// The chooser's stored state is always updated, with the key trimmed and lower-cased even
		// for typed text.
		PostalCodeChooserFragment.setPostalCode(customerAddress, 
				enteredPostal.trim().toLowerCase());
		
	}

	/**
	 * Returns true only when the customer has saved addresses and the chooser's stored address has
	 * the same first line as the first saved address; false without a customer, address list or
	 * stored address.
	 */
	private boolean isDefaultAddress() {
		CustomerServiceManager mgr = getCustomerManager();
		 Customer customer = mgr.getCustomer();
		 if (customer == null) { return false; }
         if (customer.getDeliveryAddresses() == null) { return false; }
         Address addr;
         if(!customer.getDeliveryAddresses().isEmpty()){
        	addr = PostalCodeChooserFragment.getAddress();
        	if(addr != null && customer.getDeliveryAddresses().get(0).getAddressLine1().equals(addr.getAddressLine1())){ 
 	         	return true;
 	        }
         	
         }
		return false;
	}


	/**
	 * Gaining focus while a saved address is shown clears it and slides the row in for typing;
	 * losing focus, for example when the list scrolls, hides cursor and keyboard.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus){
			 if(mCancelPostalCode.getTag().equals("change")){
		            	mTextNoMatchingRestaurants.setVisibility(View.GONE);
		            	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		                imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
		            	mEnterPostalCode.setText("");
		           		animate();
		            	mCancelPostalCode.setTag("cancel");
		           		mCancelPostalCode.setText("Cancel");
		            }
		            mEnterPostalCode.setCursorVisible(true);
		}else{
			
			mEnterPostalCode.setCursorVisible(false);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
		}
        
		
	}


	/**
	 * Returns the default display's width in pixels, used as the start of the slide-in.
	 */
	private int getDisplayWidht() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        return width;
		
	}

	private void animate(){
		
		// slide the postal code row in from the right edge of the screen
		TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE, getDisplayWidht(), 
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
		
		// Half-second slide; fillAfter keeps the row at its end position, x offset 0.
		translate.setDuration(500);
		translate.setFillAfter(true);
       
			mEnterPostalCodeLay.startAnimation(translate);
			mEnterPostalCodeLay.setVisibility(View.VISIBLE);
	
			translate.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
				
				}
				// When the slide ends the field is emptied again, the hint reset, the full list
				// restored and focus dropped, which through onFocusChange hides the keyboard.
				@Override
				public void onAnimationEnd(Animation animation) {
					// Emptying the field fires the postal watcher, which on the delivery tab keeps
					// the button in Cancel mode.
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
	
}
