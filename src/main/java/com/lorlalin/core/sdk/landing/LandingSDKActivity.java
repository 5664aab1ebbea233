/*
 * Shows an SDK host's restaurants in a list with a row of order-flow tabs ("All" plus take-out,
 * delivery and dine-in) built from what the loaded restaurants support, and a postal-code bar on
 * the delivery tab that filters the list. A LandingSDKPresenter drives loading and calls back
 * through the LandingSDKContract.View methods below, while mDataSourceHandler, registered through
 * addViewHandler, forwards data-source updates to the presenter. onCreate builds the presenter and
 * views, onResume starts the presenter and preloader, and onPause stops both. The list, the
 * current flow, the tab list, the chosen address and the postal value stored statically in
 * PostalCodeChooserFragment are shared by most methods. The postal bar's cancel view carries a
 * tag, "cancel" or "change", on which the click and focus handlers branch.
 */
package com.lorlalin.core.sdk.landing;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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
import android.widget.EditText;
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
import com.lorlalin.core.activities.BrandsActivity;
import com.lorlalin.core.activities.restaurant_detail.RestaurantDetailNewActivity;
import com.lorlalin.core.adapters.RestaurantsAdapterBonapp;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.GoogleAddressInfo;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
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
import com.lorlalin.core.new_arch.data.source.local.BrandsDataSourceLocal;
import com.lorlalin.core.new_arch.data.source.local.CustomerCardsDataSourceLocal;
import com.lorlalin.core.sdk.base.BaseExternalActivity;
import com.lorlalin.core.sdk.managers.CustomerExternalServiceManager;
import com.lorlalin.core.ui.CustomTypefaceSpan;
import com.lorlalin.core.ui.FontFactory;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.ui.ripple.RippleView;
import com.lorlalin.core.ui.widgets.Button;
import com.lorlalin.core.ui.widgets.RestaurantListView;
import com.lorlalin.core.utils.DataSourceHandlerV2;
import com.lorlalin.core.utils.DbgUtils;
import com.lorlalin.core.utils.DisplayUtils;
import com.lorlalin.core.utils.LocalPersistence;
import com.lorlalin.core.utils.NetworkUtil;
import com.lorlalin.core.utils.RestaurantUtils;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Several of the callback interfaces implemented here have empty bodies below (onCancel,
 * onUserBalanceChanged, the card add, update and remove callbacks, onLoyaltySelect), so those
 * events have no effect on this screen.
 */
