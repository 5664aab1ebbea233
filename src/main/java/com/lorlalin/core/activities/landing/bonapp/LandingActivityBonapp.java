/*
 * Shows a list of restaurants with order-flow tabs, a postal-code filter for delivery, campus
 * (brand) selection, a loyalty-points badge and a side drawer. LandingPresenterBonApp drives
 * loading: it attaches mDataSourceHandler through addViewHandler, receives each data update from
 * it and calls back showRestaurants or addRestaurants, which rebuild the tabs in setOrderFlow and
 * then refresh the adapter. The text in the postal-code field feeds filterRestaurants, and the
 * "cancel"/"change" tag on mCancelPostalCode is shared state that decides what its click, the
 * field click and field focus do. onResume starts the presenter and resumes the preloader, and
 * onPause stops and suspends them, so the pair must stay balanced.
 */
package com.lorlalin.core.activities.landing.bonapp;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.BrandsActivity;
import com.lorlalin.core.activities.SignInActivity;
import com.lorlalin.core.activities.restaurant_detail.RestaurantDetailNewActivity;
import com.lorlalin.core.adapters.RestaurantsAdapterBonapp;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.Card;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.GoogleAddressInfo;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.api.model.PendingTransition;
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
import com.lorlalin.core.new_arch.my_cards.MyCardsActivity;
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
 * Acts as the presenter's view and as the callback target for reverse-geocode responses, card and
 * balance changes, the brand and payment-program lists, campus selection, tab changes,
 * postal-field focus, the postal-code chooser dialog, the drawer menu and pull-to-refresh.
 */