public class LandingSDKActivity extends BaseExternalActivity
        implements View.OnClickListener, ResponseListener<GoogleAddressInfo>, OnUserCardsChangedListener,
        AllBrandsCallback, OnCampusSelected,
        TabHost.OnTabChangeListener,
        View.OnFocusChangeListener,
        EditTextDialogFragment.Callback,
        LeftSlideFragment.LeftSlideFragmentListener, LandingSDKContract.View,
        SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = LandingSDKActivity.class.getSimpleName();

    public static final String CALLBACK_KEY = "call_back_key";
    /**
     * Bundle keys for the restaurant list and the selected order flow, written in
     * onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_RESTAURANTS = "RESTAURANTS";
    private static final String KEY_CUR_ORDER_FLOW = "CUR_ORDER_FLOW";
    /**
     * Passed as a parameter key to PostalCodeChooserFragment when the cancel view opens the
     * address chooser.
     */
    private static final String KEY_REQUEST_ACTION = "OrderDataController.REQUEST_ACTION";
    /**
     * Posted through postAction once the list and tabs have been rebuilt, in both setOrderFlow and
     * showRestaurants2.
     */
    public static final String ACTION_RESTAURANTS_LOADED = "LandingActivityV2.ACTION_RESTAURANTS_LOADED";
    /**
     * Intent extra holding the brand id handed to the presenter; Bundle.getInt yields 0 when the
     * key is absent.
     */
    public static final String BRANDS_ID_KEY = "brands_id_key";

    private LandingSDKPresenter mPresenter;
    private ListView mListView;
    private RelativeLayout mLandingBlurred;
    private RelativeLayout mLoyalityCardImageView;
    /**
     * Last-seen values of the location and radius preferences, which
     * refreshRestaurantsUseCacheAndForceOld compares against the current preferences to decide
     * whether a reload is needed.
     */
    private boolean mUseLocToFindRestaurants;
    private int mRadiusInKm;
    private RestaurantsAdapterBonapp mRestaurantsAdapter;
    /**
     * The list currently backing the adapter: replaced by showRestaurants, appended to by
     * addRestaurants, narrowed in place by campus filtering and restored from saved state.
     */
    private ArrayList<Restaurant> mRestaurants = new ArrayList<>(0);
    private RestaurantsDataPreloader mRestaurantsPreloader;

    private boolean mUserSignout = false;
    boolean userSelectsSignin = false;
    private Customer currentCustomer;
    private LinearLayout mEnterPostalCodeLay;
    private EditText mEnterPostalCode;
    private TextView mCancelPostalCode;
    private ImageButton mPostalLocation;
    private Location mLocation;
    /**
     * Position-based scroll direction, compared on each onScroll call; equal positions leave the
     * previous direction unchanged.
     */
    private int mLastFirstVisibleItem;
    private boolean mIsScrollingUp;
    private LinearLayout mViewCampuses;
    /**
     * All campuses (brands) from the presenter or from loadAllBrands, and the subset currently
     * selected; updateViewCampusesText compares the two sizes.
     */
    private List<CompanyBrand> mCampuses;
    private List<CompanyBrand> mSelectedCampuses;
    private TextView mViewCampusesText;
    private boolean mOpenCardsScreen;
    private RelativeLayout mMainLay;
    /**
     * Copy of the first-launch flag read in onCreate; while it is false, every data-source update
     * start also requests the payment programs.
     */
    private boolean firstTimeSetting;
    private TabHost mTabHost;
    /**
     * Order flows in fixed tab order take-out, delivery, dine-in; tab 0 is always "All", so tab i
     * (i > 0) maps to mTabs.get(i - 1).
     */
    private ArrayList<Integer> mTabs;
    private Address customerAddress;
    private String customerPostalCode;
    private TextView mTextNoMatchingRestaurants;
    /**
     * Postal field text saved when a detail screen is opened, and written back into the field and
     * re-filtered in onResume.
     */
    private String mEnteredPostalCode;
    private ProgressBar mProgressBarViewMoreRestaurants;
    private LinearLayout mSingleRestButtons;
    /**
     * Selected order flow; 0 means the "All" tab, otherwise one of the menu-type constants held in
     * mTabs.
     */
    private int mCurOrderFlow;
    /**
     * Kept so that onPostalCodeEnteredListener can remove the previous watcher before adding a new
     * one, since it runs each time a delivery tab is added.
     */
    private TextWatcher mPostalCodeWatcher;
    /**
     * Pixel width of each tab, set in setOrderFlow before addTab reads it for the indicator size.
     */
    private int mTabsWidth;
    private boolean mIsBound;

    private final DataSourceHandlerV2<Restaurant[]> mDataSourceHandler = new DataSourceHandlerV2<Restaurant[]>(this, false) {
        @Override
        public void onUpdateStarted(DataSourceV2<Restaurant[]> dataSource) {
            super.onUpdateStarted(dataSource);
            if (!firstTimeSetting) {
                getRestaurantManager().getAllPaymentPrograms(getString(R.string.header), LandingSDKActivity.this);
            }
            sendFavorites();
        }

        @Override
        public void onDataUpdated(DataSourceV2<Restaurant[]> dataSource) {
            mPresenter.onRestaurantsDataUpdated(dataSource.getData());
            if (Utils.isLocationEnabled(LandingSDKActivity.this)) {
                mPostalLocation.setVisibility(View.VISIBLE);
                mCancelPostalCode.setVisibility(View.GONE);
            }
        }
    };
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView mSplash;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before any findViewById below, and the extras check follows it
        // so that a bad launch ends before the presenter exists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_sdk_new);
        Bundle extras = getIntent().getExtras();
        // Without extras the activity finishes at once. Later code such as createIntentForDetail
        // reads getIntent().getExtras() without a null check, so it relies on this guard.
        if (extras == null) {
            finish();
            return;
        }
        Integer brandId = extras.getInt(BRANDS_ID_KEY);

        // The presenter receives this activity as its view and calls back through the contract
        // methods implemented below.
        mPresenter = new LandingSDKPresenter(getAppSettings().getSdkClientAppName(),
                getAppSettings().getSdkCustomerToken(),
                brandId,
                getDataManager(),
                getRestaurantManager(),
                (CustomerExternalServiceManager) getCustomerManager(),
                BrandsDataSourceLocal.getInstance(this),
                CustomerCardsDataSourceLocal.getInstance(this, getCacheManager()),
                this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setCustomActionBarStyle();

        mSingleRestButtons = findViewById(R.id.btns_XA);
        Button startOrderBtn = findViewById(R.id.flows_btn);
        mSplash = findViewById(R.id.splash);

        mLoyalityCardImageView = findViewById(R.id.landing_qr);
        mMainLay = findViewById(R.id.main_lay_list);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_restaurants);
        // A pull-to-refresh gesture calls onRefresh, which delegates to the presenter's manual
        // refresh.
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Read the first-launch flag before it is cleared below; the data source handler
        // depends on the value read here.
        firstTimeSetting = Utils.getFirstTimeSetting(this);
        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setOnTabChangedListener(this);
        // TabHost.setup must run before any tab is added, which happens later in setOrderFlow.
        mTabHost.setup();

        findViewById(R.id.afv_top_bar).setVisibility(View.GONE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }

        // The tab bar is shown only when the app settings enable the order-type bar; setOrderFlow
        // also returns early in the same case.
        mTabHost.setVisibility(getAppSettings().isDisplayOrderTypeBar() ? View.VISIBLE : View.GONE);

        mMainLay.setVisibility(View.VISIBLE);
        // Clears the stored first-launch flag after its value was copied into firstTimeSetting, so
        // only this launch sees true.
        Utils.setFirstTimeSetting(this, false);


        Settings settings = getAppSettings();

        if (settings.isConfigSwapAllowed()) {
            DbgUtils.addDebugMsg(findViewById(R.id.landing_frame));
        }


        // After recreation the saved list and flow are restored directly; on a fresh start the
        // splash stays visible until the presenter calls setSplashVisibility(false).
        if (savedInstanceState != null) {
            mRestaurants = savedInstanceState.getParcelableArrayList(KEY_RESTAURANTS);
            mCurOrderFlow = savedInstanceState.getInt(KEY_CUR_ORDER_FLOW);
        } else {
            setSplashVisibility(true);
        }
        showRestaurantsView();
        mRestaurantsPreloader = new RestaurantsDataPreloader(mTacitApp, null);

        AppPreferences appPreferences = getAppPreferences();
        mUseLocToFindRestaurants = getAppPreferences().isUseLocToFindRestaurantsOn();
        // The radius falls back to 20000 when radius filtering is disabled;
        // refreshRestaurantsUseCacheAndForceOld uses the same rule so that the two values stay
        // comparable.
        mRadiusInKm = appPreferences.isFindRestaurantsInRadiusEnabled() ? appPreferences
                .getFindRestaurantsRadius() : 20000;

        mListView = findViewById(R.id.list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mLandingBlurred = findViewById(R.id.landing_blurred);


        LayoutInflater layoutInflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // The footer carries the view-more control and its progress bar, and it is added before
        // setAdapter below, which ListView requires on older platform versions.
        View footer = layoutInflater.inflate(R.layout.footer_view_v2, null);
        mListView.addFooterView(footer);
        mViewCampuses = footer.findViewById(R.id.text_view_campuses);
        mViewCampusesText = footer.findViewById(R.id.view_more_campus_text);
        mProgressBarViewMoreRestaurants = footer.findViewById(R.id.progress_bar_view_more);
        mViewCampuses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.onClickViewMoreRestaurants();
            }
        });

        // The start-order button sits in the single-restaurant button row that setOrderFlow shows
        // when exactly one restaurant is loaded, so it opens that first restaurant; a null or
        // empty list does nothing.
        startOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vi) {
                if (mRestaurants == null || (mRestaurants != null && mRestaurants.size() == 0)) {
                    return;
                }
                Restaurant restaurant = mRestaurants.get(0);
                showRestaurantDetail(restaurant);
            }
        });

        // Row clicks go through showRestaurantDetails, which adds a shared-element transition,
        // instead of showRestaurantDetail.
        mRestaurantsAdapter = new RestaurantsAdapterBonapp(this, mRestaurantsPreloader,
                new RestaurantsAdapterBonapp.Callback() {
                    @Override
                    public void onItemClick(RestaurantsAdapterBonapp adapter, Restaurant restaurant, ImageView image, View v) {
                        showRestaurantDetails(restaurant, v);
                    }
                });

        mEnterPostalCodeLay = findViewById(R.id.postal_code_lay);
        mTextNoMatchingRestaurants = findViewById(R.id.no_matching_restaurants);
        SpannableStringBuilder sDescription = new SpannableStringBuilder(getString(R.string.delivery_not_supported));
        // Applies the main text typeface across the whole message, from 0 to its length.
        sDescription.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(LandingSDKActivity.this, FontFactory.FONT_MAIN_TEXT)), 0, sDescription.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mTextNoMatchingRestaurants.setText(sDescription);
        mEnterPostalCode = findViewById(R.id.enter_postal_code_edit_text);
        // Postal codes are typed with capital letters forced; filterRestaurants lowercases only a
        // value taken from a saved address.
        mEnterPostalCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        mPostalLocation = findViewById(R.id.postal_location);
        mCancelPostalCode = findViewById(R.id.postal_cancel_tv);
        // Initial tag is "cancel"; onClick, onFocusChange and the delivery-tab code switch it
        // between "cancel" and "change" and branch on it.
        mCancelPostalCode.setTag("cancel");
        mCancelPostalCode.setOnClickListener(this);
        mPostalLocation.setOnClickListener(this);
        mEnterPostalCode.setOnClickListener(this);
        mEnterPostalCode.setOnFocusChangeListener(this);
        mListView.setAdapter(mRestaurantsAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            boolean mIdle;
            int mScrollOffset;

            boolean mScrollUp;

            @Override
            public void onScrollStateChanged(final AbsListView view,
                                             final int scrollState) {
                mSwipeRefreshLayout.setRefreshing(false);
                mIdle = (scrollState == SCROLL_STATE_IDLE);
                mEnterPostalCode.clearFocus();
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount) {
                // Offsets are sampled only while the list is moving. For example, a previous
                // offset of 300 and a new one of 250 give mScrollUp true; because mScrollOffset
                // starts at 0, the first sample never counts as upward.
                if (visibleItemCount > 0 && !mIdle) {
                    final int scrollOffset = ((RestaurantListView) view).getVerticalScrollOffset();
                    mScrollUp = (mScrollOffset != 0 && scrollOffset < mScrollOffset);
                    mScrollOffset = scrollOffset;
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                if (view.getId() == mListView.getId()) {
                    final int currentFirstVisibleItem = mListView.getFirstVisiblePosition();
                    // For example, a first visible position going from 5 to 3 marks scrolling up,
                    // and 3 to 5 marks scrolling down.
                    if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                        mIsScrollingUp = false;
                    } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                        mIsScrollingUp = true;
                    }
                    mLastFirstVisibleItem = currentFirstVisibleItem;
                }
                // While scrolling up, the refresh indicator is cancelled on every scroll callback,
                // so only a pull from rest keeps it spinning.
                if (mIsScrollingUp) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        CustomerServiceManager customerManager = getCustomerManager();
        Customer customer = customerManager.getCustomer();
        // A customer still loading means no profile yet: the code shows a no-network toast, or a
        // service-error toast unless the manager is still initializing. Otherwise the
        // reset-password check runs.
        if (customer.isLoading()) {
            if (!NetworkUtil.isNetworkAvailable(this)) {
                showToast(getString(R.string.label_no_network));
            } else if (!customerManager.isInitializing()) {
                showToast(Utils.formatWithAppName(this, getString(R.string.label_service_error)));
            }
        } else {
            checkResetPasswordRequiredFlag(null);
        }
    }

    @Override
    public void setSplashVisibility(boolean isVisible) {
        mSplash.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showRestaurantDetail(Restaurant restaurant) {
        Intent intent = createIntentForDetail(restaurant);

        // If the host passed EXTRA_REQUEST_CODE_SDK_KEY, the detail screen is started for a result
        // with request code REQUEST_CODE_SDK; otherwise it is started normally.
        if (getIntent().getExtras().containsKey("EXTRA_REQUEST_CODE_SDK_KEY")) {
            ActivityNav.applyAnimAndStartActivityForResult(this,
                    intent, REQUEST_CODE_SDK, ActivityNav.AnimType.SlideFromRightToLeft);
        } else {
            ActivityNav.applyAnimAndStartActivity(this, intent, ActivityNav.AnimType.SlideFromRightToLeft);
        }
    }

    @Override
    public void showRefreshProgressForRestaurant(boolean isShowing) {
        mSwipeRefreshLayout.setRefreshing(isShowing);
    }

    @Override
    public void showRestaurants(List<Restaurant> restaurantList) {
        mRestaurants = new ArrayList<>(restaurantList);
        setOrderFlow();
        mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
        mListView.setAdapter(mRestaurantsAdapter);
    }

    @Override
    public void addRestaurants(List<Restaurant> restaurantsBySelectedCampuses) {
        mRestaurants.addAll(restaurantsBySelectedCampuses);
        setOrderFlow();
        mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
        mListView.setAdapter(mRestaurantsAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.saveSelectedBrandActiveColor(this, 0);
        Utils.setBrandActiveColor(0, this);
        Utils.setBarColor(0, this);
        setActionBarBg();
        mPresenter.start();

        // onPause suspends the preloader, so it is resumed here.
        mRestaurantsPreloader.resume();
        // userSelectsSignin is set in onUserAccountChanged on a real sign-in, so the restaurant
        // view is re-shown after returning from it.
        if (userSelectsSignin) {
            showRestaurantsView();
        }
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showToast(getString(R.string.label_no_network));
        }
        // setPostalCode fills the field from the customer's first delivery address, while
        // defaultPostalCode clears it and shows the full list.
        if (currentCustomer != null && !currentCustomer.isGuest() && currentCustomer.getId() != (getCustomerManager().getCustomer()).getId() ||
                getCustomerManager().getCustomer() != null) {
            setPostalCode();
        } else {
            defaultPostalCode();
        }

        // Restores text saved by showRestaurantDetails and re-applies the postal filter to the
        // list.
        if (!(mEnteredPostalCode == null || mEnteredPostalCode.isEmpty())) {
            mEnterPostalCode.setText(mEnteredPostalCode);
            filterRestaurants();
        }
    }

    private void setPostalCode() {
        // Uses the first delivery address and shows its address line in the field.
        // filterRestaurants later maps that line back to the address's postal code, and the pair
        // is stored in PostalCodeChooserFragment for the other handlers.
        if (getCustomerManager().getCustomer().getDeliveryAddresses() == null
                || getCustomerManager().getCustomer().getDeliveryAddresses().size() == 0) {
            defaultPostalCode();
        } else {
            customerAddress = getCustomerManager().getCustomer().getDeliveryAddresses().get(0);
            if (customerAddress != null) {
                mEnterPostalCode.setText(customerAddress.getAddressLine1());
                customerPostalCode = customerAddress.getPostalCode();
                PostalCodeChooserFragment.setPostalCode(customerAddress, customerAddress.getPostalCode());
            } else defaultPostalCode();
        }
    }

    @Override
    public boolean refreshRestaurantsUseCacheAndForceOld() {
        boolean reload = false;
        final AppPreferences appPreferences = getAppPreferences();
        final boolean useLocToFindRestaurants = appPreferences
                .isUseLocToFindRestaurantsOn();

        if (mUseLocToFindRestaurants != useLocToFindRestaurants) {
            mUseLocToFindRestaurants = useLocToFindRestaurants;
            reload = true;
        }
        final int curRadius = appPreferences.isFindRestaurantsInRadiusEnabled() ? appPreferences
                .getFindRestaurantsRadius() : 20000;
        if (mRadiusInKm != curRadius) {
            mRadiusInKm = curRadius;
            reload = true;
        }
        return reload;
    }

    @Override
    public void showProgressViewMoreVisibility(boolean isVisible) {
        mProgressBarViewMoreRestaurants.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void defaultPostalCode() {
        // Each view is checked, and the method returns quietly if any of them is missing.
        if (mCancelPostalCode == null) {
            return;
        }
        if (mPostalLocation == null) {
            return;
        }
        if (mEnterPostalCode == null) {
            return;
        }
        if (mTextNoMatchingRestaurants == null) {
            return;
        }
        if (Utils.isLocationEnabled(this)) {
            mPostalLocation.setVisibility(View.VISIBLE);
        } else {
            mPostalLocation.setVisibility(View.GONE);
        }

        // Clearing the text makes the filterRestaurants call below take its empty branch, which
        // shows the full list for the current flow.
        mEnterPostalCode.setText("");
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
        mEnterPostalCode.setCursorVisible(false);
        filterRestaurants();
        mTextNoMatchingRestaurants.setVisibility(View.GONE);
        mCancelPostalCode.setVisibility(View.GONE);
    }


    @Override
    public boolean isSwipeRestaurantRefreshing() {
        return mSwipeRefreshLayout.isRefreshing();
    }

    @Override
    public void setCampuses(List<CompanyBrand> enabledBrands) {
        this.mCampuses = enabledBrands;
    }

    private void setActionBarBg() {
        // The drawable is tinted with the primary color using SRC_IN, so only its shape keeps the
        // tint color.
        Drawable dr = ContextCompat.getDrawable(this, R.drawable.ic_main_nav_bg_red_2x);
        dr.setColorFilter(new
                PorterDuffColorFilter(ContextCompat.getColor(this, R.color.mgn_primary), PorterDuff.Mode.SRC_IN));
        if (getSupportActionBar() != null)
            getSupportActionBar().setBackgroundDrawable(dr);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the presenter and suspending the preloader here pairs with start and resume in
        // onResume.
        mPresenter.stop();
        mRestaurantsPreloader.suspend();
        sendFavorites();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list and flow written here are what onCreate reads back when savedInstanceState is
        // not null.
        outState.putParcelableArrayList(KEY_RESTAURANTS, mRestaurants);
        outState.putInt(KEY_CUR_ORDER_FLOW, mCurOrderFlow);
    }

    private void showRestaurants() {
        // Reads the persisted campus selection from "campuses.txt" and narrows mRestaurants to it;
        // no view is refreshed here.
        if (mRestaurants == null) {
            return;
        }

        CompassDataWrapper selected = LocalPersistence.readObjectFromFile(this, "campuses.txt");
        if (selected != null) mSelectedCampuses = selected.getCompuses();

        if (mSelectedCampuses != null && !mSelectedCampuses.isEmpty()) {
            mRestaurants = RestaurantUtils.filterBySelectedCampuses(mSelectedCampuses, mRestaurants);
        }
    }

    private void setOrderFlow() {
        // When the order-type bar is disabled the method returns before touching the tabs or the
        // adapter, leaving mTabs as it was.
        if (!getAppSettings().isDisplayOrderTypeBar()) {
            return;
        }
        Set<Integer> orderFlows = new HashSet<>();

        // Collects the union of the menu types of all restaurants, stopping early once the set
        // holds as many entries as Consts.MENU_TYPES.
        for (Restaurant r : mRestaurants) {
            List<Integer> menuTypes = RestaurantUtils.getSupportedMenuTypes(r);
            orderFlows.addAll(menuTypes);
            if (orderFlows.size() == Consts.MENU_TYPES.size()) {
                break;
            }
        }

        // Tabs are added in a fixed order, not in the order the types were found.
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

        // A remembered flow that no loaded restaurant supports falls back to 0, the "All" tab.
        if (mCurOrderFlow != 0) {
            if (!orderFlows.contains(mCurOrderFlow)) {
                mCurOrderFlow = 0;
            }
        }

        // The listener is detached while tabs are cleared and re-added so that onTabChanged is not
        // fired by the rebuild; it is reattached after setCurrentTab.
        mTabHost.setOnTabChangedListener(null);
        mTabHost.clearAllTabs();


        if (mRestaurants != null && !mRestaurants.isEmpty()) {
            Utils.saveSampleRestaurant(this, mRestaurants.get(0));

            // One restaurant gets the start-order buttons instead of tabs and view-more; more than
            // one gets the tabs and view-more. An empty list leaves visibility as it was.
            if (mRestaurants.size() == 1) {
                mTabHost.setVisibility(View.GONE);
                mViewCampuses.setVisibility(View.GONE);
                mSingleRestButtons.setVisibility(View.VISIBLE);
                mSingleRestButtons.setVisibility(View.VISIBLE);
            } else {
                mSingleRestButtons.setVisibility(View.GONE);
                mSingleRestButtons.setVisibility(View.GONE);
                mTabHost.setVisibility(View.VISIBLE);
                mViewCampuses.setVisibility(View.VISIBLE);
            }
        }

        // index starts at 1 because tab 0 is "All", and the tab count adds one for it. For
        // example, three flows on a 1080 px wide display give 4 tabs, each 1080 / 4 = 270 px wide.
        int index = 1;
        int curTab = 0;
        int quantityOfTabs = mTabs.size() + 1;
        Point point = DisplayUtils.getDisplaySize(this);
        mTabsWidth = point.x / quantityOfTabs;
        Log.d(TAG, "showRestaurants: tabs = " + quantityOfTabs);

        SpannableStringBuilder sDescription = new SpannableStringBuilder(getString(R.string.lbl_all_places));
        sDescription.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT)), 0, sDescription.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        addTab(mTabHost, mTabHost.newTabSpec(getString(R.string.lbl_all_places)), sDescription, 0);

        // curTab stays 0 when mCurOrderFlow is 0 or matches no tab.
        for (Integer tab : mTabs) {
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
                // mTabs only ever holds the three constants added above, so this branch is not
                // reached.
                default:
                    throw new RuntimeException();
            }
            SpannableStringBuilder ssb = new SpannableStringBuilder(title);
            ssb.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT)), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            addTab(mTabHost, mTabHost.newTabSpec(title), ssb, tab);
            index++;
        }

        mTabHost.setCurrentTab(curTab);
        mTabHost.setOnTabChangedListener(this);

        // The adapter is updated only when its list does not equal mRestaurants.
        if (mRestaurantsAdapter.getRestaurants() == null || (mRestaurantsAdapter.getRestaurants() != null && !mRestaurantsAdapter.getRestaurants().equals(mRestaurants))) {
            mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
            mRestaurantsAdapter.notifyDataSetChanged();
        }
        postAction(ACTION_RESTAURANTS_LOADED, null);


        // The delivery flow, 2, is checked here, in onTabChanged and in the postal text watcher.
        if (mCurOrderFlow == MENU_TYPE_DELIVERY) {
            updateDeliveryTab();
        }

        // Without a delivery tab the postal bar is hidden.
        if (mTabs != null && !mTabs.contains(MENU_TYPE_DELIVERY)) {
            mEnterPostalCodeLay.setVisibility(View.GONE);
        }
    }

    @Override
    public void setOldViewJunk() {
        if (!(mRestaurants == null || mRestaurants.isEmpty())) {
            Utils.saveSampleRestaurant(this, mRestaurants.get(0));
        }
        updateViewCampusesText();
    }

    private void addTab(TabHost tabHost, TabHost.TabSpec tabSpec, CharSequence title, int position) {

        int _7dp = Utils.dpToPx(this, 7);
        int selColor = ContextCompat.getColor(this, R.color.white);
        // Unselected text uses the selected color at alpha 200 out of 255.
        int unselColor = Color.argb(200, Color.red(selColor), Color.green(selColor),
                Color.blue(selColor));

        TextView tabTitle = new TextView(this);
        tabTitle.setLayoutParams(new ViewGroup.LayoutParams(mTabsWidth, mTabsWidth / 2));
        tabTitle.setId(android.R.id.title);
        tabTitle.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        tabTitle.setTypeface(FontFactory.getInstance().getTypeface(this,
                FontFactory.FONT_MAIN_TEXT_BOLD));
        tabTitle.setTextSize(18);
        tabTitle.setGravity(Gravity.CENTER);
        tabTitle.setText(title);
        tabTitle.setBackgroundResource(R.drawable.tab_bar_selector);
        tabTitle.setPadding(_7dp, 0, _7dp, 0);
        // setInputType can install a key listener on a TextView; clearing it keeps the tab title
        // non-editable.
        tabTitle.setKeyListener(null);
        // ColorStateList matches the first state set that applies, so the selected color is used
        // when selected and the dimmed one otherwise.
        tabTitle.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_selected},
                        {-android.R.attr.state_selected}},
                new int[]{selColor, unselColor}));
        tabSpec.setIndicator(tabTitle);
        // Tab content is an empty view; the list lives outside the TabHost, so tabs act only as
        // selectors.
        tabSpec.setContent(new LandingSDKActivity.TabFactory(this));
        tabHost.addTab(tabSpec);

        if (MENU_TYPE_DELIVERY == position) {
            onPostalCodeEnteredListener();
        }
    }


    /**
     * Supplies the zero-size placeholder views that TabHost requires as tab content.
     */
    private static final class TabFactory implements TabHost.TabContentFactory {

        private final Context mContext;

        TabFactory(Context context) {
            mContext = context;
        }

        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }

    }

    private void showRestaurants2() {
        // Unlike setOrderFlow, this does not rebuild tabs; it toggles the single-restaurant layout
        // and replaces the adapter with a new one that carries the current customer.
        Set<Integer> orderFlows = new HashSet<>();

        if (mRestaurants == null) {
            return;
        }

        for (Restaurant r : mRestaurants) {
            List<Integer> menuTypes = RestaurantUtils.getSupportedMenuTypes(r);
            orderFlows.addAll(menuTypes);
            if (orderFlows.size() == Consts.MENU_TYPES.size()) {
                break;
            }
        }

        if (!(mRestaurants == null || mRestaurants.isEmpty())) {
            Utils.saveSampleRestaurant(this, mRestaurants.get(0));
            if (mRestaurants.size() == 1) {
                mTabHost.setVisibility(View.GONE);
                mViewCampuses.setVisibility(View.GONE);
                mSingleRestButtons.setVisibility(View.VISIBLE);
            } else {
                mTabHost.setVisibility(View.VISIBLE);
                mViewCampuses.setVisibility(View.VISIBLE);
                mSingleRestButtons.setVisibility(View.GONE);
            }
        }

        mRestaurantsAdapter = new RestaurantsAdapterBonapp(this, mRestaurantsPreloader,
                new RestaurantsAdapterBonapp.Callback() {
                    @Override
                    public void onItemClick(RestaurantsAdapterBonapp adapter, Restaurant restaurant, ImageView image, View v) {
                        showRestaurantDetails(restaurant, v);
                    }
                });
        mRestaurantsAdapter.setCurrentCustomer(currentCustomer);
        mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
        mListView.setAdapter(mRestaurantsAdapter);
        postAction(ACTION_RESTAURANTS_LOADED, null);
    }

    private void showRestaurantDetails(Parcelable restaurant, View v) {
        // The postal text is saved so that onResume can restore it after the detail screen closes.
        mEnteredPostalCode = mEnterPostalCode.getText().toString();
        // The show-pay flag is set only when more than one restaurant is listed.
        if (mRestaurants.size() > 1) {
            Utils.setShowPayFlag(this, true);
        }
        View detailes = v.findViewById(R.id.frame);

        List<Pair<View, String>> pairs = new ArrayList<>();
        Pair<View, String> imagePair = Pair.create(detailes, "tNameHolder");

        // The status bar background view exists only from Lollipop on, so it joins the transition
        // only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View statusBar = findViewById(android.R.id.statusBarBackground);
            pairs.add(Pair.create(statusBar, "android:status:background"));
        }
        pairs.add(imagePair);
        Pair<View, String>[] sharedElements = pairs.toArray(new Pair[pairs.size()]);

        // The detail screen is always started with startActivity here, without a request code,
        // whatever extras the host passed.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, sharedElements);
        Intent intent = createIntentForDetail((Restaurant) restaurant);
        startActivity(intent, options.toBundle());
    }

    @NonNull
    private Intent createIntentForDetail(Restaurant restaurant) {
        Intent intent = new Intent(this, RestaurantDetailNewActivity.class);
        intent.putExtra("menuType", MENU_TYPE_NONE);
        intent.putExtra("restaurant", (Parcelable) restaurant);
        intent.putExtra("favorite_flag",
                restaurant.isFavoriteFlag());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (getIntent().getExtras().containsKey("EXTRA_REQUEST_CODE_SDK_KEY")) {
            intent.putExtra("load_offers_key", false);
        }
        return intent;
    }

    @Override
    protected void onUserAccountChanged(Customer customerProfile, boolean signedIn, boolean signedOut) {
        super.onUserAccountChanged(customerProfile, signedIn, signedOut);

        if (signedIn) {
            if (customerProfile != null && !customerProfile.isGuest() && customerProfile.getId() != 0) {
                mUserSignout = false;
                userSelectsSignin = true;
                getCustomerManager().getCustomerCardsWithBalance(this, getCustomerManager().getCustomer());
            }
        }
        if (signedOut) {
            mUserSignout = true;
            getCustomerManager().getCustomer().setCustomerCards(new ArrayList<CustomerCard>());
            getCustomerManager().getCustomer().setCustomerCardsBalance(new ArrayList<PaymentCardBalance>());
            getCustomerManager().getCustomer().setDefaultCardBalance(PaymentCardBalance.EMPTY);
        }
        currentCustomer = getCustomerManager().getCustomer();
        mRestaurantsAdapter.setCurrentCustomer(currentCustomer);
        checkResetPasswordRequiredFlag(null);
        mPresenter.onUserAccountChanged();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // landing_row views carry their Restaurant as the view tag.
        if (id == R.id.landing_row) {
            Restaurant restaurant = (Restaurant) view.getTag();

            showRestaurantDetail(restaurant);
        } else if (id == R.id.postal_location) {
            // The field is cleared and shows a retrieving hint while the saved location is
            // reverse-geocoded; the result arrives in onResponseReceive, and with no saved
            // location the field just stays empty.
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
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
            mEnterPostalCode.setCursorVisible(false);
        } else if (id == R.id.postal_cancel_tv) {

            CustomerServiceManager customerManager = getCustomerManager();
            Customer customer = customerManager.getCustomer();
            if (customer == null) {
                return;
            }
            if (customer.getDeliveryAddresses() == null) {
                return;
            }
            // No saved addresses and an empty field leave nothing to cancel, so only the cancel
            // view is hidden.
            if (customer.getDeliveryAddresses().isEmpty()
                    && mEnterPostalCode.getText().toString().isEmpty()) {
                mCancelPostalCode.setVisibility(View.GONE);
                if (Utils.isLocationEnabled(this)) {
                    mPostalLocation.setVisibility(View.VISIBLE);
                }
                return;
            }
            // Tag "change": zero or one saved address clears the field and slides the bar in,
            // while several addresses open the chooser, whose result arrives in onPositiveChosen.
            if (!mCancelPostalCode.getTag().toString().equals("cancel")) {
                String requestAction = "";
                if (customer.getDeliveryAddresses().size() <= 1) {
                    mEnterPostalCode.setText("");
                    mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
                    mTextNoMatchingRestaurants.setVisibility(View.GONE);
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
                    animate();
                    mCancelPostalCode.setTag("cancel");
                    mCancelPostalCode.setText(R.string.postal_code_cancel);
                } else {
                    PostalCodeChooserFragment.newInstance(this, "", getResources())
                            .setTargetFragment(null)
                            .setParam(KEY_REQUEST_ACTION, requestAction)
                            .show(this, "POSTAL_CODE");
                }
            } else {
                // Tag "cancel" with no saved addresses: the field is cleared and the list is shown
                // unfiltered.
                if (customer.getDeliveryAddresses().size() == 0) {
                    mEnterPostalCode.setText("");
                    mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
                    ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
                    mEnterPostalCode.setCursorVisible(false);
                    if (Utils.isLocationEnabled(this)) {
                        mPostalLocation.setVisibility(View.VISIBLE);
                    } else {
                        mPostalLocation.setVisibility(View.GONE);
                    }
                    mTextNoMatchingRestaurants.setVisibility(View.GONE);
                    mCancelPostalCode.setVisibility(View.GONE);
                    filterRestaurants();
                    return;
                }
                // Otherwise the first saved address is restored, and the tag returns to "change".
                if (!customer.getDeliveryAddresses().isEmpty()) {
                    customerAddress = customer.getDeliveryAddresses().get(0);
                    if (customerAddress == null) {
                        return;
                    }
                    customerPostalCode = customerAddress.getPostalCode();
                    mEnterPostalCode.setText(customerAddress.getAddressLine1());
                    mCancelPostalCode.setText(R.string.title_change);
                    mCancelPostalCode.setTag("change");
                    filterRestaurants();
                    ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
                    mEnterPostalCode.setCursorVisible(false);
                } else {
                    mTextNoMatchingRestaurants.setVisibility(View.GONE);
                    mCancelPostalCode.setVisibility(View.GONE);
                    mEnterPostalCode.setText("");
                    ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
                    mEnterPostalCode.setCursorVisible(false);
                    mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
                }
                // Decides whether the location button reappears; it shows only when no postal code
                // is kept, location is on and the cancel view is hidden.
                if (customerPostalCode.isEmpty() && Utils.isLocationEnabled(this) && mCancelPostalCode.getVisibility() != View.VISIBLE) {
                    mPostalLocation.setVisibility(View.VISIBLE);
                } else {
                    mPostalLocation.setVisibility(View.GONE);
                    mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
                }
            }
        } else if (id == R.id.enter_postal_code_edit_text) {
            // An empty field is made editable and the keyboard is forced open.
            if (mEnterPostalCode.getText().toString().isEmpty()) {
                mEnterPostalCode.setEnabled(true);
                mEnterPostalCode.setCursorVisible(true);
                mEnterPostalCode.setText("");
                mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));

                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
            // With the tag "change", the tap starts a fresh entry: the field is cleared, the bar
            // slides in, and the tag becomes "cancel".
            if (mCancelPostalCode.getTag().equals("change")) {
                mEnterPostalCode.setCursorVisible(false);
                mTextNoMatchingRestaurants.setVisibility(View.GONE);
                mEnterPostalCode.setText("");
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
                animate();
                mCancelPostalCode.setTag("cancel");
                mCancelPostalCode.setText(R.string.postal_code_cancel);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button finishes the screen and still passes the item to the superclass.
                finishActivity();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public ArrayList<Restaurant> getRestaurants() {
        return mRestaurants;
    }

    @Override
    protected boolean displayTopShadow() {
        return false;
    }

    public void setCustomActionBarStyle() {
        ((RippleView) findViewById(R.id.button_search_p)).setVisibility(
                View.GONE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.ic_main_nav_bg_red_2x));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public String getTrackableName() {
        return "Landing";
    }

    private void startBrandSelectActivity() {

        Intent intent = new Intent(this, BrandsActivity.class);
        // Passes all campuses and the presenter's pending selection. The request code must match
        // the check in onActivityResult.
        intent.putExtra("campuses", new CompassDataWrapper(mCampuses));
        List<CompanyBrand> selectedCampuses = mPresenter.getTempSelectedCampuses();
        if (selectedCampuses != null) {
            intent.putExtra("selected_campuses", new CompassDataWrapper(selectedCampuses));
        }
        startActivityForResult(intent, BrandsActivity.REQUEST_CODE_CHANGED_BRANDS);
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

        if (customerAddress != null) {
            mEnterPostalCode.setText(PostalCodeChooserFragment.getAddress().getAddressLine1());
        } else {
            mEnterPostalCode.setText(PostalCodeChooserFragment.getPostalCode());
            customerAddress = null;
        }

        mCancelPostalCode.setText(R.string.title_change);
        mCancelPostalCode.setTag("change");

        filterRestaurants();
    }

    @Override
    public void onCancel(EditTextDialogFragment fragment) {

    }

    @Override
    public void onUserCardsChanged(Customer customer) {
        currentCustomer = customer;
        mRestaurantsAdapter.setCurrentCustomer(currentCustomer);
        mRestaurantsAdapter.notifyDataSetChanged();
        if (currentCustomer == null || currentCustomer.isGuest()) {
            return;
        }
        getPaymentCardBalances();
    }

    @Override
    public void onUserBalanceChanged(PaymentCardBalance balance) {

    }

    @Override
    public void onError(ResponseError error) {
        if (error instanceof ApiError) {
            if ((((ApiError) error).getCode()).equals("ERR076")) {
                String errorMessage = error.getLocalizedMessage();
                AlertFragment.newInstance("", errorMessage).setDisplayCloseIcon(false).show(this);
            } else if (((ApiError) error).getCode().startsWith("ERR")) {
                String errorMessage = error.getLocalizedMessage();
                AlertFragment.newInstance("", errorMessage).setDisplayCloseIcon(false).show(this);
            }
        }
    }

    @Override
    public void onUserCardUpdated(CustomerCard card, PaymentCardBalance balance) {

    }

    @Override
    public void onUserCardRemoved(CustomerCard obj, PaymentCardBalance balance, List<CustomerCard> cards) {

    }

    @Override
    public void onUserCardsAdded(Customer customer, CustomerCard card) {

    }

    private void getPaymentCardBalances() {
        // Balances are requested against the first listed restaurant, and only for a signed-in
        // non-guest customer with a non-zero id.
        if (mRestaurants == null || mRestaurants.size() == 0 ||
                getCustomerManager().getCustomer() == null || getCustomerManager().getCustomer().isGuest() ||
                getCustomerManager().getCustomer().getId() == 0) {
            return;
        }
        getCustomerManager().getCustomerCardsBalance(mRestaurants.get(0), this,
                true);
    }

    public void updateViewCampusesText() {
        // With 3 campuses, selecting all 3 or none shows the "your campus" text, while selecting 1
        // of 3 shows the view-more text.
        if (mSelectedCampuses == null || mCampuses == null || mViewCampusesText == null) {
            return;
        }
        String text = getString(R.string.view_more_campus);
        if (mSelectedCampuses.size() == mCampuses.size() || mSelectedCampuses.size() == 0) {
            text = getString(R.string.view_your_campus);
        }
        mViewCampusesText.setText(text);
    }

    private void showRestaurantsView() {
        // The tab bar is shown only when more than one flow tab exists.
        if (mTabs != null && mTabs.size() > 1)
            mTabHost.setVisibility(View.VISIBLE);
        if (getSupportActionBar() != null)
            getSupportActionBar().show();
        mMainLay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAllBrandsReceived(List<CompanyBrand> brands) {
        mCampuses = brands;

        if (mSelectedCampuses == null || mSelectedCampuses.isEmpty()) {
            mSelectedCampuses = new ArrayList<>();

            CompassDataWrapper selected = LocalPersistence.readObjectFromFile(this, "campuses.txt");
            if (selected != null) {
                mSelectedCampuses = selected.getCompuses();
            }
            if (mSelectedCampuses == null) {
                mSelectedCampuses = new ArrayList<>();
            }
            if (mCampuses != null && mSelectedCampuses.isEmpty() && getEnabledBrands(mCampuses).size() == 1) {
                mSelectedCampuses = getEnabledBrands(mCampuses);
            }

            if (!(mSelectedCampuses == null || mSelectedCampuses.isEmpty())) {
                // A non-empty selection narrows the list and rebuilds it with showRestaurants2.
                mRestaurants = RestaurantUtils.filterBySelectedCampuses(mSelectedCampuses, mRestaurants);
                showRestaurants2();
            }
        }

        updateViewCampusesText();

    }

    @Override
    public void onProgramsReceived(List<PaymentCardProgram> programs) {
        Utils.savePaymentProgram(this, programs);

        if (getCustomerManager().getCustomer() != null)
            getCustomerManager().getCustomer().setAllPaymentPrograms(programs);
    }

    public void loadAllBrands() {
        // The brands arrive asynchronously in onAllBrandsReceived.
        getRestaurantManager().getAllBrands(getTacitApp().getName(), this);
    }

    @Override
    public void onCampusSelected(List<CompanyBrand> selected) {
        if (selected == null) {
            showRestaurants2();
            return;
        }
        if (selected.isEmpty()) {
            showRestaurants2();
            return;
        }
        if (mRestaurants == null) {
            return;
        }
        if (mRestaurants.isEmpty()) {
            return;
        }

        mRestaurants = RestaurantUtils.filterBySelectedCampuses(selected, mRestaurants);
        showRestaurants2();
    }

    private List<CompanyBrand> getEnabledBrands(List<CompanyBrand> brands) {
        // Keeps only brands whose isEnabled is true, in their original order.
        List<CompanyBrand> enabledBrands = new ArrayList<>();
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

        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
        mEnterPostalCode.setCursorVisible(false);

        if (tab == 0) {
            mCurOrderFlow = 0;
        } else {
            mCurOrderFlow = mTabs.get(tab - 1);
        }
        mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);

        if (MENU_TYPE_DELIVERY == mCurOrderFlow) {
            mEnterPostalCodeLay.setVisibility(View.VISIBLE);
            updatePostalCodeFields();
            updateDeliveryTab();
        } else {
            mEnterPostalCodeLay.setVisibility(View.GONE);
        }
    }

    private void updatePostalCodeFields() {
        // Chooses between the location button and the cancel view. With no saved address, location
        // on and an empty field, the location button is shown. An empty field otherwise hides
        // both, and typed text shows cancel with the tag "cancel".
        CustomerServiceManager customerManager = getCustomerManager();
        Customer customer = customerManager.getCustomer();
        if (customer == null) {
            return;
        }
        if (customer.getDeliveryAddresses() == null) {
            return;
        }
        if (customer.getDeliveryAddresses().isEmpty() && Utils.isLocationEnabled(this)
                & TextUtils.isEmpty(mEnterPostalCode.getText())) {
            mPostalLocation.setVisibility(View.VISIBLE);
            mCancelPostalCode.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(mEnterPostalCode.getText())) {
            mPostalLocation.setVisibility(View.GONE);
            mCancelPostalCode.setVisibility(View.GONE);
        } else {
            if (mPostalLocation != null && mPostalLocation.getVisibility() == View.VISIBLE) {
                mPostalLocation.setVisibility(View.GONE);
            }
            mCancelPostalCode.setVisibility(View.VISIBLE);
            mCancelPostalCode.setTag("cancel");
        }
    }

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
        // With text present, the list is filtered, and then the cancel view's label and tag are
        // chosen from whether the chooser's address matches the first saved address.
        if (!mEnterPostalCode.getText().toString().isEmpty()) {
            filterRestaurants();

            if (!customer.getDeliveryAddresses().isEmpty() && !isDefaultAddress()) {
                mCancelPostalCode.setVisibility(View.VISIBLE);
                mCancelPostalCode.setText(R.string.postal_code_cancel);
                mCancelPostalCode.setTag("cancel");
                mPostalLocation.setVisibility(View.GONE);
            } else if (!customer.getDeliveryAddresses().isEmpty()
                    && isDefaultAddress()) {
                mCancelPostalCode.setVisibility(View.VISIBLE);
                mCancelPostalCode.setText(R.string.title_change);
                mCancelPostalCode.setTag("change");
                mPostalLocation.setVisibility(View.GONE);
            } else if (customer.getDeliveryAddresses().isEmpty()) {
                mCancelPostalCode.setVisibility(View.VISIBLE);
                mCancelPostalCode.setText(R.string.postal_code_cancel);
                mCancelPostalCode.setTag("cancel");
                mPostalLocation.setVisibility(View.GONE);
            }
            // A final check against the field text decides the label: it shows "change" when the
            // field equals the first address line, and "cancel" otherwise.
            if (!customer.getDeliveryAddresses().isEmpty()) {
                if ((customer.getDeliveryAddresses().get(0).getAddressLine1())
                        .equals(mEnterPostalCode.getText().toString())) {
                    mCancelPostalCode.setText(R.string.title_change);
                    mCancelPostalCode.setTag("change");
                } else {
                    mCancelPostalCode.setText(R.string.postal_code_cancel);
                    mCancelPostalCode.setTag("cancel");
                }
            }
        } else {
            // With an empty field, the first saved address is filled in and filtered. With none,
            // the field stays empty and the full list is shown.
            if (!customer.getDeliveryAddresses().isEmpty()) {
                customerAddress = customer.getDeliveryAddresses().get(0);
                mEnterPostalCode.setText(customerAddress.getAddressLine1());
                customerPostalCode = customerAddress.getPostalCode();
                PostalCodeChooserFragment.setPostalCode(customerAddress, customerAddress.getPostalCode());
                mCancelPostalCode.setVisibility(View.VISIBLE);
                mPostalLocation.setVisibility(View.GONE);
                mCancelPostalCode.setText(R.string.title_change);
                mCancelPostalCode.setTag("change");
                filterRestaurants();
            } else {
                customerPostalCode = "";
                mEnterPostalCode.setText("");
                mTextNoMatchingRestaurants.setVisibility(View.GONE);
                mCancelPostalCode.setVisibility(View.GONE);
                if (Utils.isLocationEnabled(this)) {
                    mPostalLocation.setVisibility(View.VISIBLE);
                }
                mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
            }
        }
    }

    private void onPostalCodeEnteredListener() {
        // Runs for each delivery tab added, so it must not stack listeners; the watcher is
        // replaced and the editor listener is overwritten.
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
        List<Address> deliveryAddresses = customer.getDeliveryAddresses();
        // customerPostalCode ends as the postal code of the last address flagged as default, and
        // stays as it was when none is flagged.
        for (Address address : deliveryAddresses) {
            if (address.getDefaultDeliveryAddressFlag()) {
                customerPostalCode = address.getPostalCode();
            }
        }
        // The first saved address is used only when no address is chosen yet.
        if ((customerAddress == null) && !(deliveryAddresses.size() == 0)) {
            customerAddress = deliveryAddresses.get(0);
            mEnterPostalCode.setText(customerAddress.getAddressLine1());
        }
        // The tag is set after setText, so a watcher left from an earlier call, which switches to
        // "cancel", is overridden and the tag ends as "change".
        mCancelPostalCode.setText(R.string.title_change);
        mCancelPostalCode.setTag("change");
        filterRestaurants();

        if (mPostalCodeWatcher != null) {
            mEnterPostalCode.removeTextChangedListener(mPostalCodeWatcher);
        }
        mPostalCodeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            // Any text change while the delivery flow, 2, is shown, including programmatic setText,
            // switches the button to "cancel".
            @Override
            public void afterTextChanged(Editable editable) {
                if (mCurOrderFlow == MENU_TYPE_DELIVERY) {
                    mPostalLocation.setVisibility(View.GONE);
                    mCancelPostalCode.setVisibility(View.VISIBLE);
                    mCancelPostalCode.setText(R.string.postal_code_cancel);
                    mCancelPostalCode.setTag("cancel");
                }
            }
        };
        mEnterPostalCode.addTextChangedListener(mPostalCodeWatcher);

        mEnterPostalCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter or Done hides the keyboard, stores the typed code without an address in
                // PostalCodeChooserFragment, and filters. Returning true consumes every editor
                // action, including ones that only show the cursor.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId
                        == EditorInfo.IME_ACTION_DONE)) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(),
                                    0);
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

    private void filterRestaurants() {
        // When the field shows the chosen address's line, that address's postal code is used
        // instead. For example, a field equal to customerAddress's first line with postal "AB1
        // 2CD" filters by "ab1 2cd"; typed text is only trimmed.
        String enteredPostal = mEnterPostalCode.getText().toString().trim();
        if (customerAddress != null
                && mEnterPostalCode.getText().toString()
                .equals(customerAddress.getAddressLine1())) {
            enteredPostal = customerAddress.getPostalCode().toLowerCase().trim();
        }
        // A postal value filters through the adapter, and an empty result shows the no-match
        // message and hides view-more; an empty value shows the flow's full list.
        if (!enteredPostal.isEmpty()) {
            mRestaurantsAdapter.updateBasedOnPostal(mRestaurants, enteredPostal);
            if (mRestaurantsAdapter.getCount() == 0) {
                mTextNoMatchingRestaurants.setVisibility(View.VISIBLE);
                mViewCampuses.setVisibility(View.GONE);
            } else {
                mTextNoMatchingRestaurants.setVisibility(View.GONE);
                mViewCampuses.setVisibility(View.VISIBLE);
            }

        } else {
            mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
        }
        // The value stored for the other handlers is always lowercased, including typed codes.
        PostalCodeChooserFragment.setPostalCode(customerAddress, enteredPostal.trim().toLowerCase());
    }

    private boolean isDefaultAddress() {
        // Compares the chooser's stored address with the first saved address by address line; the
        // default-address flag is not consulted here.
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
            if (addr != null) {
                if ((customer.getDeliveryAddresses().get(0).getAddressLine1())
                        .equals(addr.getAddressLine1())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Focusing the field while the tag is "change" clears it and slides the bar in for a new
     * entry; losing focus hides the cursor and keyboard.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (mCancelPostalCode.getTag().equals("change")) {
                mTextNoMatchingRestaurants.setVisibility(View.GONE);

                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
                mEnterPostalCode.setText("");
                animate();
                mCancelPostalCode.setTag("cancel");
                mCancelPostalCode.setText(R.string.postal_code_cancel);
            }
            mEnterPostalCode.setCursorVisible(true);
        } else {
            mEnterPostalCode.setCursorVisible(false);
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
        }
    }

    private int getDisplayWidth() {
        // Reads the display width in pixels; animate uses it as the starting x offset.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    private void animate() {
        // Slides the postal bar in from one screen width to the right over 500 ms, and fillAfter
        // keeps it at its end position.
        final Animation animation = new TranslateAnimation(getDisplayWidth(), 0f, 0f, 0f);
        animation.setDuration(500L);
        animation.setFillAfter(true);
        mEnterPostalCodeLay.startAnimation(animation);
        mEnterPostalCodeLay.setVisibility(View.VISIBLE);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mEnterPostalCode.setText("");
                mEnterPostalCode.setHint(getResources().getString(
                        R.string.enter_postal_code));
                mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
                mEnterPostalCode.clearFocus();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful brand selection is handled; the chosen brands go to the presenter.
        if (requestCode == BrandsActivity.REQUEST_CODE_CHANGED_BRANDS && resultCode == RESULT_OK) {
            ArrayList<CompanyBrand> selectedBrands = data.getParcelableArrayListExtra("selected_campuses");
            mPresenter.onBrandsSelected(selectedBrands);
        }
    }

    @Override
    public void onSelectLeftMenu(View view) {
        return;
    }

    @Override
    public void onLoyaltySelect() {

    }

    @Override
    public void onLogout() {
        mPresenter.onLogout();
    }

    @Override
    public void hideProgressDialog() {
        Utils.hideProgressDialog(this);
    }

    @Override
    public void showProgressDialog() {
        Utils.showProgressDialog(this);
    }

    @Override
    public void showCannotReceivedCustomerCards() {
        Log.e(TAG, "showCannotReceivedCustomerCards:");
    }

    @Override
    public void onRefresh() {
        mPresenter.onRefreshRestaurantListManual();
    }

    @Override
    public void setSelectedBrands(List<CompanyBrand> brands) {
        this.mSelectedCampuses = brands;
    }

    @Override
    public void addViewHandler(RestaurantsDataSource dataSource) {
        dataSource.addListenerWithoutNotify(mDataSourceHandler);
    }

    @Override
    public void removeViewHandler(RestaurantsDataSource restaurantsDataSource) {
        if (restaurantsDataSource != null) {
            restaurantsDataSource.removeListener(mDataSourceHandler);
        }
    }
}