public class LandingActivityBonapp extends BaseActivity implements View.OnClickListener, ResponseListener<GoogleAddressInfo>, OnUserCardsChangedListener, AllBrandsCallback, OnCampusSelected, TabHost.OnTabChangeListener, View.OnFocusChangeListener, EditTextDialogFragment.Callback, LeftSlideFragment.LeftSlideFragmentListener,
        LandingContractBonnApp.View, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = LandingActivityBonapp.class.getSimpleName();
    /**
     * Bundle keys used by onSaveInstanceState to save the list and flow, and by onCreate to
     * restore them after recreation.
     */
    private static final String KEY_RESTAURANTS = "RESTAURANTS";
    private static final String KEY_CUR_ORDER_FLOW = "CUR_ORDER_FLOW";
    /**
     * Parameter name under which an empty request action is handed to PostalCodeChooserFragment
     * when the user has several delivery addresses.
     */
    private static final String KEY_REQUEST_ACTION = "OrderDataController.REQUEST_ACTION";

    /**
     * Posted through postAction once setOrderFlow or showRestaurants2 has put a list on screen.
     */
    public static final String ACTION_RESTAURANTS_LOADED = "LandingActivityV2.ACTION_RESTAURANTS_LOADED";

    /**
     * Created in onCreate with this activity as its view; start() in onResume and stop() in
     * onPause bracket its work.
     */
    private LandingPresenterBonApp mPresenter;

    private ListView mListView;
    private View mLandingBlurred;
    private RippleView mLoyalityCardImageView;
    /**
     * Snapshots of the location and radius preferences; refreshRestaurantsUseCacheAndForceOld
     * compares them with the current preferences to decide whether a reload is needed.
     */
    private boolean mUseLocToFindRestaurants;
    private int mRadiusInKm;
    private RestaurantsAdapterBonapp mRestaurantsAdapter;
    /**
     * Current list on screen: replaced by a copy in showRestaurants, appended to in
     * addRestaurants, narrowed in place by the campus filters and written to the saved-instance
     * bundle.
     */
    private ArrayList<Restaurant> mRestaurants = new ArrayList<Restaurant>(0);
    private RestaurantsDataPreloader mRestaurantsPreloader;
    /**
     * Set on a real sign-in so the next onResume calls showRestaurantsView again.
     */
    boolean userSelectsSignin = false;
    /**
     * Last known customer. onResume sets it only for a signed-in, non-guest customer with a
     * non-zero id, while account and card callbacks overwrite it; the loyalty ripple reads it to
     * pick its target screen.
     */
    private Customer currentCustomer;
    private LinearLayout mEnterPostalCodeLay;
    private EditText mEnterPostalCode;
    private TextView mCancelPostalCode;
    private ImageButton mPostalLocation;
    private Location mLocation;
    private int mLastFirstVisibleItem;
    private boolean mIsScrollingUp;
    private LinearLayout mViewCampuses;
    private List<CompanyBrand> mCampuses;
    private List<CompanyBrand> mSelectedCampuses;
    private TextView mViewCampusesText;
    private TextView mEarnPointsTextView;
    /**
     * Set when a guest or absent customer taps the loyalty card; onUserBalanceChanged later opens
     * MyCardsActivity and clears it.
     */
    private boolean mOpenCardsScreen;
    private RelativeLayout mMainLay;
    private boolean firstTimeSetting;
    private TabHost mTabHost;
    /**
     * Order-flow values in the fixed order take-out, delivery, dine-in. Tab index 0 is the extra
     * "all places" tab, so tab i > 0 maps to mTabs.get(i - 1).
     */
    private ArrayList<Integer> mTabs;
    private Address customerAddress;
    private String customerPostalCode;
    private TextView mTextNoMatchingRestaurants;
    /**
     * Field text captured when a restaurant row is opened, and written back into the field by
     * onResume.
     */
    private String mEnteredPostalCode;
    private ProgressBar mProgressBarViewMoreRestaurants;
    private LinearLayout mSingleRestButtons;
    private DrawerLayout drawerLayout;
    private BaseActivity.CustomDrawerToggle drawerToggle;
    /**
     * Set to true on logout and back to false on a real sign-in.
     */
    private boolean mUserSignout = false;
    /**
     * Selected order flow: 0 means every flow ("all places" tab); any other value is one of the
     * MENU_TYPE constants held in mTabs.
     */
    private int mCurOrderFlow;

    /**
     * Width of each tab indicator: screen width divided by the flow count plus one for "all
     * places". Example: 1080 px and three flows give 1080 / 4 = 270 px, with height 270 / 2.7 =
     * 100 px.
     */
    private int mTabsWidth;
    /**
     * Kept so onPostalCodeEnteredListener can detach the previous watcher before adding a new one,
     * because it runs again every time the delivery tab is rebuilt.
     */
    private TextWatcher mPostalCodeWatcher;

    /**
     * Listener on the restaurants data source; addViewHandler and removeViewHandler attach and
     * detach it for the presenter.
     */
    private final DataSourceHandlerV2<Restaurant[]> mDataSourceHandler = new DataSourceHandlerV2<Restaurant[]>(this, false) {

        @Override
        public void onUpdateStarted(DataSourceV2<Restaurant[]> dataSource) {
            super.onUpdateStarted(dataSource);

            // Outside the first run, asks for the payment programs for this header; the answer
            // arrives in onProgramsReceived.
            if (!firstTimeSetting)
                getRestaurantManager().getAllPaymentPrograms(getString(R.string.header), (AllBrandsCallback) LandingActivityBonapp.this);
            sendFavorites();
            // With no customer or a guest there is no balance to show, so the badge falls back to
            // the "earn" label.
            if (getCustomerManager().getCustomer() == null) {
                mEarnPointsTextView.setText(getResources().getString(R.string.earn));
            } else if (getCustomerManager().getCustomer().isGuest()) {
                mEarnPointsTextView.setText(getResources().getString(R.string.earn));

            }
        }

        @Override
        public void onDataUpdated(DataSourceV2<Restaurant[]> dataSource) {
            // Hands the new data to the presenter, which decides between showRestaurants and
            // addRestaurants.
            mPresenter.onRestaurantsDataUpdated(dataSource.getData());
            // The locate-me button only makes sense with location services on, and it replaces the
            // cancel button.
            if (Utils.isLocationEnabled(LandingActivityBonapp.this)) {
                mPostalLocation.setVisibility(View.VISIBLE);
                mCancelPostalCode.setVisibility(View.GONE);
            }
        }
    };
    private SwipeRefreshLayout mSwipeRefreshLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_bonapp);


        // The presenter gets the header string, the managers, both local data sources and this
        // view; the other setup steps below depend on the view fields bound after it.
        mPresenter = new LandingPresenterBonApp(getString(R.string.header), getDataManager(), getRestaurantManager(), getCustomerManager(), BrandsDataSourceLocal.getInstance(this), CustomerCardsDataSourceLocal.getInstance(this, getCacheManager()), this);

        final Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tb);

        setCustomActionBarStyle();
        mSingleRestButtons = (LinearLayout) findViewById(R.id.btns_XA);
        Button mStartOrderBtn = (Button) findViewById(R.id.flows_btn);

        ImageView mSplash = (ImageView) findViewById(R.id.splash);

        mLoyalityCardImageView = (RippleView) findViewById(R.id.landing_qr);
        mMainLay = (RelativeLayout) findViewById(R.id.main_lay_list);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_restaurants);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Read before the reset further down, so only this instance sees the first-run value.
        firstTimeSetting = Utils.getFirstTimeSetting(this);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setOnTabChangedListener(this);
        mTabHost.setup();
        findViewById(R.id.afv_top_bar).setVisibility(View.GONE);

        // Both branches show the tabs, the main list and the loyalty card and hide the splash; the
        // first run also opens SignInActivity on top, while later runs show the action bar.
        if (firstTimeSetting) {
            mTabHost.setVisibility(View.VISIBLE);
            mSplash.setVisibility(View.GONE);
            mMainLay.setVisibility(View.VISIBLE);
            mLoyalityCardImageView.setVisibility(View.VISIBLE);
            Intent intent = new Intent(this, SignInActivity.class);
            startActivity(intent);
        } else {


            if (getSupportActionBar() != null)
                getSupportActionBar().show();
            mTabHost.setVisibility(View.VISIBLE);
            mSplash.setVisibility(View.GONE);
            mMainLay.setVisibility(View.VISIBLE);
            mLoyalityCardImageView.setVisibility(View.VISIBLE);


        }
        initDrawerLayout();
        // Sizes the drawer panel after initDrawerLayout has put the menu fragment into it.
        setNavigationLayoutWidht();
        // firstTimeSetting was read into the field before this reset. The current instance keeps
        // the first-run value, which mDataSourceHandler checks, while later launches
        // see false.
        Utils.setFirstTimeSetting(this, false);
        Settings settings = getAppSettings();
        // The debug message overlay is added only when the settings allow swapping configurations.
        if (settings.isConfigSwapAllowed()) {
            DbgUtils.addDebugMsg((FrameLayout) findViewById(R.id.landing_frame));
        }

        // After recreation the list and flow come back from the bundle. mTabs is not saved, so
        // showRestaurantsView leaves the tab host as it is until setOrderFlow rebuilds mTabs.
        if (savedInstanceState != null) {
            mRestaurants = savedInstanceState.getParcelableArrayList(KEY_RESTAURANTS);
            mCurOrderFlow = savedInstanceState.getInt(KEY_CUR_ORDER_FLOW);
        }
        showRestaurantsView();

        mRestaurantsPreloader = new RestaurantsDataPreloader(mTacitApp, null);

        AppPreferences appPreferences = getAppPreferences();
        mUseLocToFindRestaurants = getAppPreferences().isUseLocToFindRestaurantsOn();
        // Uses the preferred radius when radius search is on and 20000 otherwise;
        // refreshRestaurantsUseCacheAndForceOld repeats this formula, so the two values only
        // differ when a preference really changed.
        mRadiusInKm = appPreferences.isFindRestaurantsInRadiusEnabled() ? appPreferences.getFindRestaurantsRadius() : 20000;

        mListView = (ListView) findViewById(R.id.list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // A signed-in non-guest customer goes straight to MyCardsActivity. Anyone else goes to
        // SignInActivity with mOpenCardsScreen set, so the cards screen opens once a balance
        // update arrives after sign-in.
        mLoyalityCardImageView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Intent intent = new Intent(LandingActivityBonapp.this, MyCardsActivity.class);
                if (currentCustomer != null) {
                    if (currentCustomer.isGuest()) {
                        intent = new Intent(LandingActivityBonapp.this, SignInActivity.class);
                        mOpenCardsScreen = true;
                    }
                } else {
                    intent = new Intent(LandingActivityBonapp.this, SignInActivity.class);
                    mOpenCardsScreen = true;
                }
                // The PENDING_TRANSITION extra carries a pair of animation resources for the
                // started screen, while overridePendingTransition sets the animation for this
                // launch.
                intent.putExtra("PENDING_TRANSITION",
                        new PendingTransition(R.anim.slide_out, R.anim.slide_in_down));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out);
            }
        });
        mEarnPointsTextView = (TextView) findViewById(R.id.card_points);
        mLandingBlurred = findViewById(R.id.landing_blurred);
        LayoutInflater mLayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer holds the "view more campuses" link and its progress bar. It is added before
        // setAdapter because older ListView versions reject footers added after an adapter is set.
        final View mFooter = mLayoutInflater.inflate(R.layout.footer_view_v2, null);

        mListView.addFooterView(mFooter);
        mViewCampuses = (LinearLayout) mFooter.findViewById(R.id.text_view_campuses);
        mViewCampusesText = (TextView) mFooter.findViewById(R.id.view_more_campus_text);
        mProgressBarViewMoreRestaurants = (ProgressBar) mFooter.findViewById(R.id.progress_bar_view_more);
        mViewCampuses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickViewMoreRestaurants();
            }
        });
        // Used by the single-restaurant buttons: opens the first restaurant and does nothing while
        // the list is empty.
        mStartOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRestaurants == null || mRestaurants.size() == 0)
                    return;
                Restaurant restaurant = mRestaurants.get(0);
                showRestaurantDetail(restaurant);
            }
        });
        // Row taps go to showRestaurantDetails, which runs a shared-element transition, rather
        // than to showRestaurantDetail.
        mRestaurantsAdapter = new RestaurantsAdapterBonapp(this, mRestaurantsPreloader, new RestaurantsAdapterBonapp.Callback() {
            @Override
            public void onItemClick(RestaurantsAdapterBonapp adapter, Restaurant restaurant, ImageView restLogo, View rowView) {
                showRestaurantDetails(restaurant, rowView);
            }
        });

        // Postal code
        mEnterPostalCodeLay = (LinearLayout) findViewById(R.id.postal_code_lay);
        mTextNoMatchingRestaurants = (TextView) findViewById(R.id.no_matching_restaurants);

        SpannableStringBuilder sDescription = new SpannableStringBuilder(getString(R.string.delivery_not_supported));
        // Applies the main-text font to the whole message; the span covers index 0 to the full
        // length.
        sDescription.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT)), 0, sDescription.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mTextNoMatchingRestaurants.setText(sDescription);
        mEnterPostalCode = (EditText) findViewById(R.id.enter_postal_code_edit_text);

        // Capital-letter input suits postal codes; filterRestaurants lowercases the key before it
        // is stored.
        mEnterPostalCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        mPostalLocation = (ImageButton) findViewById(R.id.postal_location);
        mCancelPostalCode = (TextView) findViewById(R.id.postal_cancel_tv);
        // "cancel" is the starting state of the cancel/change toggle that onClick, onFocusChange
        // and updateDeliveryTab read and flip.
        mCancelPostalCode.setTag("cancel");
        mCancelPostalCode.setOnClickListener(this);
        mPostalLocation.setOnClickListener(this);
        mEnterPostalCode.setOnClickListener(this);
        mEnterPostalCode.setOnFocusChangeListener(this);
        mListView.setAdapter(mRestaurantsAdapter);
        // Any scroll stops the refresh spinner, and any change of scroll state clears postal-field
        // focus, which hides the keyboard through onFocusChange.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int mScrollOffset;
            boolean mScrollUp;
            boolean mIdle;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mSwipeRefreshLayout.setRefreshing(false);
                // Offsets are sampled only while the list is moving, so a stored offset never
                // comes from an idle list.
                mIdle = scrollState == SCROLL_STATE_IDLE;
                mEnterPostalCode.clearFocus();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (visibleItemCount > 0 && !mIdle) {
                    // The cast requires the list to be a RestaurantListView. The direction flag is
                    // true only once a previous sample exists and the offset shrank: 300 then 250
                    // gives true.
                    int scrollOffset = ((RestaurantListView) view).getVerticalScrollOffset();
                    mScrollUp = mScrollOffset != 0 && scrollOffset < mScrollOffset;
                    mScrollOffset = scrollOffset;
                    mSwipeRefreshLayout.setRefreshing(false);

                }
                if (view.getId() == mListView.getId()) {


                    final int currentFirstVisibleItem = mListView.getFirstVisiblePosition();
                    // Direction by first visible row: going from 5 to 3 marks scrolling up; an
                    // equal position keeps the last direction.
                    if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                        mIsScrollingUp = false;
                    } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                        mIsScrollingUp = true;
                    }

                    mLastFirstVisibleItem = currentFirstVisibleItem;
                }
                if (mIsScrollingUp) {
                    mSwipeRefreshLayout.setRefreshing(false);

                }
            }

        });

        CustomerServiceManager customerManager = getCustomerManager();
        Customer customer = customerManager.getCustomer();
        // While the customer is still loading, a service-error toast appears only when the network
        // is up and the manager is not initializing; with no network a no-network toast appears
        // instead.
        if (customer.isLoading()) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                if (!customerManager.isInitializing())
                    showToast(Utils.formatWithAppName(this, getString(R.string.label_service_error)));
            } else {
                showToast(getString(R.string.label_no_network));
            }

        } else {
            // Only a customer that finished loading is checked for a required password reset.
            checkResetPasswordRequiredFlag(null);
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    @Override
    public void showRestaurantDetail(Restaurant restaurant) {
        Intent intent = createIntent(RestaurantDetailNewActivity.class);
        intent.putExtra("menuType", 0);
        intent.putExtra("restaurant", (Parcelable) restaurant);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityNav.applyAnimAndStartActivity(this, intent, ActivityNav.AnimType.SlideFromRightToLeft);
    }


    @Override
    public void showRefreshProgressForRestaurant(boolean isRefreshing) {
        mSwipeRefreshLayout.setRefreshing(isRefreshing);
    }

    @Override
    public void showRestaurants(List<Restaurant> restaurants) {
        // Copies into a new list so that later appends in addRestaurants and in-place campus
        // filtering never touch the caller's list.
        mRestaurants = new ArrayList<Restaurant>(restaurants);
        // Must run before the adapter update, because it can reset mCurOrderFlow to 0 when the new
        // list no longer offers that flow.
        setOrderFlow();
        mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
        mListView.setAdapter(mRestaurantsAdapter);
    }

    @Override
    public void addRestaurants(List<Restaurant> restaurants) {
        // Setting the adapter again resets the scroll, so the last visible row is remembered and
        // restored. Example: last visible row 19 and 10 rows appended puts the selection back at
        // row 19.
        int positionOld = mListView.getLastVisiblePosition();
        mRestaurants.addAll(restaurants);
        setOrderFlow();
        mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
        mListView.setAdapter(mRestaurantsAdapter);
        mListView.setSelection(positionOld);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back on this screen, the saved brand colour, active colour and bar colour are all reset
        // to 0 before the action bar is tinted.
        Utils.saveSelectedBrandActiveColor(this, 0);
        Utils.setBrandActiveColor(0, this);
        Utils.setBarColor(0, this);
        setActionBarBg();
        mPresenter.start();
        if (mLoyalityCardImageView != null)
            mLoyalityCardImageView.setVisibility(View.VISIBLE);

        // The preloader is resumed here because onPause suspends it.
        mRestaurantsPreloader.resume();
        if (userSelectsSignin == true) {
            showRestaurantsView();
        }
        Customer customer = getCustomerManager().getCustomer();
        // Cards and balances are fetched only for a signed-in non-guest with a non-zero id; the
        // results come back through the card callbacks on this activity.
        if (customer != null && !customer.isGuest() && customer.getId() != 0) {
            currentCustomer = customer;
            getCustomerManager().getCustomerCardsWithBalance(this, customer);
        }

        if (!NetworkUtil.isNetworkAvailable(this)) {
            showToast(getString(R.string.label_no_network));
        }

        // postal code
        if (mEnteredPostalCode != null && !mEnteredPostalCode.isEmpty()) {
            mEnterPostalCode.setText(mEnteredPostalCode);
        }
        // Because of the trailing "||", setPostalCode runs whenever the manager has a customer,
        // and defaultPostalCode runs only when it has none.
        if (currentCustomer != null && !currentCustomer.isGuest() && currentCustomer.getId() != getCustomerManager().getCustomer().getId() || (getCustomerManager().getCustomer() != null)) {
            setPostalCode();
        } else {
            defaultPostalCode();
        }
    }


    /**
     * Shows the first delivery address in the field and stores it and its postal code in
     * PostalCodeChooserFragment, which filterRestaurants and isDefaultAddress read later; with no
     * addresses or a null first entry it falls back to defaultPostalCode.
     */
    private void setPostalCode() {
        if (getCustomerManager().getCustomer().getDeliveryAddresses() == null || getCustomerManager().getCustomer().getDeliveryAddresses().size() == 0) {
            // postal code hint
            defaultPostalCode();
        } else {
            customerAddress = getCustomerManager().getCustomer().getDeliveryAddresses().get(0);
            if (customerAddress != null) {
                mEnterPostalCode.setText(customerAddress.getAddressLine1());
                customerPostalCode = customerAddress.getPostalCode();
                PostalCodeChooserFragment.setPostalCode(customerAddress, customerAddress.getPostalCode());
            } else {
                defaultPostalCode();
            }
        }
    }


    @Override
    public boolean refreshRestaurantsUseCacheAndForceOld() {
        boolean reload = false;

        AppPreferences appPreferences = getAppPreferences();
        boolean useLoc = appPreferences.isUseLocToFindRestaurantsOn();
        if (mUseLocToFindRestaurants != useLoc) {
            mUseLocToFindRestaurants = useLoc;
            reload = true;
        }

        int curRadius = appPreferences.isFindRestaurantsInRadiusEnabled() ? appPreferences.getFindRestaurantsRadius() : 20000;
        if (mRadiusInKm != curRadius) {
            mRadiusInKm = curRadius;
            reload = true;
        }

        return reload;
    }

    @Override
    public void showProgressViewMoreVisibility(boolean enable) {
        mProgressBarViewMoreRestaurants.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns early while any of the four views is still unbound. Otherwise it empties the field,
     * hides the keyboard and refilters; with empty text filterRestaurants takes the unfiltered
     * path for the current flow.
     */
    private void defaultPostalCode() {
        if (mCancelPostalCode == null) {
            return;
        }
        if (mPostalLocation == null) {
            return;
        }
        if (mEnterPostalCode == null)
            return;
        if (mTextNoMatchingRestaurants == null)
            return;
        if (Utils.isLocationEnabled(this)) {
            mPostalLocation.setVisibility(View.VISIBLE);
        } else {
            mPostalLocation.setVisibility(View.GONE);
        }
        mEnterPostalCode.setText("");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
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
    public void setCampuses(List<CompanyBrand> campuses) {
        mCampuses = campuses;
    }


    /**
     * SRC_IN replaces the drawable's colours with the primary colour while keeping its alpha
     * shape.
     */
    private void setActionBarBg() {
        Drawable dr = ContextCompat.getDrawable(this, R.drawable.ic_main_nav_bg_red_2x);
        dr.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.mgn_primary), PorterDuff.Mode.SRC_IN));

        if (getSupportActionBar() != null)
            getSupportActionBar().setBackgroundDrawable(dr);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: the presenter stops and the preloader suspends, then favorites are
        // sent.
        mPresenter.stop();
        mRestaurantsPreloader.suspend();
        sendFavorites();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList(KEY_RESTAURANTS, mRestaurants);
        outState.putInt(KEY_CUR_ORDER_FLOW, mCurOrderFlow);
    }


    /**
     * Reads the campus selection saved in campuses.txt and narrows mRestaurants to those campuses
     * when the selection is non-empty.
     */
    private void showRestaurants() {

        if (mRestaurants == null) return;
        CompassDataWrapper selected = LocalPersistence.readObjectFromFile(this, "campuses.txt");
        if (selected != null) {
            mSelectedCampuses = selected.getCompuses();
        }
        if (mSelectedCampuses != null && !mSelectedCampuses.isEmpty())
            mRestaurants = RestaurantUtils.filterBySelectedCampuses(mSelectedCampuses, mRestaurants);
    }


    /**
     * Rebuilds the order-flow tabs from the flows the current restaurants support, keeps the
     * chosen flow if it is still offered, toggles single- versus multi-restaurant controls,
     * refreshes the adapter and posts ACTION_RESTAURANTS_LOADED. With an empty list only the "all
     * places" tab is built.
     */
    private void setOrderFlow() {

        Set<Integer> orderFlows = new HashSet<Integer>();
        for (Restaurant restaurant : mRestaurants) {
            List<Integer> menuTypes = RestaurantUtils.getSupportedMenuTypes(restaurant);
            orderFlows.addAll(menuTypes);
            // Stops scanning once every known menu type has been seen, since more restaurants
            // cannot add a flow.
            if (orderFlows.size() == Consts.MENU_TYPES.size()) {
                break;
            }
        }
        mTabs = new ArrayList<Integer>(orderFlows.size());
        // Tabs follow this fixed order no matter how the restaurants list their flows.
        if (orderFlows.contains(MENU_TYPE_TAKE_OUT)) {
            mTabs.add(MENU_TYPE_TAKE_OUT);
        }
        if (orderFlows.contains(MENU_TYPE_DELIVERY)) {
            mTabs.add(MENU_TYPE_DELIVERY);
        }
        if (orderFlows.contains(MENU_TYPE_DINE_IN)) {
            mTabs.add(MENU_TYPE_DINE_IN);
        }
        // Example: delivery was chosen but the new list offers only take-out and dine-in, so the
        // flow resets to 0 and the "all places" tab is selected below.
        if (mCurOrderFlow != 0) {
            if (!orderFlows.contains(mCurOrderFlow))
                mCurOrderFlow = 0;
        }
        // With exactly one flow the tab host is hidden and the method returns here, skipping the
        // tab rebuild, the adapter refresh and the loaded broadcast; showRestaurants still updates
        // the adapter itself.
        if (mTabs.size() == 1) {
            mTabHost.setVisibility(View.GONE);
            return;
        }
        // The listener is detached while tabs are cleared and added, so onTabChanged cannot run
        // against half-built tabs; it is attached again after setCurrentTab.
        mTabHost.setOnTabChangedListener(null);
        mTabHost.clearAllTabs();


        if (mRestaurants != null && !mRestaurants.isEmpty()) {
            Utils.saveSampleRestaurant(this, mRestaurants.get(0));
            // If more than 1 restaurants  single rest btns invisible and view campuses visible
            if (mRestaurants.size() == 1) {
                mTabHost.setVisibility(View.GONE);
                mViewCampuses.setVisibility(View.GONE);
                mSingleRestButtons.setVisibility(View.VISIBLE);
                if (mSingleRestButtons != null) {
                    mSingleRestButtons.setVisibility(View.VISIBLE);
                }
            } else {
                mSingleRestButtons.setVisibility(View.GONE);
                if (mSingleRestButtons != null) {
                    mSingleRestButtons.setVisibility(View.GONE);
                }

                mTabHost.setVisibility(View.VISIBLE);
                mViewCampuses.setVisibility(View.VISIBLE);
            }

        }

        // num is the tab index of each flow, starting at 1 because index 0 is "all places".
        // Example: mTabs [take-out, delivery] with delivery chosen gives curTab 2.
        int num = 1;
        int curTab = 0;

        int quantityOfTabs = mTabs.size() + 1;
        mTabsWidth = DisplayUtils.getDisplaySize(this).x / quantityOfTabs;
        Log.d(TAG, "showRestaurants: tabs = " + quantityOfTabs);

        String title;
        title = getString(R.string.lbl_all_places);

        SpannableStringBuilder sDescription = new SpannableStringBuilder(getString(R.string.lbl_all_places));
        sDescription.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT)), 0, sDescription.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        addTab(mTabHost, mTabHost.newTabSpec(title), sDescription, 0);
        for (Integer tab : mTabs) {
            // Unboxing the Integer makes this a value comparison with the chosen flow.
            if (tab == mCurOrderFlow) {
                curTab = num;
            }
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
                // Not reachable while mTabs holds only the three constants added above.
                default:
                    throw new RuntimeException();
            }

            SpannableStringBuilder ssb;
            ssb = new SpannableStringBuilder(title);

            ssb.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT)), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            addTab(mTabHost, mTabHost.newTabSpec(title), ssb, tab);
            num++;
        }
        mTabHost.setCurrentTab(curTab);
        mTabHost.setOnTabChangedListener(this);

        // ArrayList.equals compares element by element, so the adapter is refreshed only when it
        // has no list or a list with different contents.
        if (mRestaurantsAdapter.getRestaurants() == null || (mRestaurantsAdapter.getRestaurants() != null && !mRestaurantsAdapter.getRestaurants().equals(mRestaurants))) {
            mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
            mRestaurantsAdapter.notifyDataSetChanged();
        }

        postAction(ACTION_RESTAURANTS_LOADED, null);
        if (mCurOrderFlow == MENU_TYPE_DELIVERY) {
            updateDeliveryTab();
        }
        // Without a delivery tab the postal-code box is always hidden.
        if (mTabs != null && !mTabs.contains(MENU_TYPE_DELIVERY)) {
            mEnterPostalCodeLay.setVisibility(View.GONE);
        }
    }

    @Override
    public void setOldViewJunk() {
        if (mRestaurants != null && !mRestaurants.isEmpty()) {
            Utils.saveSampleRestaurant(this, mRestaurants.get(0));
        }
        updateViewCampusesText();
    }

    /**
     * Builds a text indicator for one tab: white when selected and white at alpha 200 of 255 when
     * not, sized mTabsWidth by mTabsWidth / 2.7. The tab content is an empty view from TabFactory.
     * Adding the delivery tab also wires up the postal field.
     */
    private void addTab(TabHost tabHost, TabHost.TabSpec tabSpec, CharSequence title, int position) {
        final int _7dp = Utils.dpToPx(this, 7);
        int colorActive = ContextCompat.getColor(this, R.color.white);
        int colorPassive = Color.argb(200, Color.red(colorActive), Color.green(colorActive), Color.blue(colorActive));
        ColorStateList csl = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{-android.R.attr.state_selected}
                },
                new int[]{
                        colorActive,
                        colorPassive
                }
        );

        TextView tabTitle = new TextView(this);

        tabTitle.setLayoutParams(new ViewGroup.LayoutParams(mTabsWidth, (int) (mTabsWidth / 2.7)));

        tabTitle.setId(android.R.id.title);
        tabTitle.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        Typeface font = FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT_BOLD);

        tabTitle.setTypeface(font);
        tabTitle.setTextSize(18);
        tabTitle.setGravity(Gravity.CENTER);
        tabTitle.setText(title);
        tabTitle.setBackgroundResource(R.drawable.tab_bar_selector);
        tabTitle.setPadding(_7dp, 0, _7dp, 0);
        // setInputType installs a key listener on the TextView; clearing it afterwards keeps the
        // tab label from taking key input.
        tabTitle.setKeyListener(null);
        tabTitle.setTextColor(csl);
        tabSpec.setIndicator(tabTitle);
        tabSpec.setContent(new TabFactory(this));
        tabHost.addTab(tabSpec);

        if (MENU_TYPE_DELIVERY == position) {
            onPostalCodeEnteredListener();
        }
    }

    /**
     * Shows the single-restaurant buttons or the tabs and campuses link depending on the list
     * size, then replaces mRestaurantsAdapter with a new instance wired to the same row callback
     * and posts ACTION_RESTAURANTS_LOADED.
     */
    private void showRestaurants2() {
        Set<Integer> orderFlows = new HashSet<Integer>();

        if (mRestaurants == null) return;

        for (Restaurant restaurant : mRestaurants) {
            List<Integer> menuTypes = RestaurantUtils.getSupportedMenuTypes(restaurant);
            orderFlows.addAll(menuTypes);
            if (orderFlows.size() == Consts.MENU_TYPES.size()) {
                break;
            }
        }
        if (mRestaurants != null && !mRestaurants.isEmpty()) {
            Utils.saveSampleRestaurant(this, mRestaurants.get(0));
            // If more than 1 restaurants  single rest btns invisible and view campuses visible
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
        mRestaurantsAdapter = new RestaurantsAdapterBonapp(this, mRestaurantsPreloader, new RestaurantsAdapterBonapp.Callback() {
            @Override
            public void onItemClick(RestaurantsAdapterBonapp adapter, Restaurant restaurant, ImageView restLogo, View rowView) {
                showRestaurantDetails(restaurant, rowView);
            }
        });
        mListView.setAdapter(mRestaurantsAdapter);

        postAction(ACTION_RESTAURANTS_LOADED, null);
    }

    private void showRestaurantDetails(Parcelable restaurant, View v) {
        // Kept so onResume can put the same text back after the detail screen closes.
        mEnteredPostalCode = mEnterPostalCode.getText().toString();
        // The pay flag is set only when there is more than one restaurant to choose from.
        if (mRestaurants.size() > 1) {
            Utils.setShowPayFlag(this, true);
        }
        // The row's frame is shared under "tNameHolder"; the detail screen must give its matching
        // view the same transition name for the shared-element animation to connect.
        View detailes = v.findViewById(R.id.frame);

        List<Pair<View, String>> pairs = new ArrayList<>();
        Pair<View, String> imagePair = Pair.create(detailes, "tNameHolder");


        // Shared element pair for the status bar on Lollipop and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Scene transitions exist from Lollipop on, so only there is the status bar background
            // added as a shared element under the platform's transition name.
            View statusBar = findViewById(android.R.id.statusBarBackground);
            Pair<View, String> statusBarPair = Pair.create(statusBar, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME);
            pairs.add(statusBarPair);

        }
        pairs.add(imagePair);

        Pair[] sharedElements = pairs.toArray(new Pair[pairs.size()]);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(LandingActivityBonapp.this, sharedElements);


        Intent intent = new Intent(LandingActivityBonapp.this, RestaurantDetailNewActivity.class);
        intent.putExtra("menuType", 0);
        intent.putExtra("restaurant", restaurant);
        // restaurant must be a Restaurant, or this cast throws.
        intent.putExtra("favorite_flag", ((Restaurant) restaurant).isFavoriteFlag());
        mLoyalityCardImageView.setVisibility(View.GONE);
        ActivityCompat.startActivity(LandingActivityBonapp.this, intent, options.toBundle());
    }

    @Override
    protected void onUserAccountChanged(Customer customerProfile, boolean isSignedIn, boolean isLogout) {
        super.onUserAccountChanged(customerProfile, isSignedIn, isLogout);
        if (isSignedIn && customerProfile != null && !customerProfile.isGuest() && customerProfile.getId() != 0) {
            mUserSignout = false;
            userSelectsSignin = true;
            getCustomerManager().getCustomerCardsWithBalance(this, getCustomerManager().getCustomer());

        }

        // If user signed out, clear the customer's cards and balances
        if (isLogout) {
            mUserSignout = true;
            getCustomerManager().getCustomer().setCustomerCards(new ArrayList<CustomerCard>());
            getCustomerManager().getCustomer().setCustomerCardsBalance(new ArrayList<PaymentCardBalance>());
            getCustomerManager().getCustomer().setDefaultCardBalance(PaymentCardBalance.EMPTY);

            mEarnPointsTextView.setText(getResources().getString(R.string.earn));
        }

        currentCustomer = getCustomerManager().getCustomer();
        mRestaurantsAdapter.setCurrentCustomer(currentCustomer);

        checkResetPasswordRequiredFlag(null);

        mPresenter.onUserAccountChanged();

    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.landing_row) {
            showRestaurantDetail((Restaurant) view.getTag());
        } else if (id == R.id.postal_location) {


            mEnterPostalCode.setText("");
            mEnterPostalCode.setHint(getString(R.string.retrieving_postal_code));
            // The saved location is reverse-geocoded and the answer arrives in onResponseReceive;
            // without a saved location the field stays empty under the "retrieving" hint.
            mLocation = Utils.getSavedLocation(this);
            if (this.mLocation != null) {
                getGoogleApiManager().getAddress(mLocation.getLatitude(), mLocation.getLongitude(), this);
            } else {
                mEnterPostalCode.setText("");
            }
            mCancelPostalCode.setVisibility(View.GONE);
            mPostalLocation.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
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
            // No saved addresses and an empty field leave nothing to cancel, so only the buttons
            // are reset.
            if (customer.getDeliveryAddresses().isEmpty() && mEnterPostalCode.getText().toString().isEmpty()) {
                mCancelPostalCode.setVisibility(View.GONE);
                if (Utils.isLocationEnabled(this)) {
                    mPostalLocation.setVisibility(View.VISIBLE);
                }
                return;
            }
            // Tag "change": with at most one saved address the field is cleared, the box slides in
            // and the button becomes "cancel". With several addresses the chooser dialog opens and
            // its result comes back through onPositiveChosen.
            if (!mCancelPostalCode.getTag().toString().equals("cancel")) {
                String requestAction = "";

                if (customer.getDeliveryAddresses().size() <= 1) {
                    mEnterPostalCode.setText("");
                    mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
                    mTextNoMatchingRestaurants.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
                    animate();
                    mCancelPostalCode.setTag("cancel");
                    mCancelPostalCode.setText(R.string.postal_code_cancel);
                } else {
                    PostalCodeChooserFragment.newInstance(this, "", getResources()).setTargetFragment(null).setParam(KEY_REQUEST_ACTION, requestAction).show(this, "POSTAL_CODE");
                }
            } else {
                // Tag "cancel" with no saved addresses: everything returns to the empty state and
                // filterRestaurants shows the unfiltered list.
                if (customer.getDeliveryAddresses().size() == 0) {
                    mEnterPostalCode.setText("");
                    mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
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

                if (!customer.getDeliveryAddresses().isEmpty()) {
                    // Cancelling with saved addresses restores the first one, flips the button to
                    // "change" and filters by its postal code.
                    customerAddress = customer.getDeliveryAddresses().get(0);
                    if (customerAddress == null) {
                        return;
                    }
                    customerPostalCode = customerAddress.getPostalCode();
                    mEnterPostalCode.setText(customerAddress.getAddressLine1());
                    mCancelPostalCode.setText(R.string.title_change);
                    mCancelPostalCode.setTag("change");
                    filterRestaurants();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
                    mEnterPostalCode.setCursorVisible(false);

                } else {
                    mTextNoMatchingRestaurants.setVisibility(View.GONE);
                    mCancelPostalCode.setVisibility(View.GONE);
                    mEnterPostalCode.setText("");
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
                    mEnterPostalCode.setCursorVisible(false);
                    mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
                }
                // The locate-me button returns only when the customer's postal code is empty,
                // location is on and the cancel button is hidden; otherwise the prompt hint is
                // shown.
                if (customerPostalCode.isEmpty() && Utils.isLocationEnabled(this) && mCancelPostalCode.getVisibility() != View.VISIBLE) {
                    mPostalLocation.setVisibility(View.VISIBLE);
                } else {
                    mPostalLocation.setVisibility(View.GONE);
                    mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
                }

            }
        } else if (id == R.id.enter_postal_code_edit_text) {
            // An empty field becomes editable and forces the soft keyboard open.
            if (mEnterPostalCode.getText().toString().isEmpty()) {
                mEnterPostalCode.setEnabled(true);
                mEnterPostalCode.setCursorVisible(true);
                mEnterPostalCode.setText("");
                mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
            }
            // Clicking the field while it shows a saved address ("change") clears it, slides the
            // box in and flips the button to "cancel", the same as gaining focus does.
            if (mCancelPostalCode.getTag().equals("change")) {
                mEnterPostalCode.setCursorVisible(false);
                mTextNoMatchingRestaurants.setVisibility(View.GONE);
                mEnterPostalCode.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
                animate();
                mCancelPostalCode.setTag("cancel");
                mCancelPostalCode.setText(R.string.postal_code_cancel);
            }
        }
    }

    /**
     * The drawer panel takes 80% of the screen width and full height. Example: 1080 px wide gives
     * an 864 px panel.
     */
    void setNavigationLayoutWidht() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        LinearLayout leftNavigationLayout = (LinearLayout) findViewById(R.id.nav_view);
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams((int) (width * 0.80), height, Gravity.START);
        leftNavigationLayout.setLayoutParams(params);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the home button first; only unhandled items reach the base
        // class.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    public ArrayList<Restaurant> getRestaurants() {
        return mRestaurants;
    }

    @Override
    protected boolean displayTopShadow() {
        return false;
    }

    public void setCustomActionBarStyle() {

        ((RippleView) findViewById(R.id.button_search_p)).setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {

                startBrandSelectActivity();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.ic_main_nav_bg_red_2x));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public String getTrackableName() {
        return "Landing";
    }


    /**
     * Passes every campus and the presenter's temporary selection wrapped in CompassDataWrapper;
     * onActivityResult picks up the answer by REQUEST_CODE_CHANGED_BRANDS.
     */
    private void startBrandSelectActivity() {
        Intent intent = new Intent(LandingActivityBonapp.this, BrandsActivity.class);
        intent.putExtra("campuses", new CompassDataWrapper(mCampuses));
        List<CompanyBrand> selectedCampuses = mPresenter.getTempSelectedCampuses();
        if (selectedCampuses != null)
            intent.putExtra("selected_campuses", new CompassDataWrapper(selectedCampuses));
        startActivityForResult(intent, BrandsActivity.REQUEST_CODE_CHANGED_BRANDS);
    }

    @Override
    public void onResponseReceive(@NonNull RequestContext requestContext, @NonNull Response<GoogleAddressInfo> response) {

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
        // Uses the address chosen in the dialog, or the bare postal code when no address was
        // chosen. The button then reads "change" and the list is filtered.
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
    public void onCancel(EditTextDialogFragment editTextDialogFragment) {

    }

    @Override
    public void onUserCardsChanged(Customer customer) {
        currentCustomer = customer;
        mRestaurantsAdapter.setCurrentCustomer(currentCustomer);
        mRestaurantsAdapter.notifyDataSetChanged();
        if (currentCustomer != null && !currentCustomer.isGuest()) {
            getPaymentCardBalances();
        }
    }

    @Override
    public void onUserBalanceChanged(PaymentCardBalance accountBalance) {
        // A null balance means the customer's balances were updated, so the badge shows the sum
        // over every Loyalty-type balance. Example: 5.0 and 2.5 display as "7.5" through
        // lbl_dollar_of; no loyalty cards display "0.0". A non-null balance shows the "earn"
        // label.
        if (accountBalance == null) {
            List<PaymentCardBalance> customerCardBalances = currentCustomer.getCustomerCardsBalance();
            double earnPoints = 0;
            assert customerCardBalances != null;
            for (PaymentCardBalance customerCardBalance : customerCardBalances) {
                // Card types are stored as strings and compared with the Loyalty enum name; null
                // entries and null types are skipped.
                if (customerCardBalance != null && customerCardBalance.getCardType() != null && customerCardBalance.getCardType().equals(Card.CardType.Loyalty.name())) {
                    earnPoints += customerCardBalance.getTotalAmount();
                }
            }
            mEarnPointsTextView.setText(getString(R.string.lbl_dollar_of, String.valueOf(earnPoints)));

            // open loyalty cards screen
            if (mOpenCardsScreen && !MyCardsActivity.active) {
                Intent cardIntent = new Intent(LandingActivityBonapp.this, MyCardsActivity.class);
                cardIntent.putExtra("PENDING_TRANSITION",
                        new PendingTransition(R.anim.slide_out, R.anim.slide_in_down));
                startActivity(cardIntent);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out);
                mOpenCardsScreen = false;
            }
        } else {
            mEarnPointsTextView.setText(getResources().getString(R.string.earn));
        }
    }


    /**
     * Builds the drawer toggle without a toolbar icon, syncs its indicator with the drawer state,
     * makes the scrim transparent and puts a LeftSlideFragment into nav_view.
     */
    public void initDrawerLayout() {

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawerToggle = new BaseActivity.CustomDrawerToggle(this, /* DrawerLayout object*/
                drawerLayout,
                null,  /* nav drawer icon to replace 'Up' caret */
                R.string.button_open_browser, /* "open drawer" description */
                R.string.close /* "close drawer" description */
        );

        // Set the drawer toggle as the DrawerListener
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        drawerLayout.setScrimColor(Color.TRANSPARENT);

        LeftSlideFragment leftSlideMenu = new LeftSlideFragment();
        leftSlideMenu.setDrawerLayout(drawerLayout);
        drawerLayout.setScrimColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.nav_view, leftSlideMenu);
        fragmentTransaction.commit();
    }

    @Override
    public void onError(ResponseError responseError) {
        if (responseError instanceof ApiError) {

            if (((ApiError) responseError).getCode().equals("ERR076")) {
                String errorMessage = responseError.getLocalizedMessage();

                AlertFragment.newInstance("", errorMessage).setDisplayCloseIcon(false)
                        .show(this);
            } else if (((ApiError) responseError).getCode().startsWith("ERR")) {
                String errorMessage = responseError.getLocalizedMessage();

                AlertFragment.newInstance("", errorMessage).setDisplayCloseIcon(false)
                        .show(this);
            }

        }

    }

    @Override
    public void onUserCardUpdated(CustomerCard customerCard, PaymentCardBalance accountBalance) {

    }

    @Override
    public void onUserCardRemoved(CustomerCard customerCard, PaymentCardBalance accountBalance, List<CustomerCard> restCustomerCards) {

    }

    @Override
    public void onUserCardsAdded(Customer customer, CustomerCard customerCard) {


    }

    /**
     * Balances are requested against the first restaurant, so nothing is requested while the list
     * is empty or the customer is a guest or has id 0.
     */
    private void getPaymentCardBalances() {
        //for customers cards balance
        if (mRestaurants != null && mRestaurants.size() != 0) {
            if (getCustomerManager().getCustomer() != null && !getCustomerManager().getCustomer().isGuest()) {
                if (getCustomerManager().getCustomer().getId() != 0) {
                    getCustomerManager().getCustomerCardsBalance(mRestaurants.get(0), this, true);
                }
            }
        }
    }

    /**
     * Shows "your campus" when every campus or none is selected and "view more" for a partial
     * selection. Example: 3 of 5 selected → view_more_campus. Nothing happens while either list or
     * the label is missing.
     */
    public void updateViewCampusesText() {
        if (mSelectedCampuses == null || mCampuses == null || mViewCampusesText == null) {
            return;
        }
        String text = getString(R.string.view_more_campus);
        //updating view campuses with correct value
        if (mSelectedCampuses.size() == mCampuses.size() || mSelectedCampuses.size() == 0) {
            text = getString(R.string.view_your_campus);

        }
        mViewCampusesText.setText(text);

    }

    /**
     * The tab host appears only when more than one flow exists, matching the rule in setOrderFlow.
     */
    private void showRestaurantsView() {
        if (mTabs != null && mTabs.size() > 1)
            mTabHost.setVisibility(View.VISIBLE);
        if (getSupportActionBar() != null)
            getSupportActionBar().show();
        mLoyalityCardImageView.setVisibility(View.VISIBLE);

        mMainLay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAllBrandsReceived(List<CompanyBrand> brands) {
        mCampuses = brands;

        if (mSelectedCampuses == null || mSelectedCampuses.isEmpty()) {
            mSelectedCampuses = new ArrayList<CompanyBrand>();
            CompassDataWrapper selected = LocalPersistence.readObjectFromFile(this, "campuses.txt");
            if (selected != null) {
                mSelectedCampuses = selected.getCompuses();
            }
            if (mSelectedCampuses == null)
                mSelectedCampuses = new ArrayList<CompanyBrand>();

            // Example: brands A enabled and B disabled give [A], one brand, so A becomes the
            // selection.
            if (mCampuses != null && mSelectedCampuses.isEmpty() && getEnabledBrands(mCampuses).size() == 1) {
                mSelectedCampuses = getEnabledBrands(mCampuses);
            }

            if (mSelectedCampuses != null && !mSelectedCampuses.isEmpty()) {
                mRestaurants = RestaurantUtils.filterBySelectedCampuses(mSelectedCampuses, mRestaurants);
                showRestaurants2();
            }

        }


        updateViewCampusesText();
    }

    @Override
    public void onProgramsReceived(List<PaymentCardProgram> paymentPrograms) {
        // The programs are saved through Utils and also attached to the current customer when one
        // exists.
        Utils.savePaymentProgram(this, paymentPrograms);
        if (getCustomerManager().getCustomer() != null) {
            getCustomerManager().getCustomer().setAllPaymentPrograms(paymentPrograms);
        }
    }

    public void loadAllBrands() {
        // Requests the brands for this app's name; they arrive in onAllBrandsReceived.
        getRestaurantManager().getAllBrands(getTacitApp().getName(), this);
    }

    @Override
    public void onCampusSelected(List<CompanyBrand> result) {
        if (result == null) {
            showRestaurants2();
            return;
        }
        if (result.isEmpty()) {
            showRestaurants2();
            return;
        }

        if (mRestaurants == null) {
            return;
        }
        if (mRestaurants.isEmpty()) {
            return;
        }

        mRestaurants = RestaurantUtils.filterBySelectedCampuses(result, mRestaurants);


        showRestaurants2();
    }

    /**
     * Returns the enabled brands in their original order; an empty input gives an empty list.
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

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
        mEnterPostalCode.setCursorVisible(false);
        if (tab == 0) {
            mCurOrderFlow = 0;
        } else {
            mCurOrderFlow = mTabs.get(tab - 1);
        }

        mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
        // The delivery flow, 2, shows the postal-code box.
        if (MENU_TYPE_DELIVERY == mCurOrderFlow) {
            mEnterPostalCodeLay.setVisibility(View.VISIBLE);
            updatePostalCodeFields();
            updateDeliveryTab();

        } else {
            mEnterPostalCodeLay.setVisibility(View.GONE);
        }

    }

    /**
     * Picks one of three states: no saved addresses with location on and an empty field shows
     * locate-me; an empty field otherwise shows neither button; any text shows the cancel button
     * tagged "cancel". The single "&" evaluates both operands, with the same result as "&&".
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
        if (customer.getDeliveryAddresses().isEmpty() && Utils.isLocationEnabled(this) & TextUtils.isEmpty(mEnterPostalCode.getText())) {
            mPostalLocation.setVisibility(View.VISIBLE);
            mCancelPostalCode.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(mEnterPostalCode.getText())) {
            mPostalLocation.setVisibility(View.GONE);
            mCancelPostalCode.setVisibility(View.GONE);
        } else {
            if (mPostalLocation != null && mPostalLocation.getVisibility() == View.VISIBLE)
                mPostalLocation.setVisibility(View.GONE);
            mCancelPostalCode.setVisibility(View.VISIBLE);
            mCancelPostalCode.setTag("cancel");
        }
    }

    /**
     * With text in the field it filters and labels the button from whether the chosen address
     * matches the first saved one. With an empty field it fills in the first saved address and
     * filters, or, with none, resets to the unfiltered list for the current flow.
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
        // if user entered postal code
        if (!mEnterPostalCode.getText().toString().isEmpty()) {
            filterRestaurants();
            if (!customer.getDeliveryAddresses().isEmpty() && !isDefaultAddress()) {
                mCancelPostalCode.setVisibility(View.VISIBLE);
                mCancelPostalCode.setText(R.string.postal_code_cancel);
                mCancelPostalCode.setTag("cancel");
                mPostalLocation.setVisibility(View.GONE);
            } else if (!customer.getDeliveryAddresses().isEmpty() && isDefaultAddress()) {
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
            if (!customer.getDeliveryAddresses().isEmpty()) {
                if (customer.getDeliveryAddresses().get(0).getAddressLine1().equals(mEnterPostalCode.getText().toString())) {
                    mCancelPostalCode.setText(R.string.title_change);
                    mCancelPostalCode.setTag("change");
                } else {
                    mCancelPostalCode.setText(R.string.postal_code_cancel);
                    mCancelPostalCode.setTag("cancel");
                }
            }
            return;
        }


        // if we have addresses - set the first one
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
        } else { // no addresses - default values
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

    /**
     * Sets the field to a single line with a Done action, takes the postal code of the flagged
     * default address, shows the first saved address if none is chosen yet, then installs the
     * watcher and the editor-action handler.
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

        List<Address> deliveryAddresses = customer.getDeliveryAddresses();

        // The loop does not stop at a match, so with several flagged addresses the last one's
        // postal code wins.
        for (Address address : deliveryAddresses) {
            if (address.getDefaultDeliveryAddressFlag()) {
                customerPostalCode = address.getPostalCode();
            }
        }
        if (customerAddress == null && deliveryAddresses.size() != 0) {
            customerAddress = deliveryAddresses.get(0);
            mEnterPostalCode.setText(customerAddress.getAddressLine1());
        }
        mCancelPostalCode.setText(R.string.title_change);
        mCancelPostalCode.setTag("change");
        filterRestaurants();
        // The previous watcher is removed first so that rebuilding the delivery tab leaves exactly
        // one watcher on the field.
        if (mPostalCodeWatcher != null)
            mEnterPostalCode.removeTextChangedListener(mPostalCodeWatcher);
        mPostalCodeWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Any edit while the delivery flow, 2, is current turns the button into "cancel".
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
                // "&&" binds tighter than "||": either a non-null Enter key event or the Done
                // action commits the typed code to the chooser state and filters; any other action
                // only shows the cursor, and every action is consumed.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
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

        String enteredPostal = mEnterPostalCode.getText().toString().trim();

        if (customerAddress != null && mEnterPostalCode.getText().toString().equals(customerAddress.getAddressLine1())) {
            enteredPostal = customerAddress.getPostalCode().toLowerCase().trim();
        }
        if (!enteredPostal.isEmpty()) {

            mRestaurantsAdapter.updateBasedOnPostal(mRestaurants, enteredPostal);
            if (mRestaurantsAdapter != null) {
                if (mRestaurantsAdapter.getCount() == 0) {
                    mTextNoMatchingRestaurants.setVisibility(View.VISIBLE);
                    mViewCampuses.setVisibility(View.GONE);
                } else {
                    mTextNoMatchingRestaurants.setVisibility(View.GONE);
                    mViewCampuses.setVisibility(View.VISIBLE);
                }
            }
        } else {
            mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
        }
        PostalCodeChooserFragment.setPostalCode(customerAddress, enteredPostal.trim().toLowerCase());
    }

    private boolean isDefaultAddress() {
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


    /**
     * Gaining focus in the "change" state clears the field, slides the box in and flips the button
     * to "cancel"; focus shows the cursor. Losing focus, which the scroll listener and the Done
     * action cause, hides the cursor and keyboard.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (mCancelPostalCode.getTag().equals("change")) {
                mTextNoMatchingRestaurants.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
                mEnterPostalCode.setText("");
                animate();
                mCancelPostalCode.setTag("cancel");
                mCancelPostalCode.setText(R.string.postal_code_cancel);
            }
            mEnterPostalCode.setCursorVisible(true);
        } else {
            mEnterPostalCode.setCursorVisible(false);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
        }
    }

    /**
     * Screen width in pixels, used as the slide's starting offset.
     */
    private int getDisplayWidth() {
        Display display = getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        return size.x;
    }

    /**
     * Slides the postal box in from the right edge over 500 ms; fillAfter keeps it at the end
     * position. The listener is set after startAnimation and still receives the end, since the
     * animation runs on later frames. At the end the field is emptied, the hint restored, the list
     * refreshed for the current flow and focus dropped.
     */
    private void animate() {
        Animation animation = new TranslateAnimation(getDisplayWidth(), 0, 0, 0);
        animation.setDuration(500);
        animation.setFillAfter(true);
        mEnterPostalCodeLay.startAnimation(animation);
        mEnterPostalCodeLay.setVisibility(View.VISIBLE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mEnterPostalCode.setText("");
                mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
                mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);

                mEnterPostalCode.clearFocus();
            }

            public void onAnimationRepeat(Animation animation) {
            }
        }
        );
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == BrandsActivity.REQUEST_CODE_CHANGED_BRANDS && resultCode == RESULT_OK) {
            ArrayList<CompanyBrand> selectedBrands = data.getParcelableArrayListExtra("selected_campuses");
            mPresenter.onBrandsSelected(selectedBrands);
        }


    }

    @Override
    public void onSelectLeftMenu(View view) {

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


    /**
     * Factory for creating tab content
     */
    private static final class TabFactory implements TabHost.TabContentFactory {

        private final Context mContext;

        /**
         * @param context The {@link Context}
         */
        TabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    @Override
    public void setSelectedBrands(List<CompanyBrand> brands) {
        mSelectedCampuses = brands;
    }


    @Override
    public void addViewHandler(RestaurantsDataSource restaurantsDataSource) {
        restaurantsDataSource.addListenerWithoutNotify(mDataSourceHandler);
    }

    @Override
    public void removeViewHandler(RestaurantsDataSource restaurantsDataSource) {
        if (restaurantsDataSource != null)
            restaurantsDataSource.removeListener(mDataSourceHandler);
    }
}
